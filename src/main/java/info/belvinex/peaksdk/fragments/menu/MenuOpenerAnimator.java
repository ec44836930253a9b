package info.belvinex.peaksdk.fragments.menu;

import android.view.View;

public interface MenuOpenerAnimator {
    /**
     * @param ratio - number between 0 (closed) and 1 (open)
     */
    public void open(View viewFeedContainer, View viewSideMenu, float ratio);
    /**
     * Called while closing; MenuOpener runs ratio from 1 down to 0.
     */
    public void close(View viewFeedContainer, View viewSideMenu, float ratio);
}
