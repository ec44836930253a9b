/*
 * Same as GetArticlesRequest but calls "Article/GetArticlesByAuthor"; the no-argument constructor
 * asks for page 0, sort 0.
 */
package info.belvinex.peaksdk.requests;

public class GetArticlesByAuthorRequest extends GetArticlesRequest {
    public GetArticlesByAuthorRequest() {
        this(0, 0);
    }

    public GetArticlesByAuthorRequest(int pageNumber, int sortMode) {
        super("Article/GetArticlesByAuthor", pageNumber, sortMode);
    }
}
