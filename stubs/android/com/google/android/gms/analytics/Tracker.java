// Stand-in for a Google Analytics tracker: every sent hit (its parameters, plus "&tid" and the screen
// name "&cd" when set) is logged and kept in a static list that tests read with getSentHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class Tracker {
    private static final List<Map<String, String>> SENT = new ArrayList<>();

    private final Map<String, String> mParams = new HashMap<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(mParams);
        sent.putAll(hit);
        Logger.info("GA hit {}", sent);
        synchronized (SENT) {
            SENT.add(sent);
        }
    }

    /** Test hook: the hits sent so far, oldest first (clear() it between tests). */
    public static List<Map<String, String>> getSentHits() {
        return SENT;
    }
}
