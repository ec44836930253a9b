/*
 * Draws one rectangle from the left edge whose width is the view width times progress over a fixed
 * maximum of 100. The paint starts white and can be recoloured with setColor.
 */
package info.belvinex.peaksdk.reactNative.componets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A flat horizontal bar filled from the left in proportion to progress / max.
 */
public class SimpleHorizontalProgressView extends View {
    private static final int MAX = 100;

    private final Paint mPaint = new Paint();
    private int mProgress;

    public SimpleHorizontalProgressView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
    }

    public int getMax() {
        return MAX;
    }

    /**
     * Clamped to 0..max.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a width of 300 and a progress of 40 draw from 0 to 120 px; the float divisor
        // keeps fractional pixels.
        canvas.drawRect(0, 0, getWidth() * mProgress / (float) MAX, getHeight(), mPaint);
    }
}
