// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// only its JS-side emitter; ReactContext.getJSModule(RCTDeviceEventEmitter.class) gives the one
// recorder of a context, whose public list 'emitted' keeps every (eventName, data) in order.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

public class DeviceEventManagerModule {

    /**
     * A concrete class here, so getJSModule can instantiate it; in React Native
     * RCTDeviceEventEmitter is an interface whose calls reach JS.
     */
    public static class RCTDeviceEventEmitter implements JavaScriptModule {
        public final List<Emitted> emitted = new CopyOnWriteArrayList<>();

        public void emit(String eventName, @Nullable Object data) {
            emitted.add(new Emitted(eventName, data));
        }
    }

    public static class Emitted {
        public final String eventName;
        public final Object data;

        Emitted(String eventName, Object data) {
            this.eventName = eventName;
            this.data = data;
        }

        @Override
        public String toString() {
            return eventName + "=" + data;
        }
    }
}
