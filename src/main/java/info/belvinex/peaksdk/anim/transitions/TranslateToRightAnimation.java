package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * Transitions the previous layout to the right.
 * This is a basic shifting animation for the use in transitions.
 */
public class TranslateToRightAnimation implements PeakAnimation {
    public TranslateToRightAnimation() {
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
        // The horizontal offset is w at percent 0, which places the layout one full width to the
        // right, and 0 at percent 1. With w = 720 and percent 0.25, the offset is 540.
        drawCanvas.translate(w - (w * (percentOfAnimation)), 0);
        animationCaller.drawAnimation(0, 0, w, h, drawCanvas);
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
