package info.belvinex.peaksdk;

import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;

import static info.belvinex.peaksdk.FeedJobsSupport.chooseFeed;
import static info.belvinex.peaksdk.FeedJobsSupport.gaCount;
import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: the feed menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedMenuTest {
    private static final String INTERSTITIAL = "InterstitialAdImpression:DFP";

    @Before
    public void clearHits() {
        Tracker.getSentHits().clear();
    }

    @Test
    public void eachKindOfFeedShowsTheServersAnswerWithAnInterstitialAndBackLeadsHomeThenOut() {
        final SdkMainActivity activity = AppHarness.launch().get();
        TextView label = (TextView) activity.findViewById(R.id.text_feed_type);
        settle(100);
        int interstitials = gaCount(INTERSTITIAL);

        // Picking the feed already shown changes nothing.
        chooseFeed(activity, "Top stories");
        settle(400);
        assertTrue(FeedTouchSupport.feed(activity).isMenuOpen());
        assertEquals(interstitials, gaCount(INTERSTITIAL));
        activity.onBackPressed();
        settle(400);

        String[][] feeds = {
                {"Sports", "Sports | Late header settles the city derby"},
                {"Dana Reyes", "Breaking | Flood warning issued for the river valley"},
                {"Trending", "News | Harbour bridge reopens after storm repairs"},
                {"Most liked", "Tech | Broadband upgrade reaches the valley"},
        };
        for (final String[] feed : feeds) {
            chooseFeed(activity, feed[0]);
            showsFirst(activity, feed[1]);
            assertEquals(feed[0], label.getText().toString());
            assertEquals(++interstitials, gaCount(INTERSTITIAL));
        }

        activity.onBackPressed();
        showsFirst(activity, "Harbour bridge reopens after storm repairs");
        assertEquals("Top stories", label.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondFeedPickedBeforeTheFirstOnesPageWasAskedForReplacesIt() {
        SdkMainActivity activity = AppHarness.launch().get();
        chooseFeed(activity, "Sports");
        // The second tap arrives in the same frame, before the Sports loader was laid out.
        FeedJobsSupport.findText(activity.findViewById(R.id.menu_recycler), "Dana Reyes").performClick();
        showsFirst(activity, "Breaking | Flood warning issued for the river valley");
    }

    private static void showsFirst(final SdkMainActivity activity, final String title) {
        settle(400);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHarness.tileTitles(activity.getWindow().getDecorView()).indexOf(title) == 0;
            }
        });
    }
}
