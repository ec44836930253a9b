/*
 * Binds the views of a native ad row. When the layout has a centeredContainer, it positions that
 * container vertically inside the row by setting its top margin once both heights are known.
 */
package info.belvinex.peaksdk.fragments.viewholders;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.belvinex.peaksdk.app.R;

public class FacebookAdHolder extends ListHolder {
    public ImageView imageView;
    public ImageView imageLogo;
    public TextView title;
    public TextView subtitle;
    public ImageView imageAdChoices;
    public Button buttonAction;

    public FacebookAdHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView);
        imageLogo = itemView.findViewById(R.id.imageAdLogo);
        title = itemView.findViewById(R.id.textTitle);
        subtitle = itemView.findViewById(R.id.textSubtitle);
        imageAdChoices = itemView.findViewById(R.id.imgAdSource);
        buttonAction = itemView.findViewById(R.id.buttonAdAction);

        final View centeredContainer = itemView.findViewById(R.id.centeredContainer);
        if (centeredContainer != null) {
            // A pre-draw listener runs before each frame. It does nothing until the row and the
            // container both have a positive height, then removes itself so the margin is set
            // once.
            animatableRelativeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    View v = animatableRelativeLayout;
                    if (v.getHeight() > 0 && centeredContainer.getHeight() > 0) {
                        v.getViewTreeObserver().removeOnPreDrawListener(this);
                        int rowHeight = v.getHeight();
                        int containerHeight = centeredContainer.getHeight();
                        // center the container vertically, shifted up by 5% of half the height
                        int moveBy = (int) ((rowHeight - containerHeight) / 2f);
                        // Example: rowHeight=400, containerHeight=100 gives moveBy=150, then
                        // 150 - 200*0.05 = 140. rowHeight/2 is integer division.
                        moveBy = (int) (moveBy - rowHeight / 2 * 0.05f);

                        // The cast requires centeredContainer's parent to be a RelativeLayout;
                        // other layout params would throw ClassCastException.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) centeredContainer.getLayoutParams();
                        lp.topMargin = moveBy;
                        // Without requestLayout the new margin would not be applied until some
                        // other layout pass.
                        centeredContainer.requestLayout();
                    }
                    // Returning true lets this frame draw; false would cancel it.
                    return true;
                }
            });
        }
    }
}
