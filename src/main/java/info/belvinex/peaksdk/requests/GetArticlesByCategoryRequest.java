/*
 * Same as GetArticlesRequest but calls "Article/GetArticlesByCategory"; the no-argument
 * constructor asks for page 0, sort 0.
 */
package info.belvinex.peaksdk.requests;

public class GetArticlesByCategoryRequest extends GetArticlesRequest {
    public GetArticlesByCategoryRequest() {
        this(0, 0);
    }

    public GetArticlesByCategoryRequest(int pageNumber, int sortMode) {
        super("Article/GetArticlesByCategory", pageNumber, sortMode);
    }
}
