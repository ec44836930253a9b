/*
 * Contract that each effect implements to draw one animation step onto a canvas.
 */
package info.belvinex.peaksdk.anim;

import android.graphics.Canvas;

import info.belvinex.peaksdk.view.abs.AnimatableLayout;

public interface PeakAnimation {
    void animate(AnimatableLayout owner, float currAnimStep, Canvas dc, int width, int height);

    void setParts(int parts);
}
