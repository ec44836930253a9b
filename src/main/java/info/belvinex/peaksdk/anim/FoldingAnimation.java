package info.belvinex.peaksdk.anim;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * Fold in and fold out right.
 */
public class FoldingAnimation implements PeakAnimation {

    // configure properties
    private int mParts = 1;
    /**
     * Created once and reused for every part and frame, so animate allocates nothing while
     * drawing.
     */
    private Paint mPaint;
    private Camera mCamera;
    private Matrix mMatrix;

    public FoldingAnimation() {
        super();
        mPaint = new Paint();
        mCamera = new Camera();
        mMatrix = new Matrix();
    }

    /**
     * actually perform the animation
     * @param layoutProxy proxy for the layout which is being animated.
     * @param step current step of the animation
     * @param content the canvas to draw on.
     * @param layoutWidth width of the layout.
     * @param layoutHeight height of the layout.
     */
    @Override
    public void animate(AnimatableLayout layoutProxy, float step, Canvas content, int layoutWidth, int layoutHeight) {
        //how tall is this view part?
        int partHeight = layoutHeight / mParts;

        //start drawing from the last part to the first.
        for (int i = mParts - 1; i >= 0; i--) {

            // Restoring to this count after each part keeps one part's rotation out of the next.
            int saveCount = content.save();

            int l = 0;
            float t = i * partHeight;
            float b = t + partHeight;
            // Part i runs while step goes from i/mParts to (i+1)/mParts. With 4 parts at step 0.5,
            // parts 0 and 1 get progress 0 (done), part 2 gets 1 and part 3 gets 2 (not started).
            float partStep = step * mParts - i;

            float currProgress = mParts == 1 ? (1.0f - step) : (1.0f) - Math.min(partStep, 1);

            int angle = -90;

            // Rotation is applied only strictly between 0 and 1, so the part is drawn flat at
            // either end.
            if (currProgress < 1.0 && currProgress > 0.f) {

                // The shared camera is saved and restored so angles do not build up across parts
                // or frames.
                mCamera.save();
                mCamera.setLocation(0,0, -18.0f);
                // Progress 0.5 tilts the part by -45 degrees about the X axis.
                mCamera.rotateX(angle * (currProgress));
                mCamera.rotateY(0);
                mCamera.rotateZ(-0.000f);
                mCamera.getMatrix(mMatrix);
                mCamera.restore();

                // Moves the pivot to the horizontal centre and the part's top edge t, so each part
                // hinges on its own top.
                mMatrix.preTranslate(-layoutWidth/2, -t);
                mMatrix.postTranslate(layoutWidth/2, t);

                content.concat(mMatrix);

            }

            // Parts not yet started have progress above 1 and are not drawn.
            if (currProgress <= 1.0) {
                layoutProxy.drawAnimation(l, (int) t, layoutWidth, (int) b, content);
            }

            mPaint.setColor(Color.argb(255, 12, 12, 12));
            mPaint.setAntiAlias(true);
            mPaint.setAlpha((int) (255 * currProgress));
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Drawn after the content so the shade lies on top of the part. Alpha is 255 at
            // progress 1 and 0 at progress 0.
            content.drawRect(0, t, layoutWidth, b, mPaint);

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
        // Must be at least 1, since animate divides the height by it.
        mParts = parts;
    }

}
