/*
 * Contract for a layout that draws its children through a PeakAnimation. Callers supply the
 * animation, the current step, visibility and alpha, and drawAnimation() renders onto a given
 * Canvas; one overload also takes a clip rectangle.
 */
package info.belvinex.peaksdk.view.abs;

import android.graphics.Canvas;

import info.belvinex.peaksdk.anim.PeakAnimation;

/**
 * A layout whose children are drawn through a PeakAnimation at a step between 0 and 1.
 */
public interface AnimatableLayout {
    void setAnimationStep(float animationStep);

    boolean isVisible();

    void setVisible(boolean visible);

    /**
     * Alpha of the children, 0..255.
     */
    void setAnimatableLayoutAlpha(int alpha);

    float getCurrentCameraDistance();

    void setPeakAnimation(PeakAnimation peakAnimation);

    /**
     * Draws the children clipped to the given rectangle.
     */
    void drawAnimation(int l, int t, int r, int b, Canvas canvas);

    void drawAnimation(Canvas canvas);
}
