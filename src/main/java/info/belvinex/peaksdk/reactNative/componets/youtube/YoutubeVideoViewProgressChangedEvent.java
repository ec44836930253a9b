/*
 * React Native event that carries a YouTube player's progress and duration.
 * YoutubeVideoViewManager creates one for each progress callback. dispatch sends the view tag,
 * progress and duration to JS under the name youtubeProgress, which the manager maps to
 * onYoutubeProgressChanged.
 */
package info.belvinex.peaksdk.reactNative.componets.youtube;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class YoutubeVideoViewProgressChangedEvent extends Event<YoutubeVideoViewProgressChangedEvent> {

  /**
   * Public so the manager can use it as the key when exporting this event to JS.
   */
  public static final String EVENT_NAME = "youtubeProgress";

  private int mProgress;
  private int mDuration;

  public YoutubeVideoViewProgressChangedEvent(int viewTag, long timestampMs, int progress, int duration) {
    super(viewTag, timestampMs);

    this.mProgress = progress;
    this.mDuration = duration;
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putInt("target", getViewTag());
    event.putInt("progress", mProgress);
    // Both values are whole numbers, as YoutubeVideoView truncates them when parsing the page's
    // strings.
    event.putInt("duration", mDuration);

    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
