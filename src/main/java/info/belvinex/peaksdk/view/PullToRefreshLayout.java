/*
 * Lets the user drag the content down when no child can scroll further up, and draws that drag as
 * the top third of the content folding back in 3D. onInterceptTouchEvent records where the finger
 * went down and starts intercepting once a downward move passes the touch slop. onTouchEvent then
 * turns the move distance into a progress value, or hands the gesture back to the first child when
 * the finger rises above its start. Progress lives in mAnimationProgress, which dispatchDraw reads
 * to choose plain or animated drawing, and on release a Rebound spring drives it back to zero.
 * stopPull blocks new gestures until stopRefresh animates progress to zero and allows them again.
 */
package info.belvinex.peaksdk.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class PullToRefreshLayout extends FrameLayout {
    /**
     * Number of equal horizontal bands the height is split into; a drag of one band's height
     * (after damping) counts as progress 1.
     */
    protected static final int PARTS = 3;
    private Paint mPaint;
    /**
     * Current pull progress, 0 when idle and capped at 1.5 by setAnimationProgress.
     */
    private float mAnimationProgress;
    private Camera mCamera;
    private Matrix mMatrix;
    private float mTouchSlop;
    /**
     * Y of the last ACTION_DOWN seen while pulling was allowed; each move is measured from it.
     */
    private float mInitialDownY;
    private Interpolator mInterpolator;
    private OnPullToRefreshProgressListener mOnPullToRefreshProgressListener;
    private boolean mAnimatingOut = false;
    private boolean mRefreshing = false;
    /**
     * Set once a downward move passes the slop, which makes onInterceptTouchEvent take the
     * gesture; cleared on up, cancel and stopRefresh.
     */
    private boolean mPullToRefreshDragging = false;
    private boolean mChanged = false;
    /**
     * True after the first child has been sent a synthetic ACTION_DOWN and so owns the rest of the
     * gesture; later up and cancel events are forwarded to it.
     */
    private boolean mSentDown = false;
    /**
     * Set by disable and blocks pulling independently of isEnabled.
     */
    private boolean mDisabled = false;

    public PullToRefreshLayout(Context context) {
        super(context);
        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mCamera = new Camera();
        mMatrix = new Matrix();
        // Scaled for screen density, so this is the platform's minimum scroll distance in pixels.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Each child can overturn retVal, and the loop stops at the first child that can still scroll
     * up, so the result is true only if every child is at its top, and true when there are no
     * children.
     */
    protected boolean canPullToRefresh() {
        boolean retVal = true;

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Before ICE_CREAM_SANDWICH an AbsListView counts as scrolled when it has rows and
            // either its first visible row is past position 0 or row 0's top sits above the top
            // padding.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (v instanceof AbsListView) {
                    AbsListView absListView = (AbsListView) v;
                    retVal = absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop());
                    retVal = !retVal;
                } else {
                    // Any other view counts as scrolled if it can still scroll up or has a
                    // positive scrollY.
                    retVal = ViewCompat.canScrollVertically(v, -1) || v.getScrollY() > 0;
                    retVal = !retVal;
                }
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                    // canScrollVertically(v, -1) is true while the view can still scroll toward
                    // its top.
                    retVal = !ViewCompat.canScrollVertically(v, -1);

                }
            }

            if (!retVal) {
                break;
            }
        }

        return retVal;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Zero draws the children normally; any other value, including the negative values an
        // overshooting return animation can give, goes through animatePullToRefresh.
        if (mAnimationProgress == 0) {
            super.dispatchDraw(canvas);
        } else {
            animatePullToRefresh(canvas, mAnimationProgress);
        }
    }

    /**
     * Draws the children clipped to l, t, r, b in the canvas's current transform, and draws
     * nothing when that rectangle is wholly off the canvas.
     */
    public void drawAnimation(int l, int t, int r, int b, Canvas canvas) {
        // Block off this part of the screen to draw in it.
        if (!canvas.quickReject(l, t, r, b, Canvas.EdgeType.AA)) {
            // The clip is not undone here; callers wrap this call in save and restoreToCount.
            canvas.clipRect(l, t, r, b);
            super.dispatchDraw(canvas);
        }
    }

    protected void animatePullToRefresh(Canvas screen, float percentage) {

        int w = getWidth();
        int h = getHeight();


        // Integer division, so a height of 1000 gives bands of 333 px.
        int partHeight = h / PARTS;

        // Past 0.72 the extra progress is halved so the fold slows down: 1.0 becomes 0.72 + 0.28 /
        // 2 = 0.86, and the 1.5 cap becomes 1.11.
        if (percentage > 0.72f) {
            percentage = .72f + (percentage - .72f) / 2;
        }

        // Bands are drawn bottom-up, so band 0, the one that folds, is drawn last over the others.
        for (int i = PARTS - 1; i >= 0; i--) {
            int saveCount = screen.save();
            float top = ((i * partHeight));
            float bottom = top + partHeight;
            // Only the top band moves; the lower bands get progress 0, so they are drawn flat with
            // a fully transparent shade.
            float bandProgress = i == 0 ? percentage : 0;

            if (i == 0) {
                mCamera.save();
                mCamera.setLocation(0, 0, -38);
                // Tilts -90 degrees per unit of progress, held at -90 at most; progress 0.5 tilts
                // the band by -45 degrees.
                mCamera.rotateX(Math.max(-90 * bandProgress, -90));
                mCamera.rotateY(0);
                mCamera.rotateZ(-0);
                mCamera.getMatrix(mMatrix);
                mCamera.restore();
                // Moving the origin to the bottom edge's centre before rotating and back
                // afterwards makes band 0 hinge along the edge it shares with the band below.
                mMatrix.preTranslate(-w / 2, -bottom);
                mMatrix.postTranslate(w / 2, bottom);
                screen.concat(mMatrix);
            }

            drawAnimation(0, (int) top, w, (int) bottom, screen);

            mPaint.setColor(Color.argb(255, 12, 12, 12));
            mPaint.setAntiAlias(true);
            // The shade on band 0 darkens with progress: 0.5 gives an alpha of (int)(0.5 * 255 *
            // 0.75) = 95, and negative progress gives 0.
            mPaint.setAlpha((int) (Math.max(bandProgress, 0) * 255 * 0.75f));
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            screen.drawRect(0, top, w, bottom, mPaint);
            // Drops this band's clip and matrix before the next band is drawn.
            screen.restoreToCount(saveCount);
        }
    }

    /**
     * Requests from children are dropped and not passed up, so no child can stop this layout from
     * intercepting a downward pull.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Forwarded events go only to the first child.
     */
    private void dispatchToChild(MotionEvent event) {
        View v = getChildAt(0);
        if (v != null) {
            v.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (isEnabled() && !mAnimatingOut && canPullToRefresh() && !mRefreshing && !mDisabled) {

            if (mPullToRefreshDragging && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float delta = event.getY() - mInitialDownY;
                // Example: height 900 gives 300 px bands; a 150 px drag is 0.5, and after the 0.9
                // damping below it becomes 135 / 300 = 0.45.
                float percentage = delta / (getHeight() / PARTS);
                if (percentage > 0) {
                    delta *= 0.90;
                    percentage = delta / (getHeight() / PARTS);
                    mSentDown = false;
                    setAnimationProgress(percentage);
                }

                // The finger is above its start, so the child gets the gesture back: the first
                // such move sends a copy of the event as ACTION_DOWN so the child sees a complete
                // gesture, and later moves go straight through until a downward move clears
                // mSentDown.
                if (percentage < 0) {
                    mChanged = false;
                    if (!mSentDown) {
                        MotionEvent fakeEvent = MotionEvent.obtain(event);
                        fakeEvent.setAction(MotionEvent.ACTION_DOWN);
                        dispatchToChild(fakeEvent);
                        fakeEvent.recycle();
                        mSentDown = true;
                    }

                    //pass event along.
                    dispatchToChild(event);
                    return handled;
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP) {
                mChanged = false;
                mPullToRefreshDragging = false;
                // A child handed the gesture by a synthetic down sees it finish.
                if (mSentDown) {
                    dispatchToChild(event);
                    mSentDown = false;
                }

                // Each release makes a new spring (tension 250, friction 13) that starts at the
                // current progress, and its listener feeds every spring value into
                // setAnimationProgress until it settles at 0.
                SpringSystem springSystem = SpringSystem.create();
                Spring spring = springSystem.createSpring();
                SpringConfig config = new SpringConfig(250, 13);
                spring.setSpringConfig(config);
                spring.setCurrentValue(mAnimationProgress);
                spring.addListener(new SimpleSpringListener() {

                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        setAnimationProgress(value);
                    }
                });
                spring.setEndValue(0);
            }

            // Every event that reaches this point while pulling is allowed is consumed,
            // ACTION_DOWN included, so later events of the gesture keep coming here.
            handled = true;
        } else {
            // While refreshing, the progress reached stays drawn.
            if (!mRefreshing) {
                setAnimationProgress(0);
            }
            if (mSentDown) {
                dispatchToChild(event);
            }
        }

        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept;
        if (isEnabled() && !mAnimatingOut && canPullToRefresh() && !mRefreshing && !mDisabled) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Only the position is recorded; intercept stays false, so the child still
                // receives the down.
                mInitialDownY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Only downward movement beyond the slop starts a pull; moving up never does.
                if (ev.getY() - mInitialDownY > mTouchSlop) {
                    mPullToRefreshDragging = true;
                }
            }
            // Once dragging is set, every later event is intercepted until up or cancel clears it.
            intercept = mPullToRefreshDragging;
        } else {
            setAnimationProgress(0);
            intercept = false;
        }
        return intercept;
    }

    public void setAnimationProgress(float animationProgress) {

        // The change test uses the uncapped value against the stored capped one, so above the cap
        // each new value still fires the listener and invalidates.
        boolean changed = (animationProgress != mAnimationProgress);
        this.mAnimationProgress = Math.min(animationProgress, 1.5f);
        if (changed) {
            mChanged = true;

            invalidate();
            if (mOnPullToRefreshProgressListener != null) {
                mOnPullToRefreshProgressListener.onPullToRefreshProgress(this, animationProgress);
            }
        }
    }

    public float getAnimationProgress() {
        return mAnimationProgress;
    }

    public OnPullToRefreshProgressListener getOnPullToRefreshProgressListener() {
        return mOnPullToRefreshProgressListener;
    }

    public void setOnPullToRefreshProgressListener(
            OnPullToRefreshProgressListener onPullToRefreshProgressListener) {
        this.mOnPullToRefreshProgressListener = onPullToRefreshProgressListener;
    }

    public void stopPull() {
        // Stops touch handling and keeps the current progress drawn until stopRefresh.
        mRefreshing = true;
    }

    public void stopRefresh() {
        mRefreshing = false;
        mChanged = false;
        // ObjectAnimator finds setAnimationProgress through the property name "AnimationProgress"
        // and runs it from the current progress to 0 over 300 ms.
        ObjectAnimator animationProgress = ObjectAnimator.ofFloat(this, "AnimationProgress", mAnimationProgress, 0f);
        animationProgress.setDuration(300);
        mInterpolator = getStopInterpolator();
        animationProgress.setInterpolator(mInterpolator);
        animationProgress.start();
        mPullToRefreshDragging = false;
    }

    public void enable() {
        mDisabled = false;
    }

    public void disable() {
        mDisabled = true;
    }

    /**
     * Subclasses override this to change the easing of the stopRefresh animation.
     */
    protected Interpolator getStopInterpolator() {
        return new OvershootInterpolator();
    }

    /**
     * progress is the raw value and can exceed the 1.5 cap kept for drawing.
     */
    public interface OnPullToRefreshProgressListener {
        void onPullToRefreshProgress(PullToRefreshLayout pullToRefreshLayout, float progress);
    }

}
