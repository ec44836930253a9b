/*
 * Exposes SeekBarNative to React Native under the JS name PeakSeekBar. createViewInstance builds
 * and styles each bar, and the max and progress props are pushed in from JS. addEventEmitters
 * attaches one shared change listener, which turns user drags into two events: a progress event
 * for each user-driven change, and a finished event when the touch is released. Both events go
 * through the UIManager's event dispatcher. getExportedCustomBubblingEventTypeConstants maps those
 * event names to the JS handler props onSeekBarDragProgress and onSeekBarDragEnded.
 */
package info.belvinex.peaksdk.reactNative.componets.widgets;

import android.widget.SeekBar;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.util.UiUtils;

import java.util.Map;

import javax.annotation.Nullable;

public class SeekBarNativeManager extends SimpleViewManager<SeekBarNative> {

  private static final String PROPERTY_MAX = "max";
  private static final String PROPERTY_PROGRESS = "progress";
  private static final String JS_CLASS_NAME = "PeakSeekBar";

  /**
   * One listener instance serves every bar this manager creates. It keeps no per-view state and
   * reads the view id and context from the SeekBar passed to each callback.
   */
  private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Programmatic changes, such as the progress prop being set from JS, arrive with fromUser
      // false and are not echoed back as events.
      if (fromUser) {
        // The cast holds because createViewInstance builds each bar with the ThemedReactContext,
        // which is a ReactContext.
        ReactContext reactContext = (ReactContext) seekBar.getContext();
        SeekBarNativeTrackingUserEvent seekBarNativeTrackingUserEvent = new SeekBarNativeTrackingUserEvent(
            seekBar.getId(), System.currentTimeMillis(), progress);
        reactContext.getNativeModule(UIManagerModule.class)
            .getEventDispatcher().dispatchEvent(seekBarNativeTrackingUserEvent);
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // Sent on every release, even if the thumb did not move, carrying the bar's progress at that
      // moment.
      ReactContext reactContext = (ReactContext) seekBar.getContext();
      SeekBarNativeUserChangedProgressEvent seekBarNativeUserChangedProgressEvent =
          new SeekBarNativeUserChangedProgressEvent(seekBar.getId(), System.currentTimeMillis(),
              seekBar.getProgress());
      reactContext.getNativeModule(UIManagerModule.class)
          .getEventDispatcher().dispatchEvent(seekBarNativeUserChangedProgressEvent);
    }
  };

  @Override
  public String getName() {
    return JS_CLASS_NAME;
  }

  @Override
  protected SeekBarNative createViewInstance(ThemedReactContext reactContext) {
    SeekBarNative seek = new SeekBarNative(reactContext);
    // The same horizontal drawable serves both the determinate and the indeterminate look.
    seek.setProgressDrawable(reactContext.getResources().getDrawable(R.drawable.pa_progress_horizontal));
    seek.setIndeterminateDrawable(reactContext.getResources().getDrawable(R.drawable.pa_progress_horizontal));
    seek.setMinimumHeight(UiUtils.dp2Px(20));
    seek.setThumb(reactContext.getResources().getDrawable(R.drawable.pa_seek_thumb));
    seek.setThumbOffset(UiUtils.dp2Px(16));

    return seek;
  }

  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, SeekBarNative seekBarNative) {
    super.addEventEmitters(reactContext, seekBarNative);
    // super runs first so the base emitters stay in place; the listener is attached here rather
    // than at creation, as this is the manager's hook for wiring events.
    seekBarNative.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
  }

  @ReactProp(name = PROPERTY_MAX)
  public void setMax(SeekBarNative seekBarNative, float max) {
    // Props arrive as floats and are truncated toward zero by the cast, e.g. 99.9 becomes 99;
    // setProgress below does the same.
    seekBarNative.setMax((int) max);
  }

  @ReactProp(name = PROPERTY_PROGRESS)
  public void setProgress(SeekBarNative seekBarNative, float progress) {
    seekBarNative.setProgress((int) progress);
  }

  @Nullable
  @Override
  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    // The keys must equal each event's getEventName value, which is why they are read from the
    // event classes' constants.
    return MapBuilder.<String, Object>builder()
        .put(
            SeekBarNativeTrackingUserEvent.PROGRESS_EVENT,
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onSeekBarDragProgress", "captured", "onSeekBarDragProgressCapture")))
        .put(
            SeekBarNativeUserChangedProgressEvent.USER_FINISHED_DRAG,
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onSeekBarDragEnded", "captured", "onSeekBarDragEndedCapture")))
        .build();
  }
}
