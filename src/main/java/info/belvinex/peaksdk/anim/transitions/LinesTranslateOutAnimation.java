package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;
import android.graphics.Paint;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * Simply translates off viewport.
 */
public class LinesTranslateOutAnimation implements PeakAnimation {

    // configure properties
    private int mParts = 10;
    Paint mPaint = new Paint();

    public LinesTranslateOutAnimation() {
        super();
    }

    @Override
    public void animate(AnimatableLayout layoutProxy, float step, Canvas content, int layoutWidth, int layoutHeight) {

        int partWidth = layoutWidth / mParts;
        int partHeight = layoutHeight / mParts;

        //draw all parts, from the first to the last.
        for (int i = 0; i < mParts; i++) {
            int saveCount = content.save();

            int l = 0;
            float t = i * partHeight;
            float b = (i + 1) * partHeight;
            float startProgress = (i / (float) mParts);
            float endProgress = ((i + 1) / (float) mParts);

            float partStep = (step * mParts) - i;

            // With 10 parts at step 0.35, parts 0 to 2 reach 0 and part 3 is at 0.5.
            float currProgress = mParts == 1 ? (1.0f - step) : (1.0f) - Math.min(partStep, 1);

            // Parts in progress move left by their progress. Finished parts (above 1.01) stay a
            // full width off the left edge, and parts not yet started (progress 0) stay in place.
            if (currProgress > 0 && currProgress < 1.01) {
                content.translate(-layoutWidth * currProgress, 0);
            } else if (currProgress >= 1.01) {
                content.translate(-layoutWidth, 0);
            }
            layoutProxy.drawAnimation(l, (int) t, layoutWidth, (int) b, content);

            content.restoreToCount(saveCount);

        }
    }

    /**
     * add parts to this
     * @param parts the depth of this view.
     */
    @Override
    public void setParts(int parts) {
        // Must be at least 1, since animate divides by it.
        mParts = parts;
    }


}
