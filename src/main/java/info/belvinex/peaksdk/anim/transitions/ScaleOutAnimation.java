package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * An animation that scales the animatableLayout around its center and darkens it with a fading overlay.
 */
public class ScaleOutAnimation implements PeakAnimation {
    private Paint mPaint;

    public ScaleOutAnimation() {
        mPaint = new Paint();
    }

    @Override
    public void animate(AnimatableLayout animationCaller, float percentOfAnimation, Canvas drawCanvas, int w, int h) {
        /**
         * Instructions:
         * 1) Save canvas.
         * 2) Do some operations on the canvas.
         * 3) Draw all required attributes using the components' drawAnimation method, so the
         * animation will only affect that component.
         * 4) Or, if you are *sure* what you do, draw directly on the canvas.
         * Return the canvas and restore it to the saved count as supplied by you.
         */
        int saveCount = drawCanvas.save();
        // Negative percentages are treated like their positive values.
        float absPercentOfAnimation = Math.abs(percentOfAnimation);
        //0.89 -> 1.0
        float scale = 0.89f + (0.110000014f * absPercentOfAnimation);

        // xGone and yGone are the space freed by scaling. Shifting by half of it centers the
        // layout. With w = 1000 at scale 0.89, xGone is 110 and the shift is 55.
        float xGone = w - (w * (scale));
        float yGone = h - (h * (scale));
        //Keep the scaled layout centered
        drawCanvas.translate(
                (xGone / 2.0f),
                yGone / 2.0f);

        drawCanvas.scale(scale, scale);
        //Draw the layout
        animationCaller.drawAnimation(0, 0, w, h, drawCanvas);
        mPaint.setColor(Color.argb(120, 12, 12, 12));
        mPaint.setAntiAlias(true);

        // setAlpha replaces the 120 alpha from argb. The overlay goes from opaque at percent 0 to
        // invisible at percent 1.
        mPaint.setAlpha((int) (255 * (1.0f - absPercentOfAnimation)));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The overlay is drawn on the scaled canvas, so it covers only the scaled layout.
        drawCanvas.drawRect(0, 0, w, h, mPaint);

        //Return the canvas and restore it to the saved count.
        drawCanvas.restoreToCount(saveCount);
    }

    /**
     * Parts are ignored by this animation.
     */
    @Override
    public void setParts(int parts) {
    }
}
