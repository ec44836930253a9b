// Stand-in for the Facebook share dialog: there is no Facebook app here, so it can never show.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import org.pmw.tinylog.Logger;

public final class ShareDialog {
    private ShareDialog() {
    }

    public static boolean canShow(Class<?> contentType) {
        // The content type is ignored; this always answers false.
        return false;
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Logger.warn("no Facebook app to share {}", content);
    }
}
