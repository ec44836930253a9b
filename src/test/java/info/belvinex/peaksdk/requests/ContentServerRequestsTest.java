package info.belvinex.peaksdk.requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.ArticlesAndConfiguration;
import info.belvinex.peaksdk.model.Configuration;
import info.belvinex.peaksdk.model.Engagement;
import info.belvinex.peaksdk.model.PAResult;
import info.belvinex.peaksdk.util.ArticleHelper;

import static info.belvinex.peaksdk.requests.RequestJobsSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's request classes, executed through PeakSdk's Volley queue against the content server. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerRequestsTest {
    @Test
    public void articlesAndInitGivesTheConfigurationsAndTheFirstPage() {
        RequestJobsSupport.Outcome<ArticlesAndConfiguration> out = run(GetArticlesAndInitRequest.instantiate(0, 1));
        assertNull(out.error);
        Article first = out.result.getArticles().get(0);
        assertEquals(101, first.getId());
        assertEquals("Harbour bridge reopens after storm repairs", ArticleHelper.getAttributeValue(first, "Article_TitleText"));
        assertNotNull(first.getCreatedDate());
        assertEquals(7, out.result.getArticles().size());
        List<String> types = new ArrayList<>();
        for (Configuration c : out.result.getConfigurations()) {
            types.add(c.getTypeName());
        }
        assertTrue(types.contains("FeedMenuStructure"));
        assertTrue(types.contains("AccentColor"));
    }

    @Test
    public void byRequestWithItsParamGivesThatFeedsPage() {
        GetArticlesByCategoryRequest request = new GetArticlesByCategoryRequest(1, 0);
        request.addParam("categoryId", "99");
        List<Article> articles = run(request).result;
        assertEquals(3, articles.size());
        for (Article a : articles) {
            assertEquals(99, a.getCategoryId());
        }
        assertEquals(120, articles.get(0).getId());
    }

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
    public void identityUpdatesReportSuccess() {
        PAResult user = run(new UpdateUserIdentityRequest()).result;
        assertTrue(user.isSuccess());
        assertEquals(Boolean.TRUE, run(new UpdateSocialIdentityRequest("Facebook", "fb-1001")).result);
    }

    @Test
    public void serverRefusingARequestWithoutItsParamGivesTheServerErrorCode() {
        RequestJobsSupport.Outcome<List<Article>> out = run(new GetArticlesByCategoryRequest(1, 0));
        assertNull(out.result);
        assertEquals(BelvinexError.CODE_SERVER_ERROR, out.error.getInternalCode());
    }
}
