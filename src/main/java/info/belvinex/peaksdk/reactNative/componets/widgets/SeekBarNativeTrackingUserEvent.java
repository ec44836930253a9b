/*
 * React Native event that carries a seek bar's progress while the user drags it. The manager's
 * listener creates one for each user-driven change. When the dispatcher calls dispatch, it sends
 * the view tag and progress to JS under the name userThumbProgress.
 */
package info.belvinex.peaksdk.reactNative.componets.widgets;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class SeekBarNativeTrackingUserEvent extends Event<SeekBarNativeTrackingUserEvent> {

  /**
   * Package-private so SeekBarNativeManager can register this name with its onSeekBarDragProgress
   * handler.
   */
  static final String PROGRESS_EVENT = "userThumbProgress";
  private int mProgress;

  public SeekBarNativeTrackingUserEvent(int viewId, long timestampMs, int progress) {
    super(viewId, timestampMs);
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
    eventData.putInt("progress", mProgress);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
  }
}
