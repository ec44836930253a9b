/*
 * Builds an article's feed title as styled text. It is either the bare title, or the formatted
 * category name followed by the title, each in its own colour resource. When auto tinting is on,
 * the configured tint colour replaces the category colour.
 */
package info.belvinex.peaksdk.core;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.SimpleConfiguration;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.AttributeType;
import info.belvinex.peaksdk.model.AttributeValue;
import info.belvinex.peaksdk.util.ArticleHelper;

/**
 * A simple implementation of a category title span that renders the category name
 * and the title each in a color defined as a color resource
 */
public class ColoredCategorySpanner implements FeedTitleSpanner {

    @Override
    public Spanned getTitle(Context context, Article article, boolean tripletsMode) {
        final String title = ArticleHelper.getAttributeValue(article, AttributeType.ARTICLE_TITLE);
        SpannableStringBuilder ss;
        // Full-suffix articles show only the title. In triplets mode they get the category prefix
        // like every other article.
        if (ArticleHelper.isTypeOf(article, AttributeValue.ARTICLE_SUFFIX_TYPE_FULL) && !tripletsMode) {
            ss = SpannableStringBuilder.valueOf(title);
        } else {
            String cat = article.getCategoryName();
            Resources resources = context.getResources();
            // The category is passed through a string resource before colouring, and span offsets
            // use this formatted length, not the raw category name.
            cat = resources.getString(R.string.category_and_seperator, cat);
            int cCat = resources.getColor(R.color.category_span_cat);
            if (SimpleConfiguration.isAutoTintingEnabled())
                cCat = SimpleConfiguration.getTintColor();

            int cTitle = resources.getColor(R.color.category_span_title);

            String all = String.format("%s %s", cat, title);
            ss = new SpannableStringBuilder(all);
            ss.setSpan(new ForegroundColorSpan(cCat), 0, cat.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The title colour starts right after the category, so it also covers the joining
            // space. For example, a 6-character formatted category and the title "Hi" give "all"
            // of 9 characters, spans 0..6 and 6..9.
            ss.setSpan(new ForegroundColorSpan(cTitle), cat.length(), all.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ss;
    }
}
