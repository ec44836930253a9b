package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

import org.pmw.tinylog.Logger;

/**
 * This will perform a fold out animation where there may be many parts.
 * The use of this is to animate off the menu
 */
public class FoldOutAnimation implements PeakAnimation {

    // configure properties
    private int mParts = 2;
    private Paint mPaint;
    private float mCutOffPoint;
    private Interpolator mInterpolator;

    public FoldOutAnimation(float cutOffPoint) {
        super();
        mPaint = new Paint();
        // the point at which the two parts fold, default is half.
        mCutOffPoint =  cutOffPoint;
        mInterpolator = new AccelerateInterpolator();
    }

    public FoldOutAnimation() {
        super();
        mPaint = new Paint();
        // the point at which the two parts fold, default is half.
        mCutOffPoint =  0.5f;
        mInterpolator = new AccelerateInterpolator();
    }

    @Override
    public void animate(AnimatableLayout layoutProxy, float step, Canvas content, int layoutWidth, int layoutHeight) {
        // parrallel folding.

        int partHeight = layoutHeight / mParts;

        //start drawing from the last part to the first.
        for (int i = mParts - 1; i >= 0; i--) {
            int saveCount = content.save();

            float t = i * partHeight;
            float b = t + partHeight;

            // Part 0 is the top band up to layoutHeight * (1 - cut-off), and part 1 is the
            // remainder.
            t = i == 0 ? 0 : layoutHeight * (1.0f-mCutOffPoint);
            b = i == 0 ? layoutHeight * (1.0f - mCutOffPoint) : layoutHeight;

            int height = (int)(b - t);

            // Step 0 gives angle 0, so each part moves by its full height. Step 1 gives 90 degrees
            // and no shift.
            float currProgress = (1.0f) - step;

            // the angle to fold, should be the same for both but this is left hardcoded for possible easier modification later.
            float angle = (i == 1 ? 90 : -90) * (1.0f - currProgress);
            // the scale.
            float pScale = (i == 0 ? 1.0f : 1.0f);
            // projected height of the part at this angle
            float projectedHeight = (float) Math.abs(height * Math.cos(Math.toRadians(angle)) * pScale);

            // Part 0 moves up and part 1 down. With a height of 500 at step 0.5, cos 45 degrees
            // gives a shift of about 354.
            content.translate(0, i == 0 ? -projectedHeight : projectedHeight);

            if (currProgress <= 1.0) {
                layoutProxy.drawAnimation( 0, (int)t, layoutWidth, (int)b, content);
            }

            content.restoreToCount(saveCount);

        }
    }

    /**
     * only 2 parts are supported.
     * @param parts the number of parts.
     */
    @Override
    public void setParts(int parts) {
        // animate lays out bands for indices 0 and 1 only.
        mParts = parts;
        Logger.warn("setParts called but this class only supports 2");
    }


}
