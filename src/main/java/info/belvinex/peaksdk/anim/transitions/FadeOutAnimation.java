/*
 * Fades a layout by setting its alpha from the animation step and then drawing it whole.
 */
package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * Fade out animalation
 */
public class FadeOutAnimation implements PeakAnimation {


    public FadeOutAnimation() {
        super();
    }

    @Override
    public void animate(AnimatableLayout layoutProxy, float step, Canvas content, int layoutWidth, int layoutHeight) {
        // Alpha follows the step linearly; step 0.5 gives 127 after truncation, so a falling step
        // fades the layout out.
        layoutProxy.setAnimatableLayoutAlpha((int) (255 * step));
        layoutProxy.drawAnimation(content);
    }

    /**
     * not supported.
     * @param parts
     */
    @Override
    public void setParts(int parts) {

    }
}
