// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// an event for one view (by tag) that dispatches itself to the JS event emitter.
package com.facebook.react.uimanager.events;

public abstract class Event<T extends Event> {

    private final int mViewTag;

    protected Event(int viewTag, long timestampMs) {
        // The timestamp is dropped here; React Native keeps it for getTimestampMs.
        mViewTag = viewTag;
    }

    public final int getViewTag() {
        return mViewTag;
    }

    public abstract String getEventName();

    public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
