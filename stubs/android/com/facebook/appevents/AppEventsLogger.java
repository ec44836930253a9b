// Stand-in for Facebook app events (a service, not rebuilt here): each event is logged and kept in a
// static list as a Bundle of its parameters plus "_eventName" (and "_valueToSum" when given).
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

public class AppEventsLogger {
    private static final List<Bundle> EVENTS = new ArrayList<>();
    private static String sPushRegistrationId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        // Recorded like any other event under the activation name; nothing reaches Facebook,
        // unlike the SDK.
        record("fb_mobile_activate_app", null, null);
    }

    public static synchronized void setPushNotificationsRegistrationId(String registrationId) {
        // Only stored and logged; no token is sent anywhere.
        sPushRegistrationId = registrationId;
        Logger.info("app events push registration id {}", registrationId);
    }

    /** Test hook: the id given to setPushNotificationsRegistrationId. */
    public static synchronized String getPushNotificationsRegistrationId() {
        return sPushRegistrationId;
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPushNotificationOpen(Bundle payload) {
        record("fb_mobile_push_opened", null, payload);
    }

    private static void record(String eventName, Double valueToSum, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        if (valueToSum != null) {
            event.putDouble("_valueToSum", valueToSum);
        }
        Logger.info("app event {}", event);
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    /** Test hook: the events logged so far, oldest first (clear() it between tests). */
    public static List<Bundle> getLoggedEvents() {
        return EVENTS;
    }
}
