/*
 * Wraps a RecyclerView with a linear layout manager and a WrappedListAdapter built over the same
 * item list given to the Renderer base. It relays the adapter's click, appear and disappear
 * callbacks and the view's scroll deltas to the renderer listeners, each only when that listener
 * is set. configureView must run before touches can page the list, because it creates the
 * RecyclerPagingHandler that every touch is routed to and forwards its page events. Because the
 * list is shared, changes reach the screen only through the notify calls here; enable and disable
 * gate all touch input.
 */
package info.belvinex.peaksdk.fragments.wrappers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import info.belvinex.peaksdk.core.FeedTitleSpanner;
import info.belvinex.peaksdk.fragments.ClickableAdapter;
import info.belvinex.peaksdk.fragments.Renderer;
import info.belvinex.peaksdk.fragments.viewholders.ListHolder;
import info.belvinex.peaksdk.util.RecyclerPagingHandler;

import java.util.List;

/**
 * Renders the feed as a vertical RecyclerView that pages one renderer height at a time. The
 * adapter shares the renderer's item list, so callers change the list and then notify.
 */
public class WrappedListRenderer extends Renderer<ItemWrapper<?>> {

    private final RecyclerView mRecyclerView;
    private final WrappedListAdapter mAdapter;
    /**
     * Null until configureView runs; getProjectedPagePosition and feedChanged check for this
     * before using it.
     */
    private RecyclerPagingHandler mPagingHandler;
    /**
     * Starts true; disable clears it, and the touch listener then returns true without reaching
     * the paging handler.
     */
    private boolean mEnabled = true;

    public WrappedListRenderer(Context context, List<ItemWrapper<?>> items, int width, int height) {
        super(context, items, width, height);
        mAdapter = new WrappedListAdapter(items, width, height);
        // Clicks are reported with the row's itemView and item; the adapter position is dropped
        // because the renderer listener does not take it.
        mAdapter.setOnItemClickedListener(new ClickableAdapter.OnItemClickedListener<ItemWrapper<?>>() {
            @Override
            public void onItemClicked(ListHolder holder, int position, ItemWrapper<?> item) {
                if (mRendererOnItemClickedListener != null) {
                    mRendererOnItemClickedListener.onRendererItemClicked(holder.itemView, item);
                }
            }
        });
        mAdapter.setOnItemAppearedListener(new ClickableAdapter.OnItemAppearedListener<ItemWrapper<?>>() {
            @Override
            public void onItemAppeared(ListHolder holder, int position, ItemWrapper<?> item) {
                // Appear and disappear events keep the adapter position but drop the holder.
                if (mRendererOnItemAppearedListener != null) {
                    mRendererOnItemAppearedListener.onItemAppeared(position, item);
                }
            }

            @Override
            public void onItemDisappeared(ListHolder holder, int position, ItemWrapper<?> item) {
                if (mRendererOnItemAppearedListener != null) {
                    mRendererOnItemAppearedListener.onItemDisappeared(position, item);
                }
            }
        });
        // Every touch goes to the paging handler, which passes taps on to the row under the finger.
        mRecyclerView = new RecyclerView(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) {
                return true;
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mRendererOnScrollListener != null) {
                    mRendererOnScrollListener.onRendererScroll(WrappedListRenderer.this, dx, dy);
                }
            }
        });
    }

    @Override
    public View getView() {
        return mRecyclerView;
    }

    /**
     * The page currently shown or being snapped to; 0 before configureView.
     */
    @Override
    public int getProjectedPagePosition() {
        return mPagingHandler == null ? 0 : mPagingHandler.getCurrentPage();
    }

    /**
     * The given list already fills the shared list (FeedFragment.finishRefresh), so this shows it
     * from the first page.
     */
    @Override
    public void swapToItems(List<ItemWrapper<?>> items) {
        // Notifies before calling feedChanged, so the scroll to position 0 applies to the new
        // contents.
        mAdapter.notifyDataSetChanged();
        feedChanged();
    }

    /**
     * Installs the paging touch handling; touches in the top headerHeight pixels go to the header.
     */
    @Override
    public void configureView(int headerHeight) {
        // The renderer's height is the page size. Calling configureView again builds a new
        // handler, and the touch listener uses the newest one because it reads the field at each
        // event.
        mPagingHandler = new RecyclerPagingHandler(mAdapter, mRecyclerView, getHeight(), headerHeight);
        mPagingHandler.setRecyclerPagingListener(new RecyclerPagingHandler.RecyclerPagingListener() {
            @Override
            public void onScrollingToPage(int from, int to) {
                if (mRendererPagingListener != null) {
                    mRendererPagingListener.onScrollingToPage(from, to);
                }
            }

            @Override
            public void onScrolledToPage(int from, int to) {
                if (mRendererPagingListener != null) {
                    mRendererPagingListener.onScrolledToPage(from, to);
                }
            }

            @Override
            public boolean onHeaderClicked() {
                // With no listener set, a header tap reports false, meaning the tap was not
                // handled.
                return mRendererPagingListener != null && mRendererPagingListener.onHeaderClicked();
            }
        });
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While disabled (a refresh is running) touches are swallowed.
                if (!mEnabled) {
                    return true;
                }
                // getActionMasked drops the pointer index, so a second finger's
                // ACTION_POINTER_DOWN or ACTION_POINTER_UP counts neither as a start nor as an end
                // here.
                int action = event.getActionMasked();
                boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
                // Reports true on ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL, so the
                // listener knows when a finger is on the list; moves report nothing.
                if (mRendererOnScrollListener != null && (end || action == MotionEvent.ACTION_DOWN)) {
                    mRendererOnScrollListener.onRendererState(!end);
                }
                // A true result consumes the event, so the RecyclerView's own onTouchEvent does
                // not scroll it.
                return mPagingHandler.onTouch(v, event);
            }
        });
    }

    @Override
    protected void onItemsChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemAdded(int position) {
        // The item must already be in the shared list at this position, because the adapter reads
        // it from there when binding.
        mAdapter.notifyItemInserted(position);
    }

    @Override
    public void itemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void enable() {
        mEnabled = true;
    }

    @Override
    public void disable() {
        mEnabled = false;
    }

    @Override
    public void onActivityFocusChange(boolean focusedAndActive) {
        mAdapter.onActivityFocusChange(focusedAndActive);
    }

    @Override
    public void setFeedTitleSpanner(FeedTitleSpanner feedTitleSpanner) {
        super.setFeedTitleSpanner(feedTitleSpanner);
        // Both the base class and the adapter keep the spanner, so rows drawn by the adapter use
        // the same title formatting.
        mAdapter.setFeedTitleSpanner(feedTitleSpanner);
    }

    public void setTripletsMode(boolean tripletsMode) {
        mAdapter.setTripletsMode(tripletsMode);
    }

    /**
     * A new feed starts at its first page.
     */
    public void feedChanged() {
        // Jumps to the top without animation; the page counter is reset separately, and only after
        // configureView has created the handler.
        mRecyclerView.scrollToPosition(0);
        if (mPagingHandler != null) {
            mPagingHandler.resetCurrentPage();
        }
    }
}
