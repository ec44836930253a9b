/*
 * Static helpers that read named attributes of articles and content items, format an article's
 * date as a relative time with an optional label, order articles by sort value, and classify
 * articles by the suffix of their type attribute or as promoted ads. The date and type helpers
 * build on the attribute lookup, which matches names case-insensitively and yields null when
 * nothing matches.
 */
package info.belvinex.peaksdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.Attribute;
import info.belvinex.peaksdk.model.ContentItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArticleHelper {


    /**
     * Returns the first attribute whose name matches regardless of case, so "article_type" finds
     * "Article_Type"; returns null when none match.
     */
    public static Attribute getAttribute(Article article, String name) {

        Attribute retVal = null;
        for (Attribute a : article.getAttributes()) {
            if (a.getName().equalsIgnoreCase(name)) {
                retVal = a;
                break;
            }
        }

        return retVal;
    }

    /**
     * Returns null both when the attribute is missing and when it holds a null value, so callers
     * cannot tell these cases apart.
     */
    public static String getAttributeValue(Article article, String name) {
        Attribute attribute = getAttribute(article, name);
        return attribute == null ? null : attribute.getValue();
    }

    public static Attribute getAttribute(ContentItem article, String name) {
        Attribute retVal = null;
        for (Attribute a : article.getAttributes()) {
            if (a.getName().equalsIgnoreCase(name)) {
                retVal = a;
                break;
            }
        }

        return retVal;
    }

    public static String getAttributeValue(ContentItem article, String name) {
        Attribute attribute = getAttribute(article, name);
        return attribute == null ? null : attribute.getValue();
    }






    /**
     * Picks the timestamp in order of preference: the Article_DateModified attribute, then
     * Article_DateCreated, then the article's own created date. Only the first choice marks the
     * result as modified, which selects the "updated" label instead of the "created" one.
     */
    public static String getFormattedCreationDate(Context context, Article article, boolean addDescription) {

        boolean isModified = false;
        long time;
        String modified = getAttributeValue(article, "Article_DateModified");
        if (!StringUtils.isEmpty(modified)) {
            time = EngDateUtils.getDateTimeFromString(modified);
            isModified = true;
        } else {
            String created = getAttributeValue(article, "Article_DateCreated");

            if (!StringUtils.isEmpty(created)) {
                time = EngDateUtils.getDateTimeFromString(created);
            } else {
                time = article.getCreatedDate().getTime();
            }

        }
        return getFormattedCreationDate(context, time, addDescription, isModified);
    }


        public static String getFormattedCreationDate(Context context, long time, boolean addDescription, boolean isModified) {
        CharSequence relativeTime = "";
        String retVal = "";

            // Relative span against the current time with one-second granularity; when it comes
            // back null the method returns an empty string with no label.
            relativeTime = EngDateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, context);


        if (relativeTime != null) {
            retVal = relativeTime.toString();
            if (addDescription) {

                // The label string resource comes first, then a space, then the relative time.
                if (isModified)
                    retVal = String.format("%s %s", context.getString(R.string.date_updated), retVal);
                else
                    retVal = String.format("%s %s", context.getString(R.string.date_created), retVal);

            }
        }
        return retVal;
    }

    public static void sortBySortValue(List<Article> articles) {
        // Sorts by sort value in descending order. Articles without a sort value go last.
        Collections.sort(articles, new Comparator<Article>() {
            @Override
            public int compare(Article lhs, Article rhs) {
                String rs = rhs.getSortValue();
                String ls = lhs.getSortValue();
                // The arguments are swapped (rs.compareTo(ls)) to give descending order, and
                // values compare as strings, so "9" sorts ahead of "10". A null rhs with a
                // non-null lhs returns -1, which puts lhs first.
                return rs == null ? (ls == null ? 0 : -1) : ls == null ? 1 : rs.compareTo(ls);
            }
        });
    }

    public static boolean isTypeOf(Article article, String typeSuffix) {
        boolean retVal = false;
        Attribute type = ArticleHelper.getAttribute(article, "Article_Type");
        if (type != null && type.getValue() != null) {
            String value = type.getValue();
            // The suffix match is case-sensitive, unlike the attribute name lookup, so a type
            // ending in "FullScreen" matches "FullScreen" but not "fullscreen".
            retVal = value.endsWith(typeSuffix);
        }
        return retVal;
    }

    public static boolean isBelvinexAd(Article article) {
        String promoted = getAttributeValue(article, "Article_TypeAd");
        String webUrl = getAttributeValue(article, "Article_WebUrl");


        // An article counts as an ad only when Article_TypeAd is exactly "1" and Article_WebUrl is
        // present and non-empty. TextUtils accepts the null of a missing attribute without
        // throwing.
        return TextUtils.equals(promoted,"1") && !TextUtils.isEmpty(webUrl);

    }
}
