/*
 * Registers the device token with the Facebook app-events library, then lets the base class record
 * that the token was sent.
 */
package info.belvinex.peaksdk.logic.push.FBA;

import com.facebook.appevents.AppEventsLogger;

import info.belvinex.peaksdk.logic.push.PARegistrationIntentService;

import org.pmw.tinylog.Logger;

public class FBRegistrationIntentService extends PARegistrationIntentService {

    @Override
    protected void sendRegistrationToServer(String token) {

        // Failures here are swallowed so the super call still runs and sets the sent flag.
        try {
            AppEventsLogger.setPushNotificationsRegistrationId(token);
            Logger.info("Device token registered");

        } catch (Exception e) {

        }

        super.sendRegistrationToServer(token);
    }
}
