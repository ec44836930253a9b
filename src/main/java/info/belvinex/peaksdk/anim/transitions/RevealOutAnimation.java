package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.util.UiUtils;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

import org.pmw.tinylog.Logger;

/**
 * Brings a layout from the back into view, clipped to a rounded rectangle and fading in.
 */
public class RevealOutAnimation implements PeakAnimation {
    private float mWidth;
    private float mHeight;
    private Path mPath;
    private Matrix mMatrix;
    private float mTargetScale;


    /**
     * Creates a reveal out animation clipped to a rounded rectangle inside the given size.
     *
     * @param animWidth         the width for the animation
     * @param animHeight        the height for the animation
     * @param emitView          the view the animation is emitted from
     */
    public RevealOutAnimation(float animWidth, float animHeight, View emitView) {
        /*
        Get the location of the view within the window
         */
        int[] vXY = new int[2];
        emitView.getLocationInWindow(vXY);

        mPath = new Path();

        /*
        The rect of the emitting view
         */
        RectF clipFgOuter = new RectF(vXY[0],
                vXY[1],
                vXY[0] + emitView.getWidth(),
                vXY[1] + emitView.getHeight());

        /*
        The clip is the animation area inset by 14dp on each side
         */
        float widthDec = 14 * UiUtils.getDensity();
        // The clip is the animation area inset by 14dp per side, set after the view rect is built.
        // At density 2.0, a 1080x1920 area gives a clip from (28, 28) to (1052, 1892).
        clipFgOuter.set(widthDec, widthDec, animWidth - widthDec, animHeight - widthDec);
        // Corner radii are 40 raw pixels and are not scaled by density.
        mPath.addRoundRect(clipFgOuter, 40.0f, 40.0f, Path.Direction.CW);
        mMatrix = new Matrix();
        mTargetScale = -0.2f;
        mWidth = vXY[0] - (emitView.getWidth() / 2);
        mHeight = vXY[1] + (emitView.getHeight() / 2);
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
        //30 -> 0
        float x = 30 * (1 - percentOfAnimation);
        //-20 -> 0
        float y = -20 * (1 - percentOfAnimation);
        // The offset runs from (30, -20) at the start to (0, 0) at the end. At percent 0.5 it is
        // (15, -10).
        drawCanvas.translate(x, y);
        // The scale runs from 0.85 at percent 0 to 1.0 at percent 1.
        float scale = 1.0f - ((1 - percentOfAnimation) * 0.15f);
        // The pivot is (w - x, -y), near the top-right corner. At the start it is (w - 30, 20),
        // and at the end it is (w, 0).
        drawCanvas.scale(scale, scale, w - x, y * -1);
        // The clip is applied after the translate and scale, so the rounded rectangle moves and
        // shrinks with the content.
        drawCanvas.clipPath(mPath);
        // The alpha rises linearly from 0 at percent 0 to 255 at percent 1.
        animationCaller.setAnimatableLayoutAlpha((int) (255 * percentOfAnimation));
        animationCaller.drawAnimation(drawCanvas);
        //Return the canvas and restore it to the saved count.
        drawCanvas.restoreToCount(saveCount);
    }

    @Override
    public void setParts(int parts) {
        Logger.warn("RevealInAnimation setParts is unsupported");
    }
}
