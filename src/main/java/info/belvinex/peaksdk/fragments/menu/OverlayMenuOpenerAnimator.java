/*
 * Fades only the side menu, setting its alpha to the ratio in both directions, and leaves the feed
 * container untouched.
 */
package info.belvinex.peaksdk.fragments.menu;

import android.view.View;

public class OverlayMenuOpenerAnimator implements MenuOpenerAnimator {
    public void open(View viewFeedContainer, View viewSideMenu, float ratio) {
        viewSideMenu.setAlpha(ratio);
    }
    public void close(View viewFeedContainer, View viewSideMenu, float ratio) {
        viewSideMenu.setAlpha(ratio);
    }

}
