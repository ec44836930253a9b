/*
 * Slides the whole content down as the pull grows, instead of folding a band, and eases it back
 * with a gentler overshoot. Drawing goes through the parent's drawAnimation with the whole view as
 * the clip.
 */
package info.belvinex.peaksdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public class TranslatingPullToRefreshLayout extends PullToRefreshLayout {
    private Interpolator mDecelerateInterpolator = new DecelerateInterpolator();

    public TranslatingPullToRefreshLayout(Context context) {
        super(context);
    }

    public TranslatingPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslatingPullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TranslatingPullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void animatePullToRefresh(Canvas screen, float percentage) {
        int saveCount = screen.save();
        int w = getWidth();
        int h = getHeight();
        // The slide is at most a sixth of the height scaled by the decelerate curve: height 900
        // gives 150 px, and progress 0.5 eases to 1 - 0.5² = 0.75, a 112.5 px shift.
        screen.translate(0, h / (PARTS * 2) * mDecelerateInterpolator.getInterpolation(percentage));
        drawAnimation(0, 0, w, h, screen);
        screen.restoreToCount(saveCount);
    }

    @Override
    protected Interpolator getStopInterpolator() {
        // A tension of 0.9, below the default of 2, makes a smaller overshoot past zero when
        // stopRefresh runs.
        return new OvershootInterpolator(0.9f);
    }
}
