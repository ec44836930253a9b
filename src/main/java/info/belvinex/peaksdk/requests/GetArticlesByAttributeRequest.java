/*
 * Same as GetArticlesRequest but calls "Article/GetArticlesByAttribute"; the no-argument
 * constructor asks for page 0, sort 0.
 */
package info.belvinex.peaksdk.requests;

public class GetArticlesByAttributeRequest extends GetArticlesRequest {
    public GetArticlesByAttributeRequest() {
        this(0, 0);
    }

    public GetArticlesByAttributeRequest(int pageNumber, int sortMode) {
        super("Article/GetArticlesByAttribute", pageNumber, sortMode);
    }
}
