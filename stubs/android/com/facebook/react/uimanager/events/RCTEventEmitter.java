// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// the JS receiver of view events; ReactContext.getJSModule(RCTEventEmitter.class) gives the one
// recorder of a context, whose public list 'received' keeps every (viewTag, eventName, event) in order.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * A recording class here; in React Native RCTEventEmitter is an interface whose calls reach JS.
 */
public class RCTEventEmitter implements JavaScriptModule {

    public final List<Received> received = new CopyOnWriteArrayList<>();

    public void receiveEvent(int targetTag, String eventName, @Nullable WritableMap event) {
        received.add(new Received(targetTag, eventName, event));
    }

    public static class Received {
        public final int viewTag;
        public final String eventName;
        public final WritableMap event;

        Received(int viewTag, String eventName, WritableMap event) {
            this.viewTag = viewTag;
            this.eventName = eventName;
            this.event = event;
        }

        @Override
        public String toString() {
            return viewTag + ":" + eventName + "=" + event;
        }
    }
}
