/*
 * Holds the views of an article row and drives its loading placeholder of ShimmerView lines. The
 * constructor looks up the views. For a RelativeLayout shimmer container it also finds the second
 * and third lines and gives them the container's width once that width is known. Start and stop
 * forward to whichever shimmer views exist. hideShimmering fades the container out before removing
 * it, and showShimmeringImmediate restores it at full opacity.
 */
package info.belvinex.peaksdk.fragments.viewholders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.view.ShimmerView;

public class ArticleHolder extends ListHolder {
    public TextView textViewTitle;
    public ImageView imageView;
    public TextView sponsoredText;
    public TextView recommendedText;
    private ShimmerView shimmer;
    private ShimmerView shimmer2;
    private ShimmerView shimmer3;
    protected ViewGroup shimmerContainer;
    public ImageView playVideo;

    public ArticleHolder(View itemView) {
        super(itemView);
        textViewTitle = itemView.findViewById(R.id.textTitle);
        imageView = itemView.findViewById(R.id.imageView);
        playerContainer = itemView.findViewById(R.id.playerContainer);
        sponsoredText = itemView.findViewById(R.id.sponsoredText);
        recommendedText = itemView.findViewById(R.id.recommendedText);
        shimmer = itemView.findViewById(R.id.shimmer);
        shimmerContainer = itemView.findViewById(R.id.full_article_shimmer);
        playVideo = itemView.findViewById(R.id.imageViewPlay);

        // Only a RelativeLayout container gets shimmer2 and shimmer3; otherwise those fields stay
        // null, which the null checks in the shimmer methods allow for.
        if (shimmerContainer != null && shimmerContainer instanceof RelativeLayout) {
            final ShimmerView shimmer2 = itemView.findViewById(R.id.shimmer2);
            final ShimmerView shimmer3 = itemView.findViewById(R.id.shimmer3);
            this.shimmer2 = shimmer2;
            this.shimmer3 = shimmer3;

            shimmerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout can report a zero width before measuring, so the listener waits for a
                    // positive width, then removes itself so the width is applied once.
                    if (v.getWidth() > 0) {
                        v.removeOnLayoutChangeListener(this);
                        shimmer2.setFakeWidth(v.getWidth());
                        shimmer3.setFakeWidth(v.getWidth());
                    }
                }
            });
        }
    }

    public void startShimmering() {
        // Math.random() is in [0,1), so delay runs from 100 to 399 ms (for example, 0.5 gives
        // 250); all three lines share it so they start together.
        int delay = (int) (100 + Math.random()*300);
        if (shimmer != null) shimmer.startShimmering(delay);
        if (shimmer2 != null) shimmer2.startShimmering(delay);
        if (shimmer3 != null) shimmer3.startShimmering(delay);
    }

    public void stopShimmering() {
        if (shimmer != null) shimmer.stopShimmering();
        if (shimmer2 != null) shimmer2.stopShimmering();
        if (shimmer3 != null) shimmer3.stopShimmering();
    }

    public void hideShimmering(boolean isImmediate) {
        if (shimmerContainer != null) {
            // Captured so that, if the holder is rebound to another position during the fade, the
            // end callback leaves the container visible for the new item.
            final int refPos = position;
            // A zero duration still ends through the listener, so the container is hidden either
            // way.
            int duration = isImmediate ? 0 : 300;
            shimmerContainer.animate().alpha(0).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (refPos == position && shimmerContainer != null) {
                        shimmerContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showShimmeringImmediate() {
        if (shimmerContainer != null) {
            // Alpha must be reset because hideShimmering leaves it at 0.
            shimmerContainer.setAlpha(1f);
            shimmerContainer.setVisibility(View.VISIBLE);
        }
    }

}
