/*
 * Draws progress as an open, round-capped arc inside its padding. setProgress() clamps and stores
 * the fraction and then invalidates; onDraw() recomputes colour and bounds on every pass, so size
 * or tint changes show on the next redraw.
 */
package info.belvinex.peaksdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.SimpleConfiguration;

/**
 * Pull-to-refresh indicator: a circular arc from the top, clockwise, closing as progress reaches
 * 1. Drawn in the tint colour when auto-tinting is on, else in header_underline.
 */
public class ArcProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress;

    public ArcProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // A stroke of 3 dp in pixels, e.g. 6 px at density 2, which makes the inset in onDraw 3
        // px.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param progress 0..1, clamped
     */
    public void setProgress(float progress) {
        // E.g. -0.2 becomes 0 and 1.5 becomes 1.
        mProgress = Math.max(0, Math.min(progress, 1));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(SimpleConfiguration.isAutoTintingEnabled() ? SimpleConfiguration.getTintColor()
                : getResources().getColor(R.color.header_underline));
        // Inset by half the stroke so the arc stays inside the view.
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Angle -90 is the top, since 0 points right and sweeps run clockwise; progress 0.25 gives
        // a 90-degree quarter arc, and useCenter false leaves it unfilled.
        canvas.drawArc(mOval, -90, 360 * mProgress, false, mPaint);
    }
}
