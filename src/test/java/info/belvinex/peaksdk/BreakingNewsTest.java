/*
 * Launches the main activity and follows the breaking-news header through to an article. The
 * counter must read 3 at first. A tap on the header must mount a React root running
 * BreakingNewsApp in the item container and bring the counter to 0, and a repeat tap must not add
 * a second view. An article then opened from JS must empty the item container and appear in the
 * overlay container with its id in the launch options.
 */
package info.belvinex.peaksdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;

import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Breaking news from the header. */
@RunWith(RobolectricTestRunner.class)
public class BreakingNewsTest {
    @Test
    public void theHeaderCountsNewItemsOpensBreakingNewsAndAnItemFromItOpensInTheOverlay() {
        SdkMainActivity activity = AppHarness.launch().get();
        TextView counter = activity.findViewById(R.id.breaking_counter_count);
        // Polled until it matches rather than read once, so the check holds whenever the count
        // reaches the view.
        showsText(counter, "3");

        View header = activity.findViewById(R.id.container_breaking_news_header);
        header.performClick();
        settle(600);
        assertNotNull(ServiceSupport.reactRoot(activity.findViewById(R.id.item_container), "BreakingNewsApp"));
        showsText(counter, "0");
        // A second tap while it is open adds nothing.
        header.performClick();
        settle(600);
        // One child only, the root mounted by the first tap.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.item_container)).getChildCount());

        FeedSupport.bridge(activity).openBreakingNewsArticle("121");
        settle(1000);
        // Opening an article from breaking news takes the breaking-news view out of the item
        // container instead of stacking on it.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.item_container)).getChildCount());
        ReactRootView article = ServiceSupport.reactRoot(activity.findViewById(R.id.overlay_container), "BelviNexEBaumInnerItem");
        assertEquals("121", article.getLaunchOptions().getString("articleId"));
    }

    private static void showsText(final TextView view, final String text) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-read on every poll; toString turns the CharSequence into a String so equals
                // compares the characters.
                return text.equals(view.getText().toString());
            }
        });
    }
}
