/*
 * Checks which URL ArticleRequestFactory.requestFor builds, read back through RequestSupport.urlOf
 * without sending anything. A known type name maps to its own path, with the page number and extra
 * parameters in the query. An unknown type name falls back to the GetArticles path.
 */
package info.belvinex.peaksdk.util;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import info.belvinex.peaksdk.requests.RequestSupport;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArticleRequestFactoryTest {
    @Test
    public void innerItemAttributeTypeAndUnknownTypes() {
        Uri inner = Uri.parse(RequestSupport.urlOf(ArticleRequestFactory.requestFor("GetArticlesByInnerItemAttribute", 2, 0,
                Collections.singletonMap("attributeTypeName", "Article_Video"))));
        assertEquals("/api/Article/GetArticlesByInnerItemAttribute", inner.getPath());
        assertEquals("2", inner.getQueryParameter("pageNumber"));
        assertEquals("Article_Video", inner.getQueryParameter("attributeTypeName"));
        // Null extra parameters are accepted here.
        Uri unknown = Uri.parse(RequestSupport.urlOf(ArticleRequestFactory.requestFor("GetArticlesByMood", 1, 0, null)));
        assertEquals("/api/Article/GetArticles", unknown.getPath());
    }
}
