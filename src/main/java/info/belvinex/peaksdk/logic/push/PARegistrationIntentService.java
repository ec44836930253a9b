/*
 * Fetches a GCM token on the IntentService worker thread, passes it to sendRegistrationToServer,
 * then subscribes it to each topic in TOPICS. The base sendRegistrationToServer only marks the
 * token as sent; subclasses override it and call super. Any exception leaves the sent flag false.
 */
package info.belvinex.peaksdk.logic.push;

import android.app.IntentService;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import info.belvinex.peaksdk.util.SharedPref;

import java.io.IOException;

import org.pmw.tinylog.Logger;

public class PARegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry becomes a "/topics/" path, so this subscribes only to /topics/global.
     */
    private static final String[] TOPICS = {"global"};

    public PARegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // The sender id is looked up by resource name at runtime; if no such string exists,
            // getString throws and the catch below handles it.
            String pushSenderId = getString(getResources().getIdentifier("gcm_defaultSenderId", "string", getPackageName()));
            String token = instanceID.getToken(pushSenderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Logger.info(TAG, "GCM Registration Token received");

            sendRegistrationToServer(token);
            // Runs after the sent flag was set, so a failed topic subscription still ends with the
            // flag reset to false.
            subscribeTopics(token);

        } catch (Exception e) {

            Logger.debug(e, "Failed to complete token refresh");
            SharedPref.putBooleanAndApply(SharedPref.KEY_GCM_TOKEN_SENT, false);

            try {
                Crashlytics.logException(e);
            } catch (Exception e1){}

        }
    }


    protected void sendRegistrationToServer(String token) {
        SharedPref.putBooleanAndApply(SharedPref.KEY_GCM_TOKEN_SENT, true);
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
