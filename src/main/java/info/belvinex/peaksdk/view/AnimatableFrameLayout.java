package info.belvinex.peaksdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * FrameLayout implementation of the AnimatableLayout interface
 */
public class AnimatableFrameLayout extends FrameLayout implements AnimatableLayout {

  /**
   * View width
   */
  private int mWidth = -1;

  /**
   * View height
   */
  private int mHeight = -1;

  private Canvas mDrawingCanvas = null;

  /**
   * Step between 0 and 1 used to interpolate the animation
   */
  private float mAnimationStep = 1;

  /**
   * Current animation used to draw the view
   */
  private PeakAnimation mPeakAnimation = null;

  public AnimatableFrameLayout(Context context) {
    super(context);
  }

  public AnimatableFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AnimatableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public AnimatableFrameLayout(Context context, AttributeSet attrs, int defStyle,
      int styleAttributes) {
    super(context, attrs, defStyle, styleAttributes);
  }

  /**
   * Sizes stay -1 until the first measure, and dispatchDraw treats -1 as not yet measured and
   * draws normally. Any measured size is recorded here, including 0.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    mWidth = getMeasuredWidth();
    mHeight = getMeasuredHeight();
  }

  /**
   * Sets the animation step and redraws the view
   *
   * @param animationStep Step between 0 and 1 used to interpolate the animation
   */
  @Override
  public void setAnimationStep(float animationStep) {
    mAnimationStep = animationStep;
    invalidate();
  }

  /**
   * Check if the view is visible
   */
  @Override
  public boolean isVisible() {
    return getVisibility() == View.VISIBLE;
  }

  /**
   * Set the view's visibility
   */
  @Override
  public void setVisible(boolean visible) {
    // False maps to GONE rather than INVISIBLE, so the view also stops taking layout space.
    setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Maps 0..255 onto each child's 0..1 alpha, e.g. 128 becomes about 0.50. The layout's own alpha
   * is left unchanged.
   */
  @Override
  public void setAnimatableLayoutAlpha(int alpha) {
    for (int i = 0; i < getChildCount(); i++) {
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

  /**
   * Set the animation used to draw the view
   *
   * @param peakAnimation PeakAnimation to draw.
   */
  @Override
  public void setPeakAnimation(PeakAnimation peakAnimation) {
    mPeakAnimation = peakAnimation;
    invalidate();
  }

  /**
   * This calls super.dispatchDraw instead of this class's override, so an animation can draw the
   * children from inside animate without recursing. The clip stays on the canvas after return, so
   * callers drawing several regions should save and restore around each one.
   */
  @Override
  public void drawAnimation(int l, int t, int r, int b, Canvas canvas) {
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

  /**
   * Once the view is measured and has an animation, the animation alone decides how the children
   * are drawn, using the current step.
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    if (mWidth != -1 && mHeight != -1 && mPeakAnimation != null) {
      mPeakAnimation.animate(this, mAnimationStep, canvas, mWidth, mHeight);
    } else {
      super.dispatchDraw(canvas);
    }
  }
}
