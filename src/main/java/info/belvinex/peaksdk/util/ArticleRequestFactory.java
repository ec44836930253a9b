/*
 * Maps a request type string to one of the GetArticles request classes and builds it with the page
 * and sort code. It then copies every given parameter onto the request with addParam.
 */
package info.belvinex.peaksdk.util;

import info.belvinex.peaksdk.requests.GetArticlesByAttributeRequest;
import info.belvinex.peaksdk.requests.GetArticlesByAuthorRequest;
import info.belvinex.peaksdk.requests.GetArticlesByCategoryRequest;
import info.belvinex.peaksdk.requests.GetArticlesByEngagementRequest;
import info.belvinex.peaksdk.requests.GetArticlesByInnerItemAttributeRequest;
import info.belvinex.peaksdk.requests.GetArticlesRequest;

import java.util.Map;

/**
 * Builds the article request a feed menu names.
 */
public class ArticleRequestFactory {

    /**
     * The server's sort codes: each ordinal equals the matching R.integer.api_sort_mode_* value.
     */
    public enum SortMode {
        /**
         * New modes must go at the end, because moving one shifts the ordinal of every mode after
         * it; for example, Random is 3.
         */
        Chronological, PageId, PageIdAndEdition, Random, TopLiked, TopLikedLast14Days, TopLikedLast24Hours
    }

    /**
     * type is a request name such as "GetArticlesByCategory"; unknown names give GetArticles.
     * Every param is added to the request.
     */
    public static GetArticlesRequest requestFor(String type, int page, int sortMode, Map<String, String> params) {
        GetArticlesRequest request;
        // A null type becomes the empty string, because switching on a null String throws
        // NullPointerException; it then falls to the default.
        switch (type == null ? "" : type) {
            case "GetArticlesByCategory":
                request = new GetArticlesByCategoryRequest(page, sortMode);
                break;
            case "GetArticlesByAuthor":
                request = new GetArticlesByAuthorRequest(page, sortMode);
                break;
            case "GetArticlesByAttribute":
                request = new GetArticlesByAttributeRequest(page, sortMode);
                break;
            case "GetArticlesByEngagement":
                request = new GetArticlesByEngagementRequest(page, sortMode);
                break;
            case "GetArticlesByInnerItemAttribute":
                request = new GetArticlesByInnerItemAttributeRequest(page, sortMode);
                break;
            default:
                request = new GetArticlesRequest(page, sortMode);
                break;
        }
        // A null map adds nothing; entries are added in the map's iteration order.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                request.addParam(param.getKey(), param.getValue());
            }
        }
        return request;
    }
}
