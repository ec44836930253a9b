package info.belvinex.peaksdk;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.belvinex.peaksdk.activities.SdkMainActivity;

import static info.belvinex.peaksdk.FeedTouchSupport.drag;
import static info.belvinex.peaksdk.FeedTouchSupport.recycler;
import static org.junit.Assert.assertEquals;

/** The feed snaps to whole pages when the finger lifts (RecyclerPagingHandler). */
@RunWith(RobolectricTestRunner.class)
public class RecyclerPagingHandlerTest {

    @Test
    public void theFeedSnapsToTheNearestPageByDistanceAndToTheNextOnAFlick() {
        SdkMainActivity activity = FeedTouchSupport.launch();
        drag(activity, 300, 250, 500);
        assertPage(activity, 0, "Harbour bridge reopens after storm repairs");
        drag(activity, 400, 165, 600);
        assertPage(activity, 1, "Late header settles the city derby");
        drag(activity, 165, 400, 600);
        assertPage(activity, 0, "Harbour bridge reopens after storm repairs");
        drag(activity, 400, 340, 30);
        assertPage(activity, 1, "Late header settles the city derby");
        drag(activity, 200, 300, 600);
        assertPage(activity, 1, "Late header settles the city derby");
    }

    private static void assertPage(SdkMainActivity activity, int page, String topTitle) {
        View top = recycler(activity).getChildAt(0);
        assertEquals(page, activity.getCurrentPage());
        assertEquals(0, top.getTop());
        assertEquals(true, AppHarness.tileTitles(top).toString().contains(topTitle));
    }
}
