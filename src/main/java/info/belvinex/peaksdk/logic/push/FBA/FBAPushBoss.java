/*
 * Connects the Facebook push backend to the app lifecycle. App creation starts
 * FBRegistrationIntentService to fetch and register the device token. Opened notifications are
 * logged as push-open events, and each activity creation or resume asks NotificationsManager to
 * present any card the launching notification carries. Subscribing does nothing for this backend.
 */
package info.belvinex.peaksdk.logic.push.FBA;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;

import info.belvinex.peaksdk.logic.SdkApplication;
import info.belvinex.peaksdk.logic.push.IDisposablePushBoss;

public class FBAPushBoss implements IDisposablePushBoss {

    /**
     * Extra key under which FBAPushReceiver stores the whole incoming message bundle; onPushOpen
     * reads it back from here to log the open.
     */
    public static final String EXTRA_KEY_RAW_DATA = "push";

    @Override
    public void onAppCreated(Application app) {

        Intent intent = new Intent(app, FBRegistrationIntentService.class);
        app.startService(intent);
    }

    @Override
    public void subscribe() {
        // no op
    }

    @Override
    public void onPushOpen(Intent intent) {

        // Log that the push notification was opened (i.e. user clicked it on the device)
        if (intent != null && intent.hasExtra(EXTRA_KEY_RAW_DATA)) {
            AppEventsLogger logger = AppEventsLogger.newLogger(SdkApplication.getAppContext());
            logger.logPushNotificationOpen(intent.getBundleExtra(EXTRA_KEY_RAW_DATA));
        }
    }

    @Override
    public void onCreate(Activity activity) {
        NotificationsManager.presentCardFromNotification(activity);
    }

    @Override
    public void onResume(Activity activity) {
        NotificationsManager.presentCardFromNotification(activity);
    }
}
