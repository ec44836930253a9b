package info.belvinex.peaksdk.activities;

import android.view.View;

import info.belvinex.peaksdk.fragments.wrappers.ItemWrapper;
import info.belvinex.peaksdk.util.FeedMenu;

// Combined UI signals & responses controller interface
public interface ActionController {

    /** View quick actions */
    void onFeedChosen(FeedMenu feedMenu);
    /**
     * Takes the triggering view, like onItemClicked; onItemAppeared gets only the item.
     */
    void openBreakingNews(View view);

    /** Open other activities */
    void openSettings();

    /** Item specialization **/
    void onItemClicked(View view, ItemWrapper<?> item);
    void onItemAppeared(ItemWrapper<?> item);

    void signIn();
    void refresh(FeedMenu feedMenu);

}
