package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * Simply draws the layout under a black overlay which fades out as the step grows.
 */
public class OverlayAnimation implements PeakAnimation {


    // alpha
    private int mAlpha = 105;

    private Paint mPaint;

    public OverlayAnimation() {
        super();
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
    }

    @Override
    public void animate(AnimatableLayout layoutProxy, float step, Canvas content, int layoutWidth, int layoutHeight) {
        layoutProxy.drawAnimation(content);
        // The overlay is drawn after the layout so it lies on top. Alpha is 105 at step 0 and 0 at
        // step 1, so step 0.5 gives 52.
        mPaint.setAlpha((int) ((1.0f-step) * mAlpha));

        content.drawRect(0,0,layoutWidth,layoutHeight,mPaint);
    }

    /**
     * do not use.
     * @param parts phantom.
     */
    @Override
    public void setParts(int parts) {

    }
}
