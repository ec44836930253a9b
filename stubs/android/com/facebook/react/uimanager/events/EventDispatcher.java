// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// events go to the context's RCTEventEmitter at once (the host batches them per frame).
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactApplicationContext;

public class EventDispatcher {

    private final ReactApplicationContext mReactContext;

    public EventDispatcher(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    public void dispatchEvent(Event event) {
        event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class));
    }
}
