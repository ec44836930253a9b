/*
 * Exercises the SDK's request classes end to end under Robolectric. Each test runs a request
 * through RequestSupport.run, which idles the main looper until the listener fires. The tests
 * check the parsed engagement models, a Parcel round-trip of an engagement's date, the
 * clientTimeUtc query value and the error path. They depend on the content server's fixture data,
 * for instance three comments on the first article.
 */
package info.belvinex.peaksdk.requests;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.model.Engagement;

import static info.belvinex.peaksdk.requests.RequestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's request classes, executed through PeakSdk's Volley queue against the content server. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerRequestsTest {
    @Test
    public void engagementsOfAnArticleArriveNewestFirst() {
        // The article is fetched first because GetEngagementsRequest takes an Article object
        // rather than an id.
        Article article = run(new GetArticlesRequest(1, 0)).result.get(0);
        List<Engagement> comments = run(new GetEngagementsRequest(article, "Comment")).result;
        assertEquals(3, comments.size());
        Engagement newest = comments.get(0);
        assertEquals("Chloe Park", newest.getIdentityName());
        assertEquals("Is the cycle lane open too?", newest.getAttributes().get(0).getValue());
        assertNotNull(newest.getDateCreated());
    }

    @Test
    public void aParcelledEngagementKeepsItsDate() {
        Article article = run(new GetArticlesRequest(1, 0)).result.get(0);
        Engagement comment = run(new GetEngagementsRequest(article, "Comment")).result.get(0);
        Parcel parcel = Parcel.obtain();
        comment.writeToParcel(parcel, 0);
        // Rewinds before reading, because writeToParcel leaves the position at the end and
        // createFromParcel reads from the current position.
        parcel.setDataPosition(0);
        assertEquals(comment.getDateCreated(), Engagement.CREATOR.createFromParcel(parcel).getDateCreated());
    }

    @Test
    public void clientTimeIsSentInUtcOnADeviceInAnotherZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A default zone five hours off UTC means local-time formatting would land about 18000000
        // ms away, far outside the 60000 ms tolerance below.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            long sent = utc.parse(new GetArticlesRequest(1, 0).getQueryParam("clientTimeUtc")).getTime();
            // The 60000 ms window only absorbs the time between building the request and this
            // check.
            assertTrue(Math.abs(sent - System.currentTimeMillis()) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void serverRefusingARequestWithoutItsParamGivesTheServerErrorCode() {
        RequestSupport.Outcome<List<Article>> out = run(new GetArticlesByCategoryRequest(1, 0));
        // The request is sent without the parameter the server requires, so the listener gets a
        // null result together with an error carrying the server-error code.
        assertNull(out.result);
        assertEquals(BelvinexError.CODE_SERVER_ERROR, out.error.getInternalCode());
    }
}
