// Stand-in for the Facebook in-app notifications library (a service, not rebuilt here): a push is a
// card only when it carries the library's "fb_push_card" payload, and no card is ever pending to show,
// so every other push is left to the app, which posts its own notification.
package com.facebook.notifications;

import android.app.Activity;
import android.os.Bundle;

public final class NotificationsManager {
    private NotificationsManager() {
    }

    public static boolean canPresentCard(Bundle notificationBundle) {
        return notificationBundle != null && notificationBundle.containsKey("fb_push_card");
    }

    public static boolean presentCardFromNotification(Activity activity) {
        return false;
    }
}
