/*
 * Checks three things against the launched SdkMainActivity. The first is that orientation calls
 * through InnerItemBridge change the activity's requested orientation, including a toggle that
 * later reverts on its own. The second is that the feed keeps its items after a short time in the
 * background but rebuilds them after a longer one. The third is that a missing Play services
 * result blocks start-up with a dialog. Time is moved forward on the main looper by settle and
 * idleFor, so each check depends on how long the test waits. The Play services test result is
 * static, so it must be restored whatever the outcome.
 */
package info.belvinex.peaksdk;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.fragments.wrappers.ItemWrapper;
import info.belvinex.peaksdk.fragments.wrappers.WrappedFeedFragment;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.reactNative.InnerItemBridge;
import info.belvinex.peaksdk.util.ArticleHelper;

import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orientation from JS, the refresh on returning from the background, the Play services
 * check. SdkApplication runs on the host's clock here, so time spent away can pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "info.belvinex.peaksdk.logic.SdkApplication")
public class OrientationAndReturnTest {
    @Test
    public void jsUnlocksTogglesAndRestoresTheOrientation() {
        // Each test gets its own launched activity, so the orientation starts from whatever launch
        // sets.
        SdkMainActivity activity = AppHarness.launch().get();
        InnerItemBridge bridge = FeedSupport.bridge(activity);

        // Every bridge call is followed by a short settle before the check, so the change has had
        // that time to reach the activity.
        bridge.unlockOrientation();
        settle(50);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        bridge.toggleOrientation();
        settle(50);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        // Only waiting changes anything here: landscape after 50 turns back into SENSOR within the
        // next 5100, so the toggle schedules its own return.
        settle(5100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // Restoring right after a toggle also drops the toggle's pending return to the sensor.
        bridge.toggleOrientation();
        // No settle between the two calls, so restore lands while the toggle's return is still
        // pending; if that return survived, the 5100 wait would leave SENSOR instead of PORTRAIT.
        bridge.restoreOrientation();
        settle(5100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void returningAfterThreeMinutesAwayRefreshesTheFeed() {
        // The controller is kept, not just the activity, because awayFor drives the lifecycle
        // through it.
        ActivityController<SdkMainActivity> controller = AppHarness.launch();
        final WrappedFeedFragment feed = FeedTouchSupport.feed(controller.get());
        // The first item is kept by identity, so assertSame and assertNotSame tell a rebuilt feed
        // from an untouched one.
        ItemWrapper<?> first = feed.itemAtPosition(0);

        // Two minutes away leaves the very same first item in place, so no refresh happened.
        awayFor(controller, Duration.ofMinutes(2));
        assertSame(first, feed.itemAtPosition(0));

        // After three minutes away the feed is rebuilt, and that happens asynchronously, so the
        // check polls instead of asserting straight away.
        awayFor(controller, Duration.ofMinutes(3));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only once there is more than one item and an Article is first
                // again, not merely when the list changes.
                return feed.itemCount() > 1 && feed.itemAtPosition(0).getItemType() == ItemWrapper.ItemType.Article;
            }
        });
        assertNotSame(first, feed.itemAtPosition(0));
        // The first article after the refresh carries this title attribute, the same one the feed
        // shows at launch in the paging tests.
        assertEquals("Harbour bridge reopens after storm repairs",
                ArticleHelper.getAttributeValue((Article) feed.itemAtPosition(0).getWrapped(), "Article_TitleText"));
    }

    @Test
    public void withoutPlayServicesADialogShowsAndCancellingItClosesTheApp() {
        // setTestResult is static and outlives this test, hence the finally block below.
        GoogleApiAvailability.setTestResult(ConnectionResult.SERVICE_MISSING);
        try {
            SdkMainActivity activity = AppHarness.launch().get();
            // The dialog is raised during launch, so the latest one shown is the one to check.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // Cancelling, not a button, is the path that must finish the activity; the settle lets
            // that take effect.
            dialog.cancel();
            settle(50);
            assertTrue(activity.isFinishing());
        } finally {
            // Put back so later tests in the same process see Play services as available.
            GoogleApiAvailability.setTestResult(ConnectionResult.SUCCESS);
        }
    }

    /** The app's UI goes out of view, time passes, and it comes back. */
    private static void awayFor(ActivityController<SdkMainActivity> controller, Duration away) {
        // The application is told its UI is hidden, as Android does when the app leaves the
        // screen, before the activity is paused and stopped.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        controller.pause().stop();
        // idleFor moves the main looper's clock forward by the whole absence and runs whatever
        // falls due; the instrumented SdkApplication reads that clock.
        shadowOf(Looper.getMainLooper()).idleFor(away);
        // Restart and resume bring the activity back, which is where the time spent away is
        // judged.
        controller.restart().resume();
    }
}
