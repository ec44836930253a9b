/*
 * Abstract base for objects that present a list of Parcelable items as a View; subclasses supply
 * the view, the projected page position, item swaps and enable or disable behaviour. The base
 * holds only the items, context and fixed size given to the constructor, plus listeners and a
 * title spanner that are set from outside. Subclasses read the protected listener fields directly
 * to report scrolls, clicks, item visibility and paging. Its OnActivityFocusChangeListener methods
 * are left to subclasses.
 */
package info.belvinex.peaksdk.fragments;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

import info.belvinex.peaksdk.core.FeedTitleSpanner;
import info.belvinex.peaksdk.reactNative.OnActivityFocusChangeListener;

import java.util.List;

public abstract class Renderer<T extends Parcelable> implements OnActivityFocusChangeListener {
    /**
     * Each listener is null until its setter is called, so code that fires one must handle the
     * unset case.
     */
    protected RendererOnScrollListener mRendererOnScrollListener;
    protected RendererOnItemClickedListener<T> mRendererOnItemClickedListener;
    protected RendererOnItemAppearedListener<T> mRendererOnItemAppearedListener;
    protected RendererPagingListener mRendererPagingListener;

    /**
     * Stored as passed, not copied; getItems returns this same list, so the caller's later changes
     * are visible here.
     */
    private final List<T> mItems;
    private final Context mContext;

    protected FeedTitleSpanner mFeedTitleSpanner;
    /**
     * Fixed at construction; there are no setters.
     */
    private final int mWidth;
    private final int mHeight;

    public Renderer(Context context, List<T> items, int width, int height){
        mItems = items;
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    public abstract View getView();
    public abstract int getProjectedPagePosition();
    public abstract void swapToItems(List<T> items);
    public abstract void configureView(int headerHeight);

    /**
     * Empty hook that subclasses may override; the base class never calls it itself.
     */
    protected void onItemsChanged(){

    }
    public abstract void itemAdded(int position);
    public abstract void itemChanged(int position);

    public List<T> getItems() {
        return mItems;
    }
    public int getWidth() {
        return mWidth;
    }
    public int getHeight() {
        return mHeight;
    }
    public Context getContext() {
        return mContext;
    }

    public abstract void enable();
    public abstract void disable();

    public RendererOnScrollListener getRendererOnScrollListener() {
        return mRendererOnScrollListener;
    }
    public void setRendererOnScrollListener(RendererOnScrollListener rendererOnScrollListener) {
        mRendererOnScrollListener = rendererOnScrollListener;
    }
    public RendererOnItemClickedListener<T> getRendererOnItemClickedListener() {
        return mRendererOnItemClickedListener;
    }
    public void setRendererOnItemClickedListener(RendererOnItemClickedListener<T> rendererOnItemClickedListener) {
        mRendererOnItemClickedListener = rendererOnItemClickedListener;
    }
    public RendererOnItemAppearedListener<T> getRendererOnItemAppearedListener() {
        return mRendererOnItemAppearedListener;
    }
    public void setRendererOnItemAppearedListener(RendererOnItemAppearedListener<T> rendererOnItemAppearedListener) {
        mRendererOnItemAppearedListener = rendererOnItemAppearedListener;
    }
    public void setRendererPagingListener(RendererPagingListener recyclerPagingListener) {
        this.mRendererPagingListener = recyclerPagingListener;
    }
    public FeedTitleSpanner getFeedTitleSpanner() {
        return mFeedTitleSpanner;
    }
    public void setFeedTitleSpanner(FeedTitleSpanner feedTitleSpanner) {
        this.mFeedTitleSpanner = feedTitleSpanner;
    }

    /**
     * Reports items as they come into and go out of view, with their position and item.
     */
    public interface RendererOnItemAppearedListener<TT> {
        void onItemAppeared(int position, TT baseItem);
        void onItemDisappeared(int position, TT baseItem);
    }

    public interface RendererPagingListener {
        boolean onHeaderClicked();
        /**
         * Paging progress is given as a page number together with the total page count.
         */
        void onScrollingToPage(int pageNum, int pageCount);
        void onScrolledToPage(int pageNum, int pageCount);
    }

    public interface RendererOnScrollListener {
        /**
         * Passes the renderer itself along with the deltas, so one listener can serve several
         * renderers.
         */
        void onRendererScroll(Renderer<?> renderer, float deltaX, float deltaY);
        void onRendererState(boolean dragging);
    }

    public interface RendererOnItemClickedListener<TT> {
        void onRendererItemClicked(View view, TT baseItem);
    }
}
