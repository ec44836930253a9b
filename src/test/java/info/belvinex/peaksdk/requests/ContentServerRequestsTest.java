package info.belvinex.peaksdk.requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.Engagement;

import static info.belvinex.peaksdk.requests.RequestJobsSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The app's request classes, executed through PeakSdk's Volley queue against the content server. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerRequestsTest {
    @Test
    public void engagementsOfAnArticleArriveNewestFirst() {
        Article article = run(new GetArticlesRequest(1, 0)).result.get(0);
        List<Engagement> comments = run(new GetEngagementsRequest(article, "Comment")).result;
        assertEquals(3, comments.size());
        Engagement newest = comments.get(0);
        assertEquals("Chloe Park", newest.getIdentityName());
        assertEquals("Is the cycle lane open too?", newest.getAttributes().get(0).getValue());
        assertNotNull(newest.getDateCreated());
    }

    @Test
    public void serverRefusingARequestWithoutItsParamGivesTheServerErrorCode() {
        RequestJobsSupport.Outcome<List<Article>> out = run(new GetArticlesByCategoryRequest(1, 0));
        assertNull(out.result);
        assertEquals(BelvinexError.CODE_SERVER_ERROR, out.error.getInternalCode());
    }
}
