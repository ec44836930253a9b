package info.belvinex.peaksdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;

import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: the welcome screen of a build whose R.bool.tutorial_enabled is true (this one ships it
 * false; the host's resources answer true for it here, as such a build's would).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WelcomeTest.TutorialEnabledResources.class)
public class WelcomeTest {
    @Test
    public void theWelcomeScreenShowsOverTheFeedUntilDismissedOnce() {
        Tracker.getSentHits().clear();
        SdkMainActivity activity = AppHarness.launch().get();
        View dismiss = activity.findViewById(R.id.welcome_dismiss);
        assertTrue(dismiss.isShown());

        dismiss.performClick();
        // A second tap while it fades out is not another dismissal.
        dismiss.performClick();
        settle(1000);
        assertNull(activity.findViewById(R.id.welcome_dismiss));
        assertEquals(1, FeedJobsSupport.gaCount("tutorial_displayed:null"));
        assertTrue(activity.getSharedPreferences("feed", Context.MODE_PRIVATE).getBoolean("welcome", false));

        SdkMainActivity next = AppHarness.launch().get();
        assertNull(next.findViewById(R.id.welcome_dismiss));
    }

    /** Resources of a build with the tutorial enabled. */
    @Implements(Resources.class)
    public static class TutorialEnabledResources extends ShadowResources {
        @RealObject
        private Resources mResources;

        @Implementation
        protected boolean getBoolean(int id) {
            if (id == R.bool.tutorial_enabled) {
                return true;
            }
            TypedValue value = new TypedValue();
            mResources.getValue(id, value, true);
            return value.data != 0;
        }
    }
}
