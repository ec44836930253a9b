/*
 * Builds the full-page article row on top of ArticleHolder, adding a three-part animation, a
 * darkening overlay and seven shimmer views that are sized, started and stopped as a group. Its
 * overrides of the shimmer methods skip ArticleHolder's null checks, so the layout must provide
 * the overlay, the shimmer container and every shimmer id. Hiding keeps the same position guard as
 * the base class.
 */
package info.belvinex.peaksdk.fragments.viewholders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.view.ShimmerView;

public class FullHolder extends ArticleHolder {
    public View overlay;
    public TextView category;
    public TextView author;
    public TextView date;
    public TextView textViewSubtitle;
    public View bottomSeperator;
    /**
     * Holds four shimmer lines followed by three shimmer parts, filled in the constructor; the
     * loops below use every slot.
     */
    private ShimmerView[] mShimmerViews = new ShimmerView[7];

    public FullHolder(View itemView) {
        super(itemView);
        // The shared animation that ListHolder created is set to three parts for this row.
        peakAnimation.setParts(3);
        overlay = itemView.findViewById(R.id.overlay);

        // only apply the darkener background if none has been set yet
        if (overlay.getBackground() == null) {
            Bitmap bmp = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.darkener_fullpage);
            // ALPHA_8 keeps only the alpha channel, and the decoded original is recycled once the
            // mutable copy exists.
            Bitmap overlayBitmap = bmp.copy(Bitmap.Config.ALPHA_8, true);
            bmp.recycle();
            overlay.setBackground(new BitmapDrawable(itemView.getResources(), overlayBitmap));
        }

        category = itemView.findViewById(R.id.full_article_category);
        author = itemView.findViewById(R.id.full_article_author);
        date = itemView.findViewById(R.id.full_article_date);
        textViewSubtitle = itemView.findViewById(R.id.textSubtitle);
        bottomSeperator = itemView.findViewById(R.id.full_article_bottom_seperator);

        mShimmerViews[0] = itemView.findViewById(R.id.shimmerline1);
        mShimmerViews[1] = itemView.findViewById(R.id.shimmerline2);
        mShimmerViews[2] = itemView.findViewById(R.id.shimmerline3);
        mShimmerViews[3] = itemView.findViewById(R.id.shimmerline4);
        mShimmerViews[4] = itemView.findViewById(R.id.shimmerPart1);
        mShimmerViews[5] = itemView.findViewById(R.id.shimmerPart2);
        mShimmerViews[6] = itemView.findViewById(R.id.shimmerPart3);

        // This listener is added alongside any that the base constructor installed. It hands the
        // first positive container width to all seven shimmer views, then removes itself.
        shimmerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getWidth() > 0) {
                    v.removeOnLayoutChangeListener(this);
                    for (ShimmerView shimmerView : mShimmerViews) {
                        shimmerView.setFakeWidth(v.getWidth());
                    }
                }
            }
        });
    }

    @Override
    public void startShimmering() {
        // A fixed delay replaces the base class's random one, so every line starts at the same
        // time.
        int delay = 400;
        for (ShimmerView v : mShimmerViews) v.startShimmering(delay);
    }

    @Override
    public void stopShimmering() {
        for (ShimmerView v : mShimmerViews) v.stopShimmering();
    }


    @Override
    public void hideShimmering(boolean isImmediate) {
        // As in ArticleHolder, the container is set GONE only if the holder still shows the same
        // position when the fade ends.
        final int refPos = position;
        int duration = isImmediate ? 0 : 300;
        shimmerContainer.animate().alpha(0).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (refPos == position) shimmerContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showShimmeringImmediate() {
        shimmerContainer.setAlpha(1f);
        shimmerContainer.setVisibility(View.VISIBLE);
    }
}
