/*
 * React Native event that carries a seek bar's progress at the moment the user releases the thumb.
 * The manager creates it in onStopTrackingTouch. dispatch sends the view tag and progress to JS
 * under the name userThumbOut, which the manager maps to onSeekBarDragEnded.
 */
package info.belvinex.peaksdk.reactNative.componets.widgets;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class SeekBarNativeUserChangedProgressEvent extends Event<SeekBarNativeUserChangedProgressEvent> {

  /**
   * Also read by SeekBarNativeManager as the key in its exported event map.
   */
  static final String USER_FINISHED_DRAG = "userThumbOut";
  private int mProgress;

  public SeekBarNativeUserChangedProgressEvent(int viewId, long timestampMs, int progress) {
    super(viewId, timestampMs);
    mProgress = progress;
  }

  @Override
  public String getEventName() {
    return USER_FINISHED_DRAG;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap eventData = Arguments.createMap();
    eventData.putInt("target", getViewTag());
    eventData.putInt("progress", mProgress);
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
  }
}
