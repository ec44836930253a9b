/*
 * A SeekBar subclass that changes only setLayoutParams. Whatever height the parent layout passes
 * in is replaced by 20 dp converted to pixels, so the bar keeps a fixed height. The four
 * constructors pass their arguments straight to SeekBar.
 */
package info.belvinex.peaksdk.reactNative.componets.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SeekBar;

import info.belvinex.peaksdk.util.UiUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SeekBarNative extends SeekBar {

  public SeekBarNative(Context context) {
    super(context);
  }

  public SeekBarNative(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SeekBarNative(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SeekBarNative(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    // The caller's params object is changed in place before it is stored, so any height chosen by
    // the layout pass is overwritten.
    params.height = UiUtils.dp2Px(20);
    super.setLayoutParams(params);
  }
}
