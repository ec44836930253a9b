/*
 * Draws a RelativeLayout through a pluggable PeakAnimation. Once a positive size has been measured
 * and an animation is set, dispatchDraw hands the canvas, the current step and the stored size to
 * the animation instead of drawing children directly. The animation draws the children back
 * through either drawAnimation overload, both of which use the plain RelativeLayout child drawing.
 * setAnimationStep and setPeakAnimation both invalidate, so each change produces a new animated
 * frame.
 */
package info.belvinex.peaksdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

public class AnimatableRelativeLayout extends RelativeLayout implements AnimatableLayout {

  private int mWidth = -1;

  private int mHeight = -1;

  private Canvas mDrawingCanvas = null;

  private float mAnimationStep = 1;

  private PeakAnimation mPeakAnimation = null;

  public AnimatableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AnimatableRelativeLayout(Context context) {
    this(context, null);
  }

  public AnimatableRelativeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Only positive measurements are kept, so a zero-size pass leaves the last real size in place;
    // until the first positive pass the -1 values make dispatchDraw draw children normally.
    if (getMeasuredHeight() > 0 && getMeasuredWidth() > 0) {
      mWidth = getMeasuredWidth();
      mHeight = getMeasuredHeight();
    }
  }

  @Override
  public void setAnimationStep(float animationStep) {
    mAnimationStep = animationStep;
    invalidate();
  }

  @Override
  public boolean isVisible() {
    return getVisibility() == View.VISIBLE;
  }

  @Override
  public void setVisible(boolean visible) {
    setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setAnimatableLayoutAlpha(int alpha) {
    for (int i = 0; i < getChildCount(); i++) {
      // Maps the 0–255 range to the view alpha range, e.g. 128 gives about 0.50; only the children
      // change, not this layout.
      getChildAt(i).setAlpha(alpha / 255.f);
    }
  }

  @Override
  public float getCurrentCameraDistance() {
    return getCameraDistance();
  }

  public float getAnimationStep() {
    return mAnimationStep;
  }

  @Override
  public void setPeakAnimation(PeakAnimation peakAnimation) {
    mPeakAnimation = peakAnimation;
    invalidate();
  }

  @Override
  public void drawAnimation(int l, int t, int r, int b, Canvas canvas) {
    // Skips drawing when the rectangle lies wholly outside the current clip, otherwise limits
    // child drawing to it.
    if (canvas.quickReject(l, t, r, b, Canvas.EdgeType.AA)) {
      return;
    }
    canvas.clipRect(l, t, r, b);
    super.dispatchDraw(canvas);
  }

  @Override
  public void drawAnimation(Canvas canvas) {
    super.dispatchDraw(canvas);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    if (mWidth != -1 && mHeight != -1 && mPeakAnimation != null) {
      mPeakAnimation.animate(this, mAnimationStep, canvas, mWidth, mHeight);
    } else {
      super.dispatchDraw(canvas);
    }
  }
}
