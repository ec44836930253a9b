/*
 * Carries a YouTube view's state change from native code to React Native JavaScript. The
 * constructor stores the view tag, timestamp and state, and dispatch packs the tag and the state's
 * text into a map sent as a "youtubeState" event.
 */
package info.belvinex.peaksdk.reactNative.componets.youtube;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class YoutubeVideoViewStateChangedEvent extends Event<YoutubeVideoViewStateChangedEvent> {
    private YoutubeVideoView.YoutubeVideoState mState;

    public YoutubeVideoViewStateChangedEvent(int viewTag, long timestampMs, YoutubeVideoView.YoutubeVideoState state) {
        super(viewTag, timestampMs);
        mState = state;
    }

    public static final String EVENT_NAME = "youtubeState";
    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        // The state must be non-null, because toString is called on it here.
        eventData.putString("state", mState.toString());
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
