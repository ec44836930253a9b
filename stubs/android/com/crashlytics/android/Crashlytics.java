// Stand-in for Crashlytics (a crash-report service, not rebuilt here): reported exceptions are logged
// and kept in a static list (getLoggedExceptions) whether or not Fabric has started the kit.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

public class Crashlytics {
    private static final List<Throwable> LOGGED = new ArrayList<>();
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
        Logger.error(throwable, "Crashlytics report");
        synchronized (LOGGED) {
            LOGGED.add(throwable);
        }
    }

    /** Test hook: the exceptions reported so far (clear() it between tests). */
    public static List<Throwable> getLoggedExceptions() {
        return LOGGED;
    }
}
