package info.belvinex.peaksdk.fragments;

import android.support.v7.widget.RecyclerView;

import info.belvinex.peaksdk.fragments.viewholders.ListHolder;

/**
 * Defines A default manipulatable way to handle clickable
 * items and provide default callbacks/listeners
 */
public abstract class ClickableAdapter<T> extends RecyclerView.Adapter<ListHolder> {
    /**
     * Both listeners start as null, so subclasses must check them before calling.
     */
    protected OnItemClickedListener<T> mOnItemClickedListener;
    protected OnItemAppearedListener<T> mOnItemAppearedListener;


    /**
     * Receives the holder, the position and the item.
     */
    public interface OnItemClickedListener<T> {
        void onItemClicked(ListHolder listHolder, int position, T item);
    }

    /**
     * The appeared and disappeared callbacks get the same holder, position and item arguments.
     * When each fires is up to the subclass.
     */
    public interface OnItemAppearedListener<T> {
        void onItemAppeared(ListHolder listHolder, int position, T item);

        void onItemDisappeared(ListHolder listHolder, int position, T item);
    }

    /**
     * Gets the current click-listener for items clicked.
     *
     * @return the current itemclick listener for this adapter
     */
    public OnItemClickedListener<T> getOnItemClickedListener() {
        return mOnItemClickedListener;
    }

    /**
     * Sets the listener for clicked items.
     *
     * @param onItemClickedListener the item click listener for this adapter
     */
    public void setOnItemClickedListener(OnItemClickedListener<T> onItemClickedListener) {
        // This replaces any previous listener. Passing null removes it.
        this.mOnItemClickedListener = onItemClickedListener;
    }

    /**
     * Returns the current appeared/disappear listener for
     * the items
     *
     * @return the current visibility listener of
     * the items
     */
    public OnItemAppearedListener<T> getOnItemAppearedListener() {
        return mOnItemAppearedListener;
    }

    /**
     * Sets the listener for items appearing and disappearing.
     *
     * @param onItemAppearedListener the item appeared listener for this adapter
     */
    public void setOnItemAppearedListener(OnItemAppearedListener<T> onItemAppearedListener) {
        // This replaces any previous listener. Passing null removes it.
        this.mOnItemAppearedListener = onItemAppearedListener;
    }
}
