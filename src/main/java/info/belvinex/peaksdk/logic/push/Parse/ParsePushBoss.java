/*
 * Drives Parse push for the app. On app creation it initializes Parse with keys from resources,
 * saves the current installation and subscribes to channels. The installation always gets the
 * broadcast channel, and the debug channel only in debuggable builds. Opened notifications are
 * reported to Parse analytics. Every Parse call runs in the background; its outcome is only
 * logged, with no retry.
 */
package info.belvinex.peaksdk.logic.push.Parse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.ConfigSupplier;
import info.belvinex.peaksdk.logic.push.IDisposablePushBoss;

import org.pmw.tinylog.Logger;

public class ParsePushBoss implements IDisposablePushBoss {

    private static final String CHANNEL_DEBUG = "DEBUG_CHANNEL";
    /**
     * The empty name is Parse's default broadcast channel; log messages show it as "*DEFAULT
     * BROADCAST*".
     */
    private static final String CHANNEL_BROADCAST = "";

    @Override
    public void onAppCreated(Application app) {
        // Parse.initialize has to come before the installation save and the subscribe calls below,
        // which all use the initialized client.
        Parse.initialize(app, app.getString(R.string.parse_app_id), app.getString(R.string.parse_client_key));
        ParseInstallation.getCurrentInstallation().saveInBackground();
        subscribe();
    }

    @Override
    public void onPushOpen(Intent intent) {
        // Sends the open to Parse analytics; the callback only logs success or failure.
        ParseAnalytics.trackAppOpenedInBackground(intent, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Logger.error("Failed to track app open {}", e);
                }
                else {
                    Logger.info("Tracked app open");
                }
            }
        });
    }

    // Always subscribes to the broadcast channel; the debug channel only in debuggable builds,
    // otherwise it is unsubscribed.
    @Override
    public void subscribe() {
        
        subscribeToChannel(CHANNEL_BROADCAST);

        if (ConfigSupplier.isDebuggable()) {
            subscribeToChannel(CHANNEL_DEBUG);
        } else {
            unsubscribeToChannel(CHANNEL_DEBUG);
        }

        // Saves the installation after the channel changes so the subscription set is stored; a
        // failure is only logged.
        ParseInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Logger.info("Push conf. saved");
                }
                else {
                    Logger.error("Failed to save push conf. {}", e);
                }
            }
        });
    }

    /**
     * Asynchronous; the callback logs the channel, showing the empty broadcast name as a readable
     * label.
     */
    public void subscribeToChannel(final String channel) {

        ParsePush.subscribeInBackground(channel, new SaveCallback() {

            public void done(ParseException e) {
                String chanName = channel.equals("") ? "*DEFAULT BROADCAST*" : channel;
                if (e == null) {
                    Logger.info("Push enabled for channel {}", chanName);
                } else {
                    Logger.error("Failed to enable push for channel {} {}", chanName, e);
                }
            }
        });
    }

    private void unsubscribeToChannel(final String channel) {

        ParsePush.unsubscribeInBackground(channel, new SaveCallback() {

            public void done(ParseException e) {
                String chanName = channel.equals("") ? "*DEFAULT BROADCAST*" : channel;
                if (e == null) {
                    Logger.info("Push disabled for channel {}", chanName);
                } else {
                    Logger.error("Failed to disable push for channel {} {}", chanName, e);
                }
            }
        });
    }

    /**
     * This backend needs no per-activity work.
     */
    @Override
    public void onCreate(Activity activity) {
        // NOP
    }

    @Override
    public void onResume(Activity activity) {
        // NOP
    }
}
