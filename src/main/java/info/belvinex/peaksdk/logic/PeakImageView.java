/*
 * Wraps Fresco's GenericDraweeView so callers can ask whether the view is attached to a window;
 * the flag is set after the superclass attach handling and cleared after the detach handling.
 */
package info.belvinex.peaksdk.logic;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.GenericDraweeView;

public class PeakImageView extends GenericDraweeView {

  /**
   * False from construction until the first attach, and false again after each detach.
   */
  private boolean mAttached = false;

  public PeakImageView(Context context) {
    super(context);
  }

  public PeakImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PeakImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public PeakImageView(Context context, GenericDraweeHierarchy hierarchy) {
    super(context, hierarchy);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    mAttached = true;
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    mAttached = false;
  }

  public boolean isAttached() {
    return mAttached;
  }

}
