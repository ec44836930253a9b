/*
 * Carries one buffering flag from the native player to JavaScript. The view manager creates it
 * with the view's id, and dispatch turns it into a map holding the target tag and the flag, sent
 * under the name videoBuffering.
 */
package info.belvinex.peaksdk.reactNative.componets.video;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PeakVideoBufferingEvent extends Event<PeakVideoBufferingEvent> {

    static final String EVENT_NAME = "videoBuffering";

    private boolean mBuffering;

    public PeakVideoBufferingEvent(int viewTag, long timestampMs, boolean buffering) {
        super(viewTag, timestampMs);
        mBuffering = buffering;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        // True only when the player reported BUFFERING_STARTED; PeakVideoView.onEvent turns every
        // other player event into false.
        eventData.putBoolean("buffering", mBuffering);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
