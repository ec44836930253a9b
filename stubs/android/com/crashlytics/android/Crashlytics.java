// Stand-in for Crashlytics (a crash-report service, not rebuilt here): reported exceptions are logged
// whether or not Fabric has started the kit.
package com.crashlytics.android;

import org.pmw.tinylog.Logger;

public class Crashlytics {
    private static Crashlytics sInstance;

    /** Called by Fabric.with when this kit is started. */
    public static synchronized void started(Crashlytics kit) {
        sInstance = kit;
    }

    /** The kit started through Fabric.with, or null. */
    public static synchronized Crashlytics getInstance() {
        return sInstance;
    }

    public static void logException(Throwable throwable) {
        // Only written to the log here; nothing is uploaded, unlike Crashlytics, which queues a
        // non-fatal report.
        Logger.error(throwable, "Crashlytics report");
    }
}
