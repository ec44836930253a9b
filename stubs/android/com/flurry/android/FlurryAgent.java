// Stand-in for Flurry analytics (a service; the served versions lack onPageView): events are logged
// and kept in a static list (getLoggedEvents: name -> parameters), page views are logged.
package com.flurry.android;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

public final class FlurryAgent {
    private static final List<Map.Entry<String, Map<String, String>>> EVENTS = new ArrayList<>();

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Logger.info("Flurry event {} {}", eventId, parameters);
        synchronized (EVENTS) {
            EVENTS.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(eventId,
                    parameters == null ? new HashMap<String, String>() : new HashMap<>(parameters)));
        }
    }

    public static void onPageView() {
        Logger.info("Flurry page view");
    }

    /** Test hook: the events logged so far, oldest first (clear() it between tests). */
    public static List<Map.Entry<String, Map<String, String>>> getLoggedEvents() {
        return EVENTS;
    }

    public static class Builder {
        private boolean mLogEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            mLogEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            Logger.info("Flurry started with key {} (log {})", apiKey, mLogEnabled);
        }
    }
}
