/*
 * Checks ArticleListBuilder and ArticleHelper on small feeds built from JSON: each article carries
 * a type and a server edition label of 9, ads are inert stubs, and the configuration sets pages
 * per virtual edition, an edition limit and the full, half and third ad probabilities. describe()
 * renders a result as "id@edition" and "ad:type" tokens, so each test asserts the whole order in
 * one string.
 */
package info.belvinex.peaksdk;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import info.belvinex.peaksdk.ads.BelviNexAd;
import info.belvinex.peaksdk.fragments.wrappers.ItemWrapper;
import info.belvinex.peaksdk.fragments.wrappers.WrappedAd;
import info.belvinex.peaksdk.logic.SimpleConfiguration;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.Configuration;
import info.belvinex.peaksdk.util.ArticleHelper;
import info.belvinex.peaksdk.util.ArticleListBuilder;

import static org.junit.Assert.assertEquals;

/** The main feed's page grouping and feed ad injection (ArticleListBuilder). */
@RunWith(RobolectricTestRunner.class)
public class ArticleListBuilderTest {

    @Test
    public void articlesGroupIntoFullPagesHalfPairsAndThirdTriples() {
        // Keys are page indexes as strings in page order, and the expected string also depends on
        // the map iterating in that order. Article 10, a half with no partner before the list
        // ends, adds no page either.
        Map<String, List<Article>> pages = ArticleListBuilder.articlesAsPages(Arrays.asList(
                article(1, "FullScreen"), article(2, "HalfScreen"), article(3, "HalfScreen"),
                article(4, "ThirdScreen"), article(5, "ThirdScreen"), article(6, "ThirdScreen"),
                article(7, "Gallery"), article(8, "FullScreen"), article(9, "ThirdScreen"), article(10, "HalfScreen")));
        List<String> described = new ArrayList<>();
        for (Map.Entry<String, List<Article>> page : pages.entrySet()) {
            List<Integer> ids = new ArrayList<>();
            for (Article a : page.getValue()) {
                ids.add(a.getId());
            }
            described.add(page.getKey() + "=" + ids);
        }
        // An unknown type is skipped; a triple cut short by a half is dropped.
        assertEquals("[0=[1], 1=[2, 3], 2=[4, 5, 6], 3=[8]]", described.toString());
    }

    @Test
    public void editionsAreNumberedPerVirtualEditionUnlessTheFeedHasItsOwn() {
        // Pages [1], [2,3], [4] and [5] with two pages per edition give editions 0, 0, 1 and 1,
        // replacing the server label 9 on every article of a page.
        List<Article> articles = feed("FullScreen", "HalfScreen", "HalfScreen", "FullScreen", "FullScreen");
        // No edition limit: no ad goes in even with ads at hand.
        List<ItemWrapper<?>> items = ArticleListBuilder.injectAds(articles, ads(2), config("2", "0", "1", "0", "0"), false);
        assertEquals("1@0 2@0 3@0 4@1 5@1", describe(items));

        // With the last argument true, the server's label 9 is kept; ads(0) leaves nothing to
        // inject anyway.
        items = ArticleListBuilder.injectAds(feed("FullScreen", "FullScreen", "FullScreen"), ads(0), config("2", "1", "1", "0", "0"), true);
        assertEquals("1@9 2@9 3@9", describe(items));
    }

    @Test
    public void fullScreenAdsGetTheirOwnPageAfterTheFirstPageOfEachEdition() {
        // Four single-article pages make editions 0 and 1, and each edition gets one full-screen
        // ad after its first page, so two of the three ads are used.
        List<ItemWrapper<?>> items = ArticleListBuilder.injectAds(feed("FullScreen", "FullScreen", "FullScreen", "FullScreen"),
                ads(3), config("2", "1", "1", "0", "0"), false);
        assertEquals("1@0 ad:FullScreen 2@0 3@1 ad:FullScreen 4@1", describe(items));
        // The last FeedAdsInjected hit must report the two ads placed.
        List<Map<String, String>> injected = FeedSupport.gaHits("&ea", "FeedAdsInjected");
        assertEquals("2", injected.get(injected.size() - 1).get("&ev"));
    }

    @Test
    public void aThirdScreenDrawSplitsATriplePageIntoTwoHalfPagesWithAHalfScreenAd() {
        // Pages are [1], the triple [2,3,4] and [5], all in edition 0 with three pages per
        // edition.
        List<ItemWrapper<?>> items = ArticleListBuilder.injectAds(feed("FullScreen", "ThirdScreen", "ThirdScreen", "ThirdScreen", "FullScreen"),
                ads(1), config("3", "1", "0", "0", "1"), false);
        // The triple becomes two half pages: article 4 with the ad, then 2 with 3.
        assertEquals("1@0 4@0 ad:HalfScreen 2@0 3@0 5@0", describe(items));
        // types() is in id order, so this shows articles 2, 3 and 4 retyped to HalfScreen.
        assertEquals("[FullScreen, HalfScreen, HalfScreen, HalfScreen, FullScreen]", types(items).toString());
    }

    @Test
    public void aHalfScreenDrawCompletesAPairPageWithAThirdScreenAd() {
        // Pages are [1], the pair [2,3] and [4]; the pair gains the ad as its third slot.
        List<ItemWrapper<?>> items = ArticleListBuilder.injectAds(feed("FullScreen", "HalfScreen", "HalfScreen", "FullScreen"),
                ads(1), config("3", "1", "0", "1", "0"), false);
        assertEquals("1@0 2@0 3@0 ad:ThirdScreen 4@0", describe(items));
        // Articles 2 and 3 are retyped to ThirdScreen to fit the triple.
        assertEquals("[FullScreen, ThirdScreen, ThirdScreen, FullScreen]", types(items).toString());
    }

    @Test
    public void articlesSortBySortValueDescendingAndThoseWithoutOneGoLast() {
        List<Article> articles = new ArrayList<>();
        // Article 1 has no sortValue, so it must come after 3 and 2.
        for (String json : new String[] {"{\"articleId\":2,\"sortValue\":\"000002\"}", "{\"articleId\":1}",
                "{\"articleId\":3,\"sortValue\":\"000003\"}"}) {
            articles.add(new Gson().fromJson(json, Article.class));
        }
        ArticleHelper.sortBySortValue(articles);
        List<Integer> ids = new ArrayList<>();
        for (Article a : articles) {
            ids.add(a.getId());
        }
        assertEquals("[3, 2, 1]", ids.toString());
    }

    private static Article article(int id, String type) {
        // Attribute ids id*10 and id*10+1 keep every attribute distinct across the feed, e.g. 30
        // and 31 for article 3.
        return new Gson().fromJson("{\"articleId\":" + id + ",\"attributes\":["
                + "{\"attributeId\":" + (id * 10) + ",\"attributeTypeName\":\"Article_Type\",\"value\":\"" + type + "\"},"
                + "{\"attributeId\":" + (id * 10 + 1) + ",\"attributeTypeName\":\"Article_EditionLabel\",\"value\":\"9\"}]}", Article.class);
    }

    /** Articles 1..n of the given types, all labelled edition 9 by the server. */
    private static List<Article> feed(String... types) {
        List<Article> articles = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            // Ids run 1..n in list order, which types() relies on to index its array.
            articles.add(article(i + 1, types[i]));
        }
        return articles;
    }

    private static List<BelviNexAd> ads(int count) {
        List<BelviNexAd> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Stubs that all report FacebookNative and write nothing when parcelled.
            ads.add(new BelviNexAd() {
                @Override
                public AdType getAdType() {
                    return AdType.FacebookNative;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                }
            });
        }
        return ads;
    }

    private static SimpleConfiguration config(String pagesPerEdition, String editionLimit, String full, String half, String third) {
        // The arguments map, in order, to pages per virtual edition, edition limit and the full,
        // half and third probabilities; values stay strings, as in a Configuration entry.
        String[][] pairs = {{"FeedFacebookAdsPagesPerVirtualEdition", pagesPerEdition}, {"FeedFacebookAdsEditionLimit", editionLimit},
                {"FeedFacebookAdsFullProbability", full}, {"FeedFacebookAdsHalfProbability", half}, {"FeedFacebookAdsThirdProbability", third}};
        List<Configuration> configurations = new ArrayList<>();
        for (String[] pair : pairs) {
            configurations.add(new Gson().fromJson("{\"typeName\":\"" + pair[0] + "\",\"value\":\"" + pair[1] + "\"}", Configuration.class));
        }
        return SimpleConfiguration.fromConfigurationList(configurations);
    }

    /** "id@edition" for articles, "ad:type" for ads, in feed order. */
    private static String describe(List<ItemWrapper<?>> items) {
        StringBuilder out = new StringBuilder();
        for (ItemWrapper<?> item : items) {
            if (out.length() > 0) {
                out.append(' ');
            }
            if (item instanceof WrappedAd) {
                // Ads show the display type the builder gave them, not the stub's ad type.
                out.append("ad:").append(((WrappedAd) item).getDisplayType());
            } else {
                Article a = (Article) item.getWrapped();
                out.append(a.getId()).append('@').append(ArticleHelper.getAttributeValue(a, "Article_EditionLabel"));
            }
        }
        return out.toString();
    }

    /** The Article_Type of the articles 1..n, in id order. */
    private static List<String> types(List<ItemWrapper<?>> items) {
        List<Article> articles = new ArrayList<>();
        for (ItemWrapper<?> item : items) {
            if (!(item instanceof WrappedAd)) {
                articles.add((Article) item.getWrapped());
            }
        }
        String[] types = new String[articles.size()];
        for (Article a : articles) {
            // Assumes ids 1..n without gaps; any other id would fall outside the array.
            types[a.getId() - 1] = ArticleHelper.getAttributeValue(a, "Article_Type");
        }
        return Arrays.asList(types);
    }
}
