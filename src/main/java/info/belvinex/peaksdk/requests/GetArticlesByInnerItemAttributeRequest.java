/*
 * Same as GetArticlesRequest but calls "Article/GetArticlesByInnerItemAttribute"; the no-argument
 * constructor asks for page 0, sort 0.
 */
package info.belvinex.peaksdk.requests;

public class GetArticlesByInnerItemAttributeRequest extends GetArticlesRequest {
    public GetArticlesByInnerItemAttributeRequest() {
        this(0, 0);
    }

    public GetArticlesByInnerItemAttributeRequest(int pageNumber, int sortMode) {
        super("Article/GetArticlesByInnerItemAttribute", pageNumber, sortMode);
    }
}
