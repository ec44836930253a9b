/*
 * Base holder for every list row. It casts the item view to AnimatableRelativeLayout, so each row
 * layout's root must be one. It also attaches a new FoldingAnimation to that view and looks up the
 * optional player container.
 */
package info.belvinex.peaksdk.fragments.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import info.belvinex.peaksdk.anim.FoldingAnimation;
import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.util.PeakPlayer;
import info.belvinex.peaksdk.view.AnimatableRelativeLayout;

public class ListHolder extends RecyclerView.ViewHolder {
    public PeakAnimation peakAnimation;
    /**
     * Subclasses compare a captured copy with this field to detect rebinding during animations.
     */
    public int position;
    public AnimatableRelativeLayout animatableRelativeLayout;
    public FrameLayout playerContainer;
    public PeakPlayer player;

    public ListHolder(View itemView) {
        super(itemView);
        animatableRelativeLayout = (AnimatableRelativeLayout) itemView;
        peakAnimation = new FoldingAnimation();
        animatableRelativeLayout.setPeakAnimation(peakAnimation);
        playerContainer = itemView.findViewById(R.id.playerContainer);
    }
}
