/*
 * Sends one playback progress value to JavaScript under the name progressChange, as a map with the
 * target view tag and the progress.
 */
package info.belvinex.peaksdk.reactNative.componets.video;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PeakVideoViewProgressEvent extends Event<PeakVideoViewProgressEvent> {

    static final String PROGRESS_EVENT = "progressChange";
    public long mProgress;

    public PeakVideoViewProgressEvent(int viewTag, long timestampMs, long progress) {
        super(viewTag, timestampMs);
        mProgress = progress;
    }

    @Override
    public String getEventName() {
        return PROGRESS_EVENT;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        // The cast keeps the low 32 bits, so values above 2147483647 arrive wrapped.
        eventData.putInt("progress", (int) mProgress);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
