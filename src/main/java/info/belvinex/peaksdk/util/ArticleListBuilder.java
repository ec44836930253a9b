/*
 * Turns a flat article list into numbered layout pages, groups the pages into editions, and
 * splices ads from a queue into those pages before flattening everything back into one list.
 * injectAds keeps initialWrappedPages, keyed "0", "1", ... in display order, as the working
 * layout. Before each placement attempt it rebuilds the article-only page map and the
 * edition-to-pages map from that layout, picks a layout type at random, finds a matching page, and
 * rewrites the layout so its keys stay contiguous. A growing list of used keys records each chosen
 * page and keys next to it, and later searches skip them.
 */
package info.belvinex.peaksdk.util;

import info.belvinex.peaksdk.ads.BelviNexAd;
import info.belvinex.peaksdk.fragments.wrappers.ItemWrapper;
import info.belvinex.peaksdk.fragments.wrappers.WrappedAd;
import info.belvinex.peaksdk.fragments.wrappers.WrappedArticle;
import info.belvinex.peaksdk.logic.SimpleConfiguration;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.Attribute;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.pmw.tinylog.Logger;

public class ArticleListBuilder {

    public static List<ItemWrapper<?>> injectAds(List<Article> articles, List<BelviNexAd> belviNexAdsFacebook,
                                                 SimpleConfiguration configuration, boolean mainFeedWithEditions) {


        long start = System.currentTimeMillis();
        // Copy of the given ads; each placement polls one from the head, so ads are used in list
        // order.
        final Queue<BelviNexAd> adQ = new ArrayDeque<>(belviNexAdsFacebook);
        final Queue<BelviNexAd> adQFullScreen = new ArrayDeque<>();
        final Queue<BelviNexAd> adQHalfScreen = new ArrayDeque<>();
        final Queue<BelviNexAd> adQThirdScreen = new ArrayDeque<>();
        final Map<ItemWrapper, String> map1 = new HashMap<>();


        final int fbPagesPerEdition = StringUtils.safeParseInt(configuration.getFeedFacebookAdsPagesPerVirtualEdition(), 0);
        // Pages in numeric key order. pagesCopy keeps this first grouping only for the diagnostic
        // log in the third-screen branch.
        final Map<String, List<Article>> pages = articlesAsPages(articles);
        final Map<String, List<Article>> pagesCopy = new HashMap<>(pages);
        // The working layout, mapping page key to wrapped items in insertion order; each placement
        // replaces it with a rebuilt map.
        Map<String, List<ItemWrapper<?>>> initialWrappedPages = new LinkedHashMap<>();

        int currentEditionLabel = 0;
        int pageIndexPerEdition = 0;
        for (String pagenum : pages.keySet()) {
            List<ItemWrapper<?>> list = new ArrayList<ItemWrapper<?>>();
            for (Article article : pages.get(pagenum)) {
                // When mainFeedWithEditions is false, edition labels are reassigned here from page
                // position; when it is true, the labels already on the articles are used.
                if (!mainFeedWithEditions) {
                    Attribute attribute = ArticleHelper.getAttribute(article, "Article_EditionLabel");
                    attribute.setValue(Integer.toString(currentEditionLabel));
                }
                final WrappedArticle wrappedArticle = new WrappedArticle(article);
                list.add(wrappedArticle);

            }
            initialWrappedPages.put(pagenum, list);
            // A new edition label starts after every fbPagesPerEdition pages: with 3, pages 0-2
            // get label 0 and pages 3-5 get label 1. With 0 or 1, every page gets its own label,
            // because the incremented count always reaches the limit.
            if (!mainFeedWithEditions && ++pageIndexPerEdition >= fbPagesPerEdition) {
                ++currentEditionLabel;
                pageIndexPerEdition = 0;
            }
        }


        final List<String> pageIndexes = new ArrayList<>(pages.keySet());
        final Map<String, List<String>> editionsToPages = new LinkedHashMap<>();

        for (String pageIndex : pageIndexes) {

            List<Article> pageArticles = pages.get(pageIndex);

            // A page's edition is the label of its first article; articlesAsPages only creates
            // pages that hold articles, so index 0 exists.
            Article sample = pageArticles.get(0);

            GenericUtils.addItemToListMap(editionsToPages, pageIndex, ArticleHelper.getAttributeValue(sample, "Article_EditionLabel"));

        }


        // fbMax is the number of placement attempts per edition and defaults to 0, meaning no ads,
        // when it cannot be parsed. The probability weights have no default, so a missing or
        // malformed one makes Float.parseFloat throw.
        final int fbMax = StringUtils.safeParseInt(configuration.getFeedFacebookAdsEditionLimit(), 0);

        float fbProbabilityFull = Float.parseFloat(configuration.getFeedFacebookAdsFullProbability());
        float fbProbabilityHalf = Float.parseFloat(configuration.getFeedFacebookAdsHalfProbability());
        float fbProbabilityThird = Float.parseFloat(configuration.getFeedFacebookAdsThirdProbability());

        // Page keys blocked for later ads: each chosen page plus keys beside it.
        List<String> eaten = new ArrayList<>();

        // The edition list is fixed from the first grouping; each edition's page list is looked up
        // fresh after every rebuild.
        List<String> editions = new ArrayList<>(editionsToPages.keySet());
        int injectedCounter = 0;
        if (adQ.size() > 0) {
            for (String edition : editions
                    ) {
                for (int i = fbMax; i > 0; i--) {

                    // Each weight scales its own random draw and the largest product wins, with
                    // ties going to full screen. For example, weights 0.5, 0.3 and 0.2 with draws
                    // 0.4, 0.9 and 0.1 give 0.2, 0.27 and 0.02, so the half weight wins.
                    float valFull = (float) (Math.random() * fbProbabilityFull);
                    float valHalf = (float) (Math.random() * fbProbabilityHalf);
                    float valThird = (float) (Math.random() * fbProbabilityThird);


                    float maxFullHalf = Math.max(valFull, valHalf);
                    float maxHalfThird = Math.max(valHalf, valThird);
                    float largest = Math.max(maxFullHalf, maxHalfThird);
                    String suffix = null;


                    // A winning half draw selects the ThirdScreen suffix and a winning third draw
                    // the HalfScreen one. findPageIdForAd swaps them back, so a ThirdScreen ad
                    // lands on a page of half-screen articles and a HalfScreen ad lands on a page
                    // of third-screen articles.
                    if (largest == valFull) {
                        suffix = "FullScreen";
                    } else if (largest == valHalf) {
                        suffix = "ThirdScreen";
                    } else if (largest == valThird) {
                        suffix = "HalfScreen";
                    }

                    // Earlier placements renumber and reshape pages, so both derived maps are
                    // rebuilt from the current layout before each search.
                    rebuildEditionToPages(editionsToPages, initialWrappedPages);
                    rebuildPages(pages, initialWrappedPages);

                    final String pageId = findPageIdForAd(editionsToPages.get(edition), pages, suffix, eaten);

                    // The queue is checked again because ads can run out partway through the
                    // editions; after that, later attempts place nothing.
                    if (pageId != null && adQ.size() > 0) {
                        Logger.debug("Injecting feed ad to page: " + pageId);

                        if (suffix.equals("FullScreen")) {
                            // insert a new ad page and shift the following pages by one
                            int value = StringUtils.safeParseInt(pageId, 0);
                            Map<String, List<ItemWrapper<?>>> temp = new LinkedHashMap<>();
                            for (int shifter = 0; shifter < pages.size() + 1; shifter++) {

                                // With pages 0-4 and value 2, keys 0 and 1 stay, key 2 becomes the
                                // ad-only page, and old pages 2-4 move to 3-5. Keys 1 and 3 are
                                // marked used here, and key 2 after the branch.
                                if (shifter == value) {

                                    BelviNexAd ad = adQ.poll();


                                    WrappedAd wadFull = new WrappedAd(ad, suffix);
                                    GenericUtils.addItemToListMap(temp, wadFull, String.valueOf(shifter));

                                    eaten.add(String.valueOf(shifter + 1));
                                    eaten.add(String.valueOf(shifter - 1));
                                    continue;

                                }


                                if (shifter > value) {
                                    temp.put(String.valueOf(shifter), initialWrappedPages.get(String.valueOf(shifter - 1)));
                                } else {
                                    temp.put(String.valueOf(shifter), initialWrappedPages.get(String.valueOf(shifter)));
                                }


                            }


                            initialWrappedPages = temp;

                        } else if (suffix.equals("HalfScreen")) {
                            int value = StringUtils.safeParseInt(pageId, 0);
                            Map<String, List<ItemWrapper<?>>> temp = new LinkedHashMap<>();
                            for (int shifter = 0; shifter < pages.size() + 1; shifter++) {

                                if (shifter == value) {

                                    BelviNexAd ad = adQ.poll();


                                    // The chosen page holds three third-screen articles. The ad is
                                    // appended to that same list object from the layout and the
                                    // articles are retyped as half screen. The first two articles
                                    // then move to a new page at value+1, and the page at value
                                    // keeps the third article and the ad; later pages shift up by
                                    // one.
                                    WrappedAd wadHalf = new WrappedAd(ad, "HalfScreen");
                                    temp.put(String.valueOf(shifter), initialWrappedPages.get(String.valueOf(shifter)));
                                    GenericUtils.addItemToListMap(temp, wadHalf, String.valueOf(shifter));
                                    List<ItemWrapper<?>> wrappers = temp.get(String.valueOf(shifter));
                                    for (ItemWrapper<?> wrapper : wrappers
                                            ) {
                                        if (wrapper.getItemType() == ItemWrapper.ItemType.Article) {
                                            changeTypeOf(((WrappedArticle) wrapper).getWrapped(), "HalfScreen");
                                        }

                                    }

                                    // move the first two items to the next page
                                    ItemWrapper<?> first = wrappers.remove(0);
                                    ItemWrapper<?> second = wrappers.remove(0);
                                    ++shifter;
                                    GenericUtils.addItemToListMap(temp, first, String.valueOf(shifter));
                                    GenericUtils.addItemToListMap(temp, second, String.valueOf(shifter));

                                    // shifter now equals value+1, so the keys marked used are
                                    // value+2 and value.
                                    eaten.add(String.valueOf(shifter + 1));
                                    eaten.add(String.valueOf(shifter - 1));
                                    continue;

                                }


                                if (shifter > value) {
                                    temp.put(String.valueOf(shifter), initialWrappedPages.get(String.valueOf(shifter - 1)));
                                } else {
                                    temp.put(String.valueOf(shifter), initialWrappedPages.get(String.valueOf(shifter)));
                                }


                            }


                            initialWrappedPages = temp;

                        } else {
                            int value = StringUtils.safeParseInt(pageId, 0);
                            Map<String, List<ItemWrapper<?>>> temp = new LinkedHashMap<>();
                            // No page is added here; the loop only copies existing keys.
                            for (int shifter = 0; shifter < pages.size(); shifter++) {

                                if (shifter == value) {

                                    BelviNexAd ad = adQ.poll();
                                    WrappedAd wadThird = new WrappedAd(ad, "ThirdScreen");
                                    // The ad is appended in place to the chosen half-screen page,
                                    // making its two articles plus the ad a three-item page, and
                                    // the articles are retyped as third screen.
                                    List<ItemWrapper<?>> wrappers = initialWrappedPages.get(String.valueOf(shifter));

                                    temp.put(String.valueOf(shifter), wrappers);
                                    wrappers.add(wadThird);


                                    for (ItemWrapper<?> wrapper : wrappers
                                            ) {
                                        if (wrapper.getItemType() == ItemWrapper.ItemType.Article) {
                                            changeTypeOf(((WrappedArticle) wrapper).getWrapped(), "ThirdScreen");
                                        }

                                    }

                                    // A two-item result means the page held a single item before
                                    // the ad, so the original page sizes are logged to help trace
                                    // that case.
                                    if (wrappers.size() == 2) {
                                        Logger.info("------------- fbadbug bug dump start, value is {}", value);
                                        for (String k : pagesCopy.keySet()) {
                                            List<Article> articlesCopy = pagesCopy.get(k);
                                            Logger.info("fbadbug page {} size={}", k, articlesCopy.size());
                                        }
                                        Logger.info("------------- fbadbug bug dump end");
                                    }


                                    eaten.add(String.valueOf(shifter + 1));
                                    eaten.add(String.valueOf(shifter - 1));
                                    continue;

                                }


                                temp.put(String.valueOf(shifter), initialWrappedPages.get(String.valueOf(shifter)));


                            }


                            initialWrappedPages = temp;
                        }




                        // The chosen key is blocked as well, so later attempts skip it along with
                        // its neighbours.
                        eaten.add(pageId);
                        ++injectedCounter;

                    }



                }


            }
        }
        // Reports how many ads were actually placed. This can be fewer than fbMax per edition when
        // no page fits or the queue empties.
        AnalyticsBoss.getInstance().trackFeedAdsInjected(injectedCounter);

        long elapsed = System.currentTimeMillis() - start;
        return flattenMap(initialWrappedPages);
    }

    /**
     * Refills the caller's map in place with one entry per layout key holding only its articles.
     * An ad-only page becomes an empty list, so the keys stay aligned with the layout.
     */
    private static void rebuildPages(Map<String, List<Article>> pages, Map<String, List<ItemWrapper<?>>> initialWrappedPages) {

        pages.clear();

        for (String k : initialWrappedPages.keySet()) {

            List<Article> articles = new ArrayList<>();
            for (ItemWrapper<?> wrapper : initialWrappedPages.get(k)) {
                if (wrapper.getItemType() == ItemWrapper.ItemType.Article) {
                    WrappedArticle wrappedArticle = (WrappedArticle) wrapper;
                    articles.add(wrappedArticle.getWrapped());
                }


            }
            pages.put(k, articles);

        }


    }

    /**
     * Assigns each layout key to the edition of its first item. A page that begins with an ad
     * inherits the label of the previous article-led page, or null if no such page came before it.
     */
    private static void rebuildEditionToPages(Map<String, List<String>> editionsToPages, Map<String, List<ItemWrapper<?>>> initialWrappedPages) {

        editionsToPages.clear();

        String last = null;
        for (String k : initialWrappedPages.keySet()) {

            ItemWrapper<?> sample = initialWrappedPages.get(k).get(0);
            if (sample.getItemType() == ItemWrapper.ItemType.Article) {
                last = ArticleHelper.getAttributeValue(((WrappedArticle) sample).getWrapped(), "Article_EditionLabel");
            }

            GenericUtils.addItemToListMap(editionsToPages, k, last);


        }


    }

    private static String findPageIdForAd(List<String> possiblePages, Map<String, List<Article>> pages, String articleSuffixType, List<String> blackList) {
        String pKey = null;

        // An edition with no pages yields null, and the caller places nothing.
        if (possiblePages == null) {
            return pKey;
        }

        // half and third screen types are swapped when searching for a page
        if (articleSuffixType == "HalfScreen") {
            articleSuffixType = "ThirdScreen";
        } else if (articleSuffixType == "ThirdScreen") {
            articleSuffixType = "HalfScreen";

        }

        // Starts at index 1, so the first page of each edition never receives an ad. A match needs
        // a non-empty page whose first article's type ends with the swapped suffix and whose key
        // is not blocked.
        for (int i = 1; i < possiblePages.size(); i++) {

            String page = possiblePages.get(i);

            List<Article> possibility = pages.get(page);

            if (possibility.size() > 0 && ArticleHelper.isTypeOf(possibility.get(0), articleSuffixType) && !blackList.contains(page)) {
                pKey = page;
                break;
            }
        }

        return pKey;
    }

    /**
     * Reads keys "0" through size-1 in numeric order rather than map order, so it relies on the
     * keys being contiguous from 0, which the placement branches keep by shifting pages.
     */
    private static List<ItemWrapper<?>> flattenMap(Map<String, List<ItemWrapper<?>>> map) {

        List<ItemWrapper<?>> retVal = new ArrayList<>();
        for (int i = 0; i < map.size(); i++) {
            List<ItemWrapper<?>> target = map.get(String.valueOf(i));
            for (int j = 0; j < target.size(); j++) {
                retVal.add(target.get(j));
            }
        }
        return retVal;

    }

    /**
     * Overwrites the whole value of every attribute named exactly "Article_Type" (case-sensitive
     * here), so isTypeOf with the new suffix then matches.
     */
    private static void changeTypeOf(Article article, String articleType) {
        for (Attribute attribute : article.getAttributes()) {
            if (attribute.getName().equals("Article_Type")) {
                attribute.setValue(articleType);
            }

        }
    }

    /**
     * Returns the first key above computedPageId that is not in the map; for example, keys 0, 1, 2
     * and 4 with a start of 1 give 3.
     */
    private static int findNextAvailablePageId(Map<String, List<ItemWrapper<?>>> map, int computedPageId) {

        List<Integer> keys = new ArrayList<>();
        for (String k : map.keySet()) {
            keys.add(Integer.valueOf(k));
        }

        Collections.sort(keys);

        boolean found = false;
        while (!found) {
            computedPageId++;
            found = !map.containsKey(String.valueOf(computedPageId));
        }

        return computedPageId;
    }


    /**
     * The first call for a key stores 0, not 1, so after three calls its value is 2.
     */
    private static <T> void increment(Map<T, Integer> map, T key) {
        Integer i = map.get(key);
        if (i == null) {
            map.put(key, 0);
        } else {
            Integer incremented = i + 1;
            map.put(key, incremented);
        }

    }

    /**
     * A missing key reads as 0.
     */
    private static <T> int value(Map<T, Integer> map, T key) {
        Integer i = map.get(key);
        if (i == null) {
            return 0;
        }
        return i;
    }

    /**
     * Both bounds are inclusive: min 2 and max 5 give a range of 4, and the truncated draw in [0,
     * 4) plus 2 yields 2 to 5.
     */
    private static int randomWithRange(int min, int max) {
        int range = (max - min) + 1;
        return (int) (Math.random() * range) + min;
    }

    /**
     * Pages are keyed "0", "1", ... in input order and hold either one full-screen article, two
     * consecutive half-screen articles or three consecutive third-screen articles. For example,
     * Full, Half, Half, Third, Third, Third gives pages 0, 1 and 2. Articles of any other type are
     * left out.
     */
    public static Map<String, List<Article>> articlesAsPages(List<Article> articles) {

        Map<String, List<Article>> pages = new LinkedHashMap<>();
        int runningNumber = 0;
        for (int i = 0; i < articles.size(); i++) {

            Article current = articles.get(i);

            if (ArticleHelper.isTypeOf(current, "FullScreen")) {
                GenericUtils.addItemToListMap(pages, current, String.valueOf(runningNumber));
                ++runningNumber;


            } else if (ArticleHelper.isTypeOf(current, "HalfScreen")) {
                Article one = current;
                Article two = GenericUtils.safeGetItem(++i, articles);

                // An incomplete pair adds nothing. i has already moved past the partner that was
                // read, so that article is not examined again; the triple case below works the
                // same way.
                if (two == null || !ArticleHelper.isTypeOf(two, "HalfScreen")) {


                } else {
                    GenericUtils.addItemToListMap(pages, one, String.valueOf(runningNumber));
                    GenericUtils.addItemToListMap(pages, two, String.valueOf(runningNumber));
                    ++runningNumber;
                }

            } else if (ArticleHelper.isTypeOf(current, "ThirdScreen")) {
                Article one = current;
                Article two = GenericUtils.safeGetItem(++i, articles);
                Article three = GenericUtils.safeGetItem(++i, articles);

                if (two == null || three == null || !(ArticleHelper.isTypeOf(two, "ThirdScreen") && ArticleHelper.isTypeOf(three, "ThirdScreen"))) {

                } else {
                    GenericUtils.addItemToListMap(pages, one, String.valueOf(runningNumber));
                    GenericUtils.addItemToListMap(pages, two, String.valueOf(runningNumber));
                    GenericUtils.addItemToListMap(pages, three, String.valueOf(runningNumber));
                    ++runningNumber;
                }

            }

        }
        return pages;


    }


    /**
     * Returns the same weight for every ad and type.
     */
    private static float probabilityForAd(BelviNexAd ad, String type) {
        return 0.33f;
    }

    private static String typeForAd(BelviNexAd ad) {

        final float rand = (float) Math.random();
        final float full = probabilityForAd(ad, "FullScreen");
        final float half = probabilityForAd(ad, "HalfScreen");

        // With both weights at 0.33, a draw below 0.33 gives FullScreen, a draw below 0.66 gives
        // HalfScreen, and anything higher gives ThirdScreen; for example, 0.5 gives HalfScreen.
        return rand < full
                ? "FullScreen"
                : rand < full + half ? "HalfScreen" : "ThirdScreen";

    }
}
