// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        // Only the context is kept; no application id is read from the manifest, unlike the SDK.
        sContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        return sContext;
    }
}
