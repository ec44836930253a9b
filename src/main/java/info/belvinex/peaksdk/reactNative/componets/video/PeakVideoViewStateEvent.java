/*
 * Passes a player state change to JavaScript under the name videoState, with the state's toString
 * value sent next to the target view tag.
 */
package info.belvinex.peaksdk.reactNative.componets.video;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import info.belvinex.peaksdk.util.PeakPlayer;

public class PeakVideoViewStateEvent extends Event<PeakVideoViewStateEvent> {

    static final String PEAK_VIDEO_EVENT = "videoState";
    /**
     * The IDLE default is always replaced by the constructor's argument.
     */
    private PeakPlayer.State mState = PeakPlayer.State.IDLE;

    public PeakVideoViewStateEvent(int viewTag, long timestampMs, PeakPlayer.State newState) {
        super(viewTag, timestampMs);
        mState = newState;
    }

    @Override
    public String getEventName() {
        return PEAK_VIDEO_EVENT;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        eventData.putString("state", mState.toString());
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
