/*
 * Static helpers that show or hide a view with the platform's fade animations, keeping the final
 * visibility in step with the animation.
 */
package info.belvinex.peaksdk.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class PAAnimUtils {

    /**
     * Makes view visible with the platform fade-in. A null view is ignored.
     */
    public static void fadeIn(Context context, View view) {
        if (view != null) {
            // Set visible first, or the fade-in would run on a view that is not drawn.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
    }

    /**
     * Fades view out with the platform fade-out and leaves it invisible. A null view is ignored.
     */
    public static void fadeOut(Context context, final View view) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Until this point the view stays visible, so the fade can be seen; INVISIBLE
                    // rather than GONE keeps its space in the layout.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }
    }
}
