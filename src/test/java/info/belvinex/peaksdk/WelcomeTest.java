/*
 * Launches the app on a new install so the welcome screen appears over the feed, and dismisses it
 * with a double tap. It then checks that the screen is gone, was counted once in analytics and was
 * remembered in the "feed" preferences. A second launch must not show it again.
 */
package info.belvinex.peaksdk;

import android.content.Context;
import android.view.View;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;

import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The welcome screen of the shipped build (R.bool.tutorial_enabled) on a new install. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Test
    public void theWelcomeScreenShowsOverTheFeedUntilDismissedOnce() {
        // Clears the sent analytics hits so the count below includes only what this launch sends.
        Tracker.getSentHits().clear();
        SdkMainActivity activity = AppHarness.launch().get();
        View dismiss = activity.findViewById(R.id.welcome_dismiss);
        assertTrue(dismiss.isShown());

        dismiss.performClick();
        // A second tap while it fades out is not another dismissal.
        dismiss.performClick();
        // Lets the fade-out finish so the welcome view is removed from the hierarchy.
        settle(1000);
        assertNull(activity.findViewById(R.id.welcome_dismiss));
        assertEquals(1, FeedSupport.gaCount("tutorial_displayed:null"));
        // The stored flag persists, and the second launch below is expected to honour it.
        assertTrue(activity.getSharedPreferences("feed", Context.MODE_PRIVATE).getBoolean("welcome", false));

        SdkMainActivity next = AppHarness.launch().get();
        assertNull(next.findViewById(R.id.welcome_dismiss));
    }
}
