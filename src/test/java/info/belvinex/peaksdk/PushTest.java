/*
 * Sends pushes into the app and checks what comes out. GCM messages are delivered by starting
 * FBAPushReceiver as a service, Parse pushes by calling ParsePushReceiver.onReceive directly. The
 * posted notifications are read from the shadow NotificationManager, and the intent saved in a
 * notification's contentIntent is launched into SdkMainActivity to see which React app it shows.
 * @Before waits for app start, which also queues the registration service that the token test
 * takes from the application's started services. Push settings are read from default shared
 * preferences, so they are written with commit before delivery.
 */
package info.belvinex.peaksdk;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.react.ReactRootView;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.PushBoss;
import info.belvinex.peaksdk.logic.push.FBA.FBAPushReceiver;
import info.belvinex.peaksdk.logic.push.FBA.FBInstanceIDListenerService;
import info.belvinex.peaksdk.logic.push.FBA.FBRegistrationIntentService;
import info.belvinex.peaksdk.logic.push.Parse.ParsePushReceiver;
import info.belvinex.peaksdk.util.SharedPref;

import static info.belvinex.peaksdk.ServiceSupport.launch;
import static info.belvinex.peaksdk.ServiceSupport.reactRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes from GCM (FBAPushReceiver) and Parse post notifications that open the app on their content. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One application instance serves notifications, preferences and started intents across the
     * helpers below.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Hands a GCM message with these extras to the app's receiver service, as the GCM host does. */
    private static void deliverGcm(String... keysAndValues) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000");
        // Extras go in as key/value pairs, so an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // startCommand(0, 1) is flags 0 and start id 1, as the system would pass for a first
        // start.
        Robolectric.buildService(FBAPushReceiver.class, message).create().startCommand(0, 1);
    }

    private void deliverParse(String json) {
        // The Parse payload travels as a JSON string under "com.parse.Data"; null and "" are
        // delivered as they are in the drop test.
        new ParsePushReceiver().onReceive(mApp, new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", json));
    }

    /** The React app of that name once it shows in the container (the splash shows one too, of another name). */
    private static ReactRootView shownApp(final SdkMainActivity main, final int containerId, final String app) {
        // The splash's React app appears first, so this polls until the named app is in the
        // container.
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reactRoot(main.findViewById(containerId), app) != null;
            }
        });
        return reactRoot(main.findViewById(containerId), app);
    }

    @Before
    public void appStarted() {
        ServiceSupport.awaitAppStart();
    }

    @Test
    public void gcmPushPostsANotificationThatOpensItsArticle() {
        deliverGcm("title", "Storm update", "body", "The bridge reopens", "cid", "101");
        Notification notification = notifications().get(0);
        assertEquals("Storm update", shadowOf(notification).getContentTitle().toString());
        assertEquals("The bridge reopens", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SdkMainActivity.class.getName(), open.getComponent().getClassName());

        // Events logged before the launch are cleared, so the scan below sees only what opening
        // the push logs.
        AppEventsLogger.getLoggedEvents().clear();
        SdkMainActivity main = launch(open);
        assertEquals("101", shownApp(main, R.id.overlay_container, "BelviNexEBaumInnerItem").getLaunchOptions().getString("articleId"));
        boolean logged = false;
        for (Bundle event : AppEventsLogger.getLoggedEvents()) {
            // |= keeps scanning every event, so the open event may be anywhere in the list.
            logged |= "fb_mobile_push_opened".equals(event.getString("_eventName"));
        }
        assertTrue(logged);
        assertFalse(FeedSupport.gaHits("&ea", "push_pressed").isEmpty());
    }

    @Test
    public void parsePushPostsANotificationThatOpensBreakingNews() {
        deliverParse("{\"alert\":\"Three new items\",\"title\":\"\",\"operation\":\"newsflash\"}");
        Notification notification = notifications().get(0);
        assertEquals("Three new items", shadowOf(notification).getContentText().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Unlike GCM, the Parse notification's saved intent goes back through the receiver, which
        // then starts the activity; that started intent is what gets launched.
        new ParsePushReceiver().onReceive(mApp, opened);
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SdkMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("newsflash", open.getStringExtra("operation"));

        SdkMainActivity main = launch(open);
        assertEquals("1", shownApp(main, R.id.item_container, "BreakingNewsApp").getLaunchOptions().getString("articleId"));
    }

    @Test
    public void pushesAreDroppedWhenSwitchedOffOrEmpty() {
        // The switch is stored as the string "false", and commit writes it synchronously before
        // the deliveries below read it.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(PushBoss.CONF_KEY_PUSH_ENABLED, "false").commit();
        deliverGcm("title", "Storm update", "body", "The bridge reopens");
        deliverParse("{\"alert\":\"Three new items\"}");
        assertTrue(notifications().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(PushBoss.CONF_KEY_PUSH_ENABLED, "true").commit();
        // Even with pushes on, a GCM message with only a cid, and Parse data that is empty or
        // null, post nothing.
        deliverGcm("cid", "101");
        deliverParse("");
        deliverParse(null);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void appStartRegistersTheTokenAndARefreshRegistersAgain() {
        // App start (awaited in @Before) started the registration service; it is taken here and
        // run by hand.
        Intent registration = shadowOf(mApp).getNextStartedService();
        assertEquals(FBRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(FBRegistrationIntentService.class, registration).create().handleIntent();
        String token = AppEventsLogger.getPushNotificationsRegistrationId();
        // The registration id handed to the Facebook logger is the instance id followed by
        // ":000000000000".
        assertEquals(InstanceID.getInstance(mApp).getId() + ":000000000000", token);
        assertTrue(GcmPubSub.getInstance(mApp).getTopics().contains("/topics/global"));
        assertTrue(SharedPref.getBoolean(SharedPref.KEY_GCM_TOKEN_SENT, false));

        // A token refresh through the listener service clears the sent flag and starts
        // registration again.
        Robolectric.buildService(FBInstanceIDListenerService.class).create().startCommand(0, 1);
        assertFalse(SharedPref.getBoolean(SharedPref.KEY_GCM_TOKEN_SENT, true));
        assertEquals(FBRegistrationIntentService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }
}
