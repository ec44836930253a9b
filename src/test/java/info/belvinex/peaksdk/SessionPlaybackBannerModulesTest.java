/*
 * Launches the app and calls its React Native modules directly, as JavaScript would: the session
 * module, the video playback bridge, the inner-item bridge and the banner provider.
 * ReactHostSupport gives the launched ReactContext, the device events sent to JS as "name=value"
 * strings in order, and Answers objects that record what a module passes back to its callback.
 * Session tests log out in finally, so the SessionManager singleton leaves each test signed out.
 */
package info.belvinex.peaksdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.facebook.login.LoginManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.ads.jsbridge.InnerItemBannerProviderJS;
import info.belvinex.peaksdk.ads.provider.FeedAdsProvider;
import info.belvinex.peaksdk.logic.SessionManager;
import info.belvinex.peaksdk.reactNative.InnerItemBridge;
import info.belvinex.peaksdk.reactNative.PeakSessionModule;
import info.belvinex.peaksdk.reactNative.VideoPlaybackBridge;

import static info.belvinex.peaksdk.ReactHostSupport.Answers;
import static info.belvinex.peaksdk.ReactHostSupport.deviceEvents;
import static info.belvinex.peaksdk.ReactHostSupport.dfpBannersReady;
import static info.belvinex.peaksdk.ReactHostSupport.idle;
import static info.belvinex.peaksdk.ReactHostSupport.react;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PASessionModule, VideoPlaybackBridge and BannerProvider as JS reaches them in the launched app. */
@RunWith(RobolectricTestRunner.class)
public class SessionPlaybackBannerModulesTest {

    /**
     * The match is on the name plus "=", so one event name that merely starts with another is
     * never counted, and events keep the order they were sent in.
     */
    private static List<String> events(ReactContext react, String name) {
        List<String> out = new ArrayList<>();
        for (String event : deviceEvents(react)) {
            if (event.startsWith(name + "=")) {
                out.add(event);
            }
        }
        return out;
    }

    @Test
    public void signingInFromTheSessionDialogIsAnnouncedToJs() {
        SdkMainActivity activity = AppHarness.launch().get();
        final ReactContext react = react(activity);
        PeakSessionModule session = react.getNativeModule(PeakSessionModule.class);
        Answers loggedIn = new Answers();
        // The test user makes the Facebook login answer without a network, and it is cleared in
        // finally.
        LoginManager.setTestUser("fb-4242", "Dana Reyes");
        try {
            session.login();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Sign in with Facebook to join the conversation.", shadowOf(dialog).getMessage().toString());
            // The negative button only closes the dialog: no sessionChanged event may follow.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertTrue(events(react, "sessionChanged").isEmpty());

            session.login();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Sign-in finishes asynchronously, so the test waits for SignedIn and then checks the
            // exact sequence, Loading then SignedIn.
            AppHarness.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events(react, "sessionChanged").contains("sessionChanged=SignedIn");
                }
            });
            assertEquals(Arrays.asList("sessionChanged=Loading", "sessionChanged=SignedIn"), events(react, "sessionChanged"));
            // The answer carries three values: the signed-in flag, the user id and the provider
            // name.
            session.isLoggedIn(loggedIn);
            assertEquals(Arrays.<Object>asList(true, "fb-4242", "Facebook"), loggedIn.calls.get(0));
            // InnerItemBridge reads the same session, so it must also answer true.
            react.getNativeModule(InnerItemBridge.class).isLoggedIn(loggedIn);
            assertEquals(true, loggedIn.last());
        } finally {
            LoginManager.setTestUser(null, null);
            SessionManager.getInstance().logout();
        }
        // Logging out in finally must send SignedOut as the last device event, and the session
        // module must then answer false.
        assertEquals("sessionChanged=SignedOut", deviceEvents(react).get(deviceEvents(react).size() - 1));
        session.isLoggedIn(loggedIn);
        assertEquals(false, loggedIn.last());
    }

    @Test
    public void loginCalledOnTheJsThreadShowsItsDialogOnTheUiThread() throws Exception {
        SdkMainActivity activity = AppHarness.launch().get();
        final PeakSessionModule session = react(activity).getNativeModule(PeakSessionModule.class);
        // An exception on another thread would not fail the test, so it is caught there and
        // asserted on after join.
        final Throwable[] thrown = {null};
        Thread js = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    session.login();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }
        });
        js.start();
        js.join();
        // join() runs before idle(), so whatever login posted from the other thread is queued
        // before the main looper runs it.
        idle();
        assertNull(thrown[0]);
        assertEquals("Sign in with Facebook to join the conversation.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSessionChangeBeforeTheJsInstanceIsActiveIsDropped() {
        // The host creates the modules before it activates their instance.
        PeakSessionModule session = new PeakSessionModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // The logout fires a session change the module cannot deliver; the test passes as long as
        // it is dropped without throwing.
        SessionManager.getInstance().logout();
        // Teardown must also succeed for a module whose instance never became active.
        session.onCatalystInstanceDestroy();
    }

    @Test
    public void playbackKeepsTheScreenOnAndFocusChangesReachJs() {
        ActivityController<SdkMainActivity> controller = AppHarness.launch();
        SdkMainActivity activity = controller.get();
        ReactContext react = react(activity);
        VideoPlaybackBridge playback = react.getNativeModule(VideoPlaybackBridge.class);

        playback.playbackStarted();
        // The bridge's window changes run on the UI thread, so idling lets them land before the
        // flag is read.
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        playback.playbackEnded();
        idle();
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        // Pausing also reports a loss of focus; since the list must match exactly, the launch
        // itself sent no appFocus event.
        controller.pause();
        assertEquals(Arrays.asList("appFocus=false", "appFocus=true", "appFocus=false"), events(react, "appFocus"));
    }

    @Test
    public void bannerProviderTellsJsHowManyDfpAdsAreReady() {
        SdkMainActivity activity = AppHarness.launch().get();
        final FeedAdsProvider banners = dfpBannersReady(activity);
        Answers count = new Answers();

        react(activity).getNativeModule(InnerItemBannerProviderJS.class).getAvailableAdCount(count);

        // The answer is a map with a single adCount entry, set by the DFP banners dfpBannersReady
        // made ready.
        assertEquals("{adCount=2}", count.last().toString());
    }
}
