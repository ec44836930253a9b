/*
 * Reports a new video size to JavaScript under the name videoSizeChanged. The view manager fills
 * in the width, height and pixel aspect ratio from the player callback, and dispatch copies them
 * into a map along with the target view tag.
 */
package info.belvinex.peaksdk.reactNative.componets.video;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PeakVideoViewSizeChangedEvent extends Event<PeakVideoViewSizeChangedEvent> {

    static final String SIZE_EVENT = "videoSizeChanged";
    private int mWidth, mHeight;
    private float mPixelWidthAspectRatio;

    public PeakVideoViewSizeChangedEvent(int viewTag, long timestampMs, int width, int height, float pixelWidthAspectRatio) {
        super(viewTag, timestampMs);
        mWidth = width;
        mHeight = height;
        mPixelWidthAspectRatio = pixelWidthAspectRatio;
    }

    @Override
    public String getEventName() {
        return SIZE_EVENT;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        eventData.putInt("width", mWidth);
        eventData.putInt("height", mHeight);
        // Widening the float to double for putDouble loses nothing.
        eventData.putDouble("pixelWidthAspectRatio", mPixelWidthAspectRatio);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
