package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.util.UiUtils;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

import org.pmw.tinylog.Logger;

/**
 * fade in and reveal app as if a large circle is expanding
 * from the area of the starting view.
 */
public class RevealInAnimation implements PeakAnimation {



    private Path mPath;
    private Matrix mMatrix;
    private float mTargetScale;
    private float mCenterX;
    private float mCenterY;
    private Paint mPaint;

    /**
     * Construct this animation
     * @param width width of the revealed area.
     * @param height height of the revealed area.
     * @param startingView the view the reveal starts from.
     */
    public RevealInAnimation(float width, float height, View startingView) {
        int[] cords = new int[2];
        startingView.getLocationInWindow(cords);
        // cookie cutter path
        mPath = new Path();
        // Full width, down to two view heights below the view's top. For a top of 300 and a height
        // of 100, the centre is at (width/2, 250).
        RectF rect = new RectF(0,0, width, cords[1] + (startingView.getHeight() * 2));
        // add some padding
        float padding = UiUtils.getDensity() * 14;
        // The clip is a rounded rectangle inset by 14 density units on every side.
        mPath.addRoundRect(new RectF(padding,padding,width - padding,height - padding), 25,25, Path.Direction.CW);
        mMatrix = new Matrix();
        // Scale that grows a 120-unit circle to cover the area. For width 1080 and height 1920 it is
        // 16.
        mTargetScale = Math.max(width / 120.f, height / 120.f);
        mCenterX = rect.centerX();
        mCenterY = rect.centerY();
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }


    @Override
    public void animate(AnimatableLayout layoutProxy, float step, Canvas content, int layoutWidth, int layoutHeight) {

        int outerSaveCount = content.save();

        // Scale runs from 1 at step 0 to 1 + mTargetScale at step 1. The offset runs from (5, -16)
        // to (0, 0).
        float scale = 1.0f + mTargetScale * step;
        float tX = 5 * (1 - step);
        float tY = -16 * (1 - step);

        Logger.info("scale is {} tX={} tY={}", scale, tX, tY);

        content.translate(tX, tY);
        // Clipping comes before both draws, and the outer restore removes the clip and the
        // translation.
        content.clipPath(mPath);

        int saveCount = content.save();
        // White replaces the black set in the constructor.
        mPaint.setColor(Color.WHITE);
        float w = UiUtils.getDensity() * 14;
        content.scale(scale / 1.4f, scale / 1.4f, mCenterX, mCenterY);
        mPaint.setAlpha(255);
        content.drawCircle(mCenterX, mCenterY, 120.f, mPaint);
        content.restoreToCount(saveCount);

        // The layout shows only in the second half. Step 0.75 gives alpha 127.
        if (step > 0.5f) {
            layoutProxy.setAnimatableLayoutAlpha((int) (((step - 0.5f) * 2) * (255)));
            layoutProxy.drawAnimation(content);
        }

        content.restoreToCount(outerSaveCount);

    }

    /**
     * not supported.
     * @param parts
     */
    @Override
    public void setParts(int parts) {
        Logger.warn("RevealInAnimation setParts is unsupported");
    }
}
