package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * Animate transition by having each part be offset from the parts before it.
 * The last part is always at the furthest pos from center.
 */
public class LinesTranslateInAnimation implements PeakAnimation {

    // configure properties
    private int mParts = 10;

    public LinesTranslateInAnimation() {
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

            // Part i is shifted right by layoutWidth * progress. With 10 parts at step 0.35, part
            // 3 has progress 0.5, parts 0 to 2 have 0, and parts 4 and up exceed 1.
            float currProgress = mParts == 1 ? (1.0f - step) : (1.0f) - Math.min(partStep, 1);

            // Parts not yet started (above 1) wait a full width off the right edge.
            if (currProgress >= 0.f && currProgress <= 1.0) {
                content.translate(layoutWidth * currProgress, 0);
            } else if (currProgress > 1.0) {
                content.translate(layoutWidth, 0);
            }
            layoutProxy.drawAnimation(l, (int) t, layoutWidth, (int) b, content);
            content.restoreToCount(saveCount);

        }
    }

    /**
     * sets the number of rows this animation has
     * @param parts number of rows this animation has
     */
    @Override
    public void setParts(int parts) {
        // Must be at least 1, since animate divides by it.
        mParts = parts;
    }


}
