package info.belvinex.peaksdk.anim;

import android.graphics.Canvas;
import android.graphics.Paint;

import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * Translate all content from the right of the screen.
 */
public class TranslateFromRightAnimation implements PeakAnimation {

    // configure properties
    private int mParts = 1;
    private Paint mPaint;

    public TranslateFromRightAnimation() {
        super();
        mPaint = new Paint();
    }

    @Override
    public void animate(AnimatableLayout layoutProxy, float currentStep, Canvas content, int layoutWidth, int layoutHeight) {

        int partWidth = layoutWidth / mParts;
        int partHeight = layoutHeight / mParts;

        //draw all parts.
        for (int i = 0; i < mParts; i++) {
            // Restoring after each part keeps one part's translation out of the next.
            int saveCount = content.save();

            int l = 0;
            float t = i * partHeight;
            float b = (i + 1) * partHeight;
            float startProgress = (i / (float) mParts);
            float endProgress = ((i + 1) / (float) mParts);

            float partStep = (currentStep * mParts) - i;

            // Each part is offset right by layoutWidth * progress. With one part, width 1000 and
            // step 0.25, the offset is 750. Progress above 1 puts a part beyond the right edge.
            float currProgress = mParts == 1 ? (1.0f - currentStep) : (1.0f) - Math.min(partStep, 1);

            content.translate(layoutWidth * currProgress, 0);
            layoutProxy.drawAnimation(l, (int) t, layoutWidth, (int) b, content);

            content.restoreToCount(saveCount);
        }

    }

    /**
     * gets the number of rows this animation has
     *
     * @return parts
     */
    public int getParts() {
        return mParts;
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
