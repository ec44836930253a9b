package info.belvinex.peaksdk.anim.transitions;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.logic.SdkApplication;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

import org.pmw.tinylog.Logger;

/** Simply fold off viewport.
 * Note, parts may only be 2 at the moment.
 */
public class FoldInAnimation implements PeakAnimation {

    // configure properties
    private int mParts = 2;
    private Paint mPaint;
    private Camera mCamera;
    private Matrix mMatrix;
    // the point at which the two parts will fold, default is half.
    private final float mCutOffPoint;

    /**
     * density for this app
     */
    private final float mDensity;

    /**
     * Instantiate the folding fold right animation.
     * @param cutOff - the point at which the two parts fold.
     */
    public FoldInAnimation(float cutOff) {
        super();
        mCutOffPoint = cutOff;
        mPaint = new Paint();
        mCamera = new Camera();
        mMatrix = new Matrix();

        // Density is read once here, so the app context must be available at construction.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) SdkApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        /*
         * For some reason, the composed matrix can not handle densities so we have to
         * multiply the values by the density.
         */
        mDensity = metrics.density;
    }

    /**
     * Folds at the middle.
     */
    public FoldInAnimation() {
        this(0.5f);
    }

    /**
     * transit the view folding it in from both directions
     * @param layoutProxy the view which is being animated
     * @param step the current animation step
     * @param content content of the screen
     * @param layoutWidth width of the view
     * @param layoutHeight height of the view
     */
    @Override
    public void animate(AnimatableLayout layoutProxy, float step, Canvas content, int layoutWidth, int layoutHeight) {
        // no parrallel folding,
        int partHeight = layoutHeight / mParts;

        //start drawing from the last part to the first.
        for (int i = mParts - 1; i >= 0; i--) {

            int height = (int) ((i == 0 ? 1.0f - mCutOffPoint : mCutOffPoint) * layoutHeight);

            int saveCount = content.save();

            float t = height * (i == 0 ? mCutOffPoint : 1.0f-mCutOffPoint);
            float b = t + height;

            // Part 0 spans the top band and part 1 the rest. With height 1000 and cut-off 0.3,
            // part 0 is 0 to 700 and part 1 is 700 to 1000.
            t = i == 0 ? 0 : layoutHeight * (1.0f-mCutOffPoint);
            b = i == 0 ? layoutHeight * (1.0f - mCutOffPoint) : layoutHeight;

            // Step 0 folds both parts fully to 90 degrees, and step 1 leaves them flat.
            float currProgress = (1.0f) - step;

            mCamera.save();
            // Camera distance scales with the larger side over density. For 1080x1920 at density 3
            // it is -640.
            mCamera.setLocation(0,0, -Math.max(layoutWidth, layoutHeight)/mDensity);
            // The parts turn in opposite directions.
            mCamera.rotateX((i == 1 ? 90 : -90) * (currProgress));
            mCamera.rotateY(0);
            mCamera.rotateZ(0);
            mCamera.getMatrix(mMatrix);
            mCamera.restore();

            // Part 0 pivots on its bottom and part 1 on its top, so both hinge on the shared fold
            // line.
            if(i==0)
            {
                mMatrix.preTranslate(-layoutWidth/2, (int) -b);
                mMatrix.postTranslate(layoutWidth/2, (int) b);
            }
            else if(i==1)
            {
                mMatrix.preTranslate(-layoutWidth/2, (int) -t);
                mMatrix.postTranslate(layoutWidth/2, (int) t);
            }

            content.concat(mMatrix);

            if (currProgress <= 1.0) {
                layoutProxy.drawAnimation(0, (int) t, layoutWidth, (int) b , content);
            }

            // The alpha in this colour is replaced on the next line. The shade runs from 255 at
            // step 0 to 0 at step 1.
            mPaint.setColor(Color.argb(120, 12, 12, 12));
            mPaint.setAntiAlias(true);
            mPaint.setAlpha((int) (255 * currProgress));
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            content.drawRect(0, t, layoutWidth , b, mPaint);

            content.restoreToCount(saveCount);

        }
    }

    /**
     * easing
     * @param t time
     * @param b begining
     * @param c change in value
     * @param d duration
     * @return the displayed float.
     */
    public static float easeIn (float t, float b, float c, float d) {
        // Fifth-power ease: at t = d/2 it returns b + c/32.
        return c * (t /= d) * t * t * t * t + b;
    }

    /**
     * Stores the number of parts, although only 2 are supported.
     * @param parts the number of parts
     */
    @Override
    public void setParts(int parts) {
        // animate lays out bands and pivots for indices 0 and 1 only.
        mParts = parts;
        Logger.warn("setParts called but this class only supports 2");
    }




}
