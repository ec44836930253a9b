package info.belvinex.peaksdk.anim.transitions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.view.abs.AnimatableLayout;

/**
 * This helper class exists because we want two fragments to transition.
 * Either forwards with one sliding off as the other slides in or forwards / backwards sliding
 * off in a direction or as the other slides in with its new layout. This class exists so we don't
 * have to delete views involved in the transition then redraw them repeatedly.
 */
public class FragmentTransitionHelper {

    /**
     * this class is a singleton.
     */
    private static FragmentTransitionHelper sInstance = new FragmentTransitionHelper();

    /**
     * the outgoing or old view
     */
    private AnimatableLayout mOut;
    /**
     * the incoming view
     */
    private AnimatableLayout mIn;
    /**
     * whether a transition is currently running.
     */
    private boolean mRunning;
    /**
     * the previous position.
     */
    private float mStep;
    /**
     * what type of animation will old perform.
     */
    private PeakAnimation mOutAnimation;
    /**
     * what type of animation will in perform.
     */
    private PeakAnimation mInAnimation;
    /**
     * the animator of the latest transition.
     */
    private Animator mAnimator;

    /**
     * private allows this to be a singleton
     */
    private FragmentTransitionHelper() {}

    /**
     * transition in and out by having the one fly off and the other fly in. Note,
     * if this is called while a transition is still in progress, it will calculate
     * based on it's current position / visibility.
     * @param out the outgoing view
     * @param in incoming view
     */
    public static void transition(PeakAnimation outAnim, PeakAnimation inAnim, final AnimatableLayout out, final AnimatableLayout in, Animator.AnimatorListener listener) {
        // Defaults: decelerating, 800 ms, and the outgoing view is hidden at the end.
        transition(new DecelerateInterpolator(), outAnim, inAnim, out, in, listener, 800);
    }

    /*
     * Performs a transition between two
     * @param out the view of the old fragment if any
     * @param in the incoming fragment's view
     * @param easeInEaseOutInterpolator the type of interpolation for the transition
     * @param duration the length of the transition in ms
     *
     */
    public static void transition(Interpolator easeInEaseOutInterpolator, PeakAnimation outAnim, PeakAnimation inAnim, final AnimatableLayout out, final AnimatableLayout in, Animator.AnimatorListener listener, int duration) {

       transition(easeInEaseOutInterpolator, outAnim, inAnim, out, in, listener, duration, true);
    }

    /**
     * transition in and out by having the one fly off and the other fly in. Note,
     * if this is called while a transition is still in progress, it will calculate
     * based on it's current position / visibility.
     * @param out the outgoing view
     * @param in incoming view
     */
    public static void transition(Interpolator easeInEaseOutInterpolator, PeakAnimation outAnim, PeakAnimation inAnim, final AnimatableLayout out, final AnimatableLayout in, Animator.AnimatorListener listener, int duration, final boolean hideOut) {
        // make sure we don't try to access a removed view.
        sInstance.mIn = in;
        // There is a single shared instance, so a new call replaces the views of any running
        // transition.
        sInstance.mOut = out;
        sInstance.mOutAnimation = outAnim;
        sInstance.mInAnimation = inAnim;
        sInstance.mRunning = true;
        out.setPeakAnimation(outAnim);
        in.setPeakAnimation(inAnim);
        // Both steps are set before the first frame: the outgoing view is fully shown and the
        // incoming view is at 0.
        out.setAnimationStep(1.0f);
        in.setAnimationStep(0.0f);

        // transition ++
        ObjectAnimator anim = ObjectAnimator.ofFloat(sInstance,"step", (sInstance.mStep != 1.0f ? sInstance.mStep : 0.0f), 1.0f);
        anim.setDuration(duration);
        if (easeInEaseOutInterpolator != null) {
            anim.setInterpolator(easeInEaseOutInterpolator);
        }
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator also calls onAnimationEnd after a cancel. A transition cancelled by a
                // newer one leaves the running flag and the views to the newer one.
                if (animation != sInstance.mAnimator) {
                    return;
                }
                sInstance.mRunning = false;
                //set the old view to not visisble after transition has finished.
                super.onAnimationEnd(animation);
                if (hideOut) {
                    out.setAnimationStep(1.0f);
                    out.setVisible(false);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The incoming view becomes visible only once the animator starts.
                if (!in.isVisible()) {
                    in.setVisible(true);
                }
            }
        });
        // A transition still running is cancelled, so only the new animator drives the step.
        Animator previous = sInstance.mAnimator;
        sInstance.mAnimator = anim;
        if (previous != null) {
            previous.cancel();
        }
        anim.start();
    }

    /**
     * is there a fragment currently transitioning??
     * @return yes or no
     */
    public static boolean isInTransition() {
        return sInstance.mRunning;
    }

    /**
     * geter for prop
     * @return animation step
     */
    public float getStep() {
        return mStep;
    }

    /**
     * Set step, and force views to update.
     * @param val probably between 0 and 1.
     */
    public void setStep(float val) {
        // The incoming view gets val and the outgoing view gets 1 - val. mIn and mOut must already
        // be set by a Transition call.
        mStep = val;
        mIn.setAnimationStep(val);
        mOut.setAnimationStep(1.0f - val);
    }

    /**
     * create a transition, or referesh the previous one.
     * @param pos the % of position from 0 to 1.
     */
    public static void lastTransitionStep(float pos) {
        sInstance.mIn.setVisible(true);
        sInstance.mOut.setVisible(true);
        // pos is inverted: pos 0.3 sets step 0.7.
        sInstance.setStep(1.0f - pos);
    }

    /** restore to the previous transition state.
     *
     * */
    public static void animateRevertLastStep() {
        // animate to the previous state, a transition.
        ObjectAnimator anim = ObjectAnimator.ofFloat(sInstance,"step", sInstance.mStep, 1.0f);
        anim.setDuration(400);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sInstance.mRunning = false;
                sInstance.mOut.setAnimationStep(1.0f);
                //set the old view to not visisble after transition has finished.
                super.onAnimationEnd(animation);
                sInstance.mOut.setVisible(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (!sInstance.mIn.isVisible()) {
                    sInstance.mIn.setVisible(true);
                }
            }
        });
        // Set before start so isInTransition is true from the first frame.
        sInstance.mRunning = true;
        anim.start();
    }

    /**
     * animate the fragments to finish transition in the next direction, to slide
     * next frag in, and old frag out. Providing a way to do this when yur are cancelling
     * your nav. without restoring your original activity.
     * @return true if there is a transition occuring, otherwise false
     */
    public static boolean animateFinishLastStep(final Animator.AnimatorListener l) {
        boolean ret;
        if (sInstance.mIn != null && sInstance.mOut != null) {
            // Animates to step 0, where the outgoing view is fully shown again.
            ObjectAnimator anim = ObjectAnimator.ofFloat(sInstance,"step", sInstance.mStep, 0.0f);
            float diff = Math.abs(sInstance.mStep / 1.0f);
            // Duration is proportional to the distance left. Step 0.75 gives 399 ms.
            anim.setDuration((int) (diff * 533));
            if (l != null)
                anim.addListener(l);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    sInstance.mRunning = false;
                    sInstance.mIn.setAnimationStep(1.0f);
                    //set the old view to not visisble after transition has finished.
                    super.onAnimationEnd(animation);
                    // The incoming view is hidden and the outgoing view stays visible.
                    sInstance.mIn.setVisible(false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (!sInstance.mOut.isVisible()) {
                        sInstance.mOut.setVisible(true);
                    }
                }
            });
            sInstance.mRunning = true;
            anim.start();
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * How far has the user dragged?
     *
     * @return 0 1
     */
    public static float lastStep() {
        return sInstance.mStep;
    }
}
