/*
 * Same as GetArticlesRequest but calls "Article/GetArticlesByEngagement"; the no-argument
 * constructor asks for page 0, sort 0.
 */
package info.belvinex.peaksdk.requests;

public class GetArticlesByEngagementRequest extends GetArticlesRequest {
    public GetArticlesByEngagementRequest() {
        this(0, 0);
    }

    public GetArticlesByEngagementRequest(int pageNumber, int sortMode) {
        super("Article/GetArticlesByEngagement", pageNumber, sortMode);
    }
}
