/*
 * Sends a duration reported by the player to JavaScript under the name gotDuration, as a map with
 * the target view tag and the duration.
 */
package info.belvinex.peaksdk.reactNative.componets.video;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PeakVideoViewDurationEvent extends Event<PeakVideoViewDurationEvent> {

    static final String DURATION_EVENT = "gotDuration";
    private long mDuration;

    public PeakVideoViewDurationEvent(int viewTag, long timestampMs, long duration) {
        super(viewTag, timestampMs);
        mDuration = duration;
    }

    @Override
    public String getEventName() {
        return DURATION_EVENT;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        // The cast keeps the low 32 bits, so a duration above 2147483647 arrives wrapped.
        eventData.putInt("duration", (int) mDuration);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
