// Stand-in for Play services' GCM topic subscriptions (no GCM here): subscriptions are logged and kept.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

public class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();
    private final List<String> mTopics = new ArrayList<>();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Logger.info("GCM subscribe {} to {}", registrationToken, topic);
        mTopics.add(topic);
    }

    /** Test hook: the topics subscribed so far. */
    public synchronized List<String> getTopics() {
        return new ArrayList<>(mTopics);
    }
}
