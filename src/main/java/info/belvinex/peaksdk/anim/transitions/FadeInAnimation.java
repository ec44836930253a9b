package info.belvinex.peaksdk.anim.transitions;

import android.graphics.Canvas;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * Fade in animation.
 */
public class FadeInAnimation implements PeakAnimation {


    @Override
    public void animate(AnimatableLayout layoutProxy, float step, Canvas content, int layoutWidth, int layoutHeight) {
        // The alpha must be set before drawing. Step 0.5 gives alpha 127.
        layoutProxy.setAnimatableLayoutAlpha((int) (255 * step));
        layoutProxy.drawAnimation(content);
    }

    /**
     * this is not supported, do not call it.
     * @param parts the number of parts
     */
    @Override
    public void setParts(int parts) {
    }

}
