/*
 * Checks paging on the feed. Drags are made on the launched feed through FeedTouchSupport, and
 * after each release the recycler's first child must sit at offset 0 with the expected page number
 * and titles. A slow drag that comes back onto its starting page must leave both page and row
 * unchanged. A bare RecyclerView that intercepts every touch, wired to RecyclerPagingHandler, must
 * still let a tap reach the button under the finger when a toolbar and padding sit above it.
 */
package info.belvinex.peaksdk;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.util.RecyclerPagingHandler;

import static info.belvinex.peaksdk.FeedTouchSupport.drag;
import static info.belvinex.peaksdk.FeedTouchSupport.press;
import static info.belvinex.peaksdk.FeedTouchSupport.recycler;
import static info.belvinex.peaksdk.FeedTouchSupport.release;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The feed snaps to whole pages when the finger lifts (RecyclerPagingHandler). */
@RunWith(RobolectricTestRunner.class)
public class RecyclerPagingHandlerTest {

    @Test
    public void theFeedSnapsToTheNearestPageByDistanceAndToTheNextOnAFlick() {
        // The pages asserted after these five drags are 0, 1, 0, 1 and 1, so each drag starts from
        // where the previous one left the feed.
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

    @Test
    public void aSlowDragBackOntoThePageItStartedOnKeepsThatPage() {
        SdkMainActivity activity = FeedTouchSupport.launch();
        // These two drags bring the feed to page 2, as the later assertion shows, before the slow
        // gesture starts.
        drag(activity, 400, 150, 300);
        drag(activity, 400, 150, 300);
        String shown = topRow(activity);
        // press returns the down time t, which every later event shares as its downTime.
        long t = press(activity, 160, 300, 200, 300);
        for (int i = 1; i <= 5; i++) {
            // For i from 1 to 5, the moves come at t+360 to t+600 in steps of 60 and y runs 220 to
            // 300 in steps of 20, ending where the press started.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 + 60 * i, MotionEvent.ACTION_MOVE, 160, 200 + 20 * i, 0));
        }
        release(activity, t, 160, 300, 600);
        assertEquals(2, activity.getCurrentPage());
        // Comparing offset and titles shows the row did not move at all, not just that the page
        // count held.
        assertEquals(shown, topRow(activity));
    }

    /** The top row's offset and titles. */
    private static String topRow(SdkMainActivity activity) {
        View top = recycler(activity).getChildAt(0);
        // Joining the offset with the titles makes one string that changes if either the position
        // or the content changes.
        return top.getTop() + " " + AppHarness.tileTitles(top);
    }

    @Test
    public void aTapOnAListBelowAToolbarReachesTheViewUnderTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicked = new ArrayList<>();
        final LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        for (final String name : new String[] {"upper", "lower"}) {
            View button = new View(activity);
            button.setOnClickListener(v -> clicked.add(name));
            row.addView(button, new LinearLayout.LayoutParams(300, 60));
        }
        // As the feed's list: every touch goes to the paging handler.
        RecyclerView list = new RecyclerView(activity) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) {
                // Intercepting every touch means the buttons only get a click if the handler
                // passes the tap on.
                return true;
            }
        };
        // Together with the 100-high view above it, the padding of 60 puts the row well below the
        // window's top, so mapping the touch by list coordinates alone would hit the wrong button.
        list.setPadding(0, 60, 0, 0);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        list.setOnTouchListener(new RecyclerPagingHandler(null, list, 200, 0));
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(new View(activity), new LinearLayout.LayoutParams(300, 100));
        screen.addView(list, new LinearLayout.LayoutParams(300, 200));
        activity.setContentView(screen);
        // Layout has to run before the button's window position can be read.
        shadowOf(Looper.getMainLooper()).idle();

        int[] at = new int[2];
        row.getChildAt(1).getLocationInWindow(at);
        // The tap goes to the middle of the lower 300x60 button in window coordinates.
        FeedTouchSupport.tap(activity, at[0] + 150, at[1] + 30);
        // Only "lower" may be recorded; "upper" appearing would mean the tap was mapped without
        // the offsets above.
        assertEquals("[lower]", clicked.toString());
    }

    private static void assertPage(SdkMainActivity activity, int page, String topTitle) {
        View top = recycler(activity).getChildAt(0);
        assertEquals(page, activity.getCurrentPage());
        // An offset of exactly 0 means the release snapped to a page boundary instead of stopping
        // partway.
        assertEquals(0, top.getTop());
        assertEquals(true, AppHarness.tileTitles(top).toString().contains(topTitle));
    }
}
