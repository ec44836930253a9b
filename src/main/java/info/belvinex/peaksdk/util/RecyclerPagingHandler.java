/*
 * Pages a RecyclerView by handling every touch event itself. Drags past the touch slop scroll the
 * list by hand. On lift or cancel, the scroll offset is rebuilt from adapter item heights and
 * snapped to a page boundary by a ScrollerCompat that is stepped by a main-thread Handler. A lift
 * that never passed the slop is treated as a tap: it is replayed as a synthesized down plus the
 * real up on a clickable view under the finger, and taps in the top header band are first offered
 * to the listener. mCurrentPage counts pages, and onTouch returns true for every event, so the
 * view it is attached to does no touch handling of its own.
 */
package info.belvinex.peaksdk.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import info.belvinex.peaksdk.fragments.wrappers.WrappedListAdapter;

import org.pmw.tinylog.Logger;

public class RecyclerPagingHandler implements View.OnTouchListener {
    /**
     * Page height in pixels; every snap decision works on the scroll offset modulo this value.
     */
    private final int mPageHeight;
    private final float mTouchSlop;
    private RecyclerView mRecyclerView;
    private ScrollerCompat mScroller;
    private VelocityTracker mVelocityTracker;
    private boolean mAbort = false;
    private int mCurrentPage = 0;
    private final int mMinFlingVelocity;
    /**
     * True from the start of a snap until the runnable sees the scroller finish; while it is set,
     * a lift is never treated as a tap.
     */
    private boolean mInvokingScroller = false;
    private final Handler mHandler;
    private int mHeaderHeight;

    /**
     * Shared by onTouch and mScrollRunnable: during a drag it is the last touch y, and during a
     * snap it is the last scroller y already applied to the list.
     */
    private float mInitialY;
    private float mTouchDownY;
    /**
     * Once the slop is exceeded this stays true until the lift, so later small moves keep
     * scrolling instead of being ignored.
     */
    private boolean mScrollStarted;

    private WrappedListAdapter mWrappedListAdapter;
    private RecyclerPagingListener mRecyclerPagingListener;

    public RecyclerPagingHandler(WrappedListAdapter adapter, RecyclerView recyclerView, int pageHeight, int headerHeight) {
        mRecyclerView = recyclerView;
        mWrappedListAdapter = adapter;
        mScroller = ScrollerCompat.create(recyclerView.getContext(), new DecelerateInterpolator());
        mVelocityTracker = VelocityTracker.obtain();
        mMinFlingVelocity = ViewConfiguration.get(recyclerView.getContext()).getScaledMinimumFlingVelocity();
        mPageHeight = pageHeight;
        mHandler = new Handler(Looper.getMainLooper());
        mTouchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        mHeaderHeight = headerHeight;
    }

    /**
     * Scrolls the list by the difference between the scroller's current y and the last applied y.
     * For example, if 300 was applied last and getCurrY is 340, the list moves by 40. The runnable
     * then reposts itself while computeScrollOffset reports more animation.
     */
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            final int scrollBy = (int) (mScroller.getCurrY() - mInitialY);
            try {
                mRecyclerView.scrollBy(0, scrollBy);
            } catch (Throwable t) {
            }
            mInitialY = mScroller.getCurrY();
            // getCurrY above holds the value from the previous computeScrollOffset, which is why
            // onTouch computes once before the first post.
            if (mScroller.computeScrollOffset()) {
                mHandler.post(this);
                if(mRecyclerPagingListener != null){
                    mRecyclerPagingListener.onScrolledToPage(mCurrentPage,scrollBy > 0 ? mCurrentPage-1:mCurrentPage+1);
                }
            } else {
                // The finished snap lets the next lift count as a tap again.
                mInvokingScroller = false;
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A new touch stops any running snap, both the pending runnable and the scroller, so the
        // finger takes over immediately. The tracker is obtained again here because each lift
        // recycles it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
            mInitialY = event.getY();
            mTouchDownY = event.getY();
            mHandler.removeCallbacks(mScrollRunnable);
            mScroller.abortAnimation();
            mScrollStarted = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!mAbort) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);
                // Units of 100 ms give velocity in pixels per 100 ms, so the ±100 thresholds below
                // mean 1000 pixels per second.
                mVelocityTracker.computeCurrentVelocity(100);
                // A positive dy means the finger moved up, and scrollBy then shows later items.
                // Until the slop is passed, mInitialY still holds the down position, so the first
                // check measures from there.
                float dy = mInitialY - event.getY();
                if (Math.abs(dy) > mTouchSlop || mScrollStarted) {
                    mScrollStarted = true;
                    mRecyclerView.scrollBy(0, (int) (dy));
                    mInitialY = event.getY();
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP) {
            // An offset that is not a multiple of mPageHeight means the list is resting between
            // pages.
            if (!mAbort || getRecyclerY() % mPageHeight != 0) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                final boolean canScrollDown = mRecyclerView.canScrollVertically(1);
                final boolean reachedEnd = !canScrollDown;
                float velocity = VelocityTrackerCompat.getYVelocity(mVelocityTracker, event.getPointerId(event.getPointerCount() - 1));
                // From here, mInitialY is the list's scroll offset: it is both the start of the
                // snap and the base for the runnable's deltas.
                mInitialY = getRecyclerY();
                boolean handled = false;
                // This is a tap: the finger moved less than the slop from where it went down, no
                // drag began, and no snap is running.
                if (Math.abs(mTouchDownY - event.getY()) < mTouchSlop && !mScrollStarted && !mInvokingScroller) {
                    View target = findViewAt(event);
                    if (target != null) {
                        boolean handledByHeader = false;
                        if (event.getY() <= mHeaderHeight) {
                            if (mRecyclerPagingListener != null) {
                                handledByHeader = mRecyclerPagingListener.onHeaderClicked();
                            }
                            handled = true;
                        }
                        // the target item is skipped when the header consumed the click
                        if (!(event.getY() <= mHeaderHeight && handledByHeader)) {
                            // The target gets a full press and release. The up is passed on only
                            // if the target accepted the synthesized down.
                            MotionEvent fakeDown = MotionEvent.obtain(event);
                            fakeDown.setAction(MotionEvent.ACTION_DOWN);
                            handled = target.dispatchTouchEvent(fakeDown);
                            fakeDown.recycle();
                            if (handled) {
                                target.dispatchTouchEvent(event);
                            }
                        }
                    }
                }
                // When no view took the event, the offset is snapped. A positive velocity means
                // the finger moved down, toward earlier pages.
                if (!handled) {
                    mInvokingScroller = true;
                    if (velocity > 0) {
                        // Example with a page height of 900 (threshold 900/3*2 = 600): an offset
                        // of 1650 gives 750, which is above 600. With a slow fling, the list
                        // scrolls 150 forward to 1800 and mCurrentPage is unchanged.
                        if (mInitialY % mPageHeight > mPageHeight / 3 * 2 && velocity < 100) {
                            Logger.info("one");
                            mScroller.startScroll(0, (int) mInitialY, 0, (int) ((mPageHeight - mInitialY % mPageHeight)), 400);
                        } else if (mScroller.getFinalY() >= mInitialY && mCurrentPage > 0 && (mInitialY % mPageHeight != 0 || velocity > 100)) {
                            Logger.info("two");
                            // we are positive moves so we are going back
                            mCurrentPage--;
                            // Example: on page 2 with an offset of 1650, the distance is
                            // -((1650+900)%900) = -750. The list settles at 900, the start of page
                            // 1.
                            mScroller.startScroll(0, (int) mInitialY, 0, (int) -(((mInitialY + mPageHeight) % mPageHeight)), 400);
                            if(mRecyclerPagingListener!=null){
                                mRecyclerPagingListener.onScrollingToPage(mCurrentPage+1,mCurrentPage);
                            }
                        }
                        mScroller.computeScrollOffset();
                        mAbort = true;
                        mHandler.post(mScrollRunnable);
                    } else if (!reachedEnd) {
                        // Example with a page height of 900: at an offset of 1250, the remainder
                        // 350 is above 300. The page index increments and the list scrolls 550 to
                        // 1800. At an offset of 1200, the remainder is exactly 300, so only a
                        // velocity below -100 advances the page.
                        if (mInitialY % mPageHeight > mPageHeight / 3 || velocity < -100) {
                            Logger.info("three");
                            mCurrentPage++;
                            mScroller.startScroll(0, (int) mInitialY, 0, (int) ((mPageHeight - mInitialY % mPageHeight)), 400);
                            if(mRecyclerPagingListener!=null){
                                mRecyclerPagingListener.onScrollingToPage(mCurrentPage-1,mCurrentPage);
                            }
                        } else if (mInitialY != 0) {
                            Logger.info("four");
                            // This settles back to the start of the current page: from 1250, the
                            // distance is -(2150%900) = -350, which lands on 900.
                            mScroller.startScroll(0, (int) mInitialY, 0, (int) -(((mInitialY + mPageHeight) % mPageHeight)), 400);
                        }
                        mScroller.computeScrollOffset();
                        mAbort = true;
                        mHandler.post(mScrollRunnable);
                    }
                }
            }
            // The tracker is recycled on every lift and cancel; the next event obtains a new one.
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            mAbort = false;
            mScrollStarted = false;
        }
        return true;
    }

    /**
     * This buffer is shared by all instances and overwritten by each getLocationInWindow call. Its
     * values must therefore be read before the next call or recursion.
     */
    static int[] tmpCords = new int[2];

    /**
     * Finds the first list row whose bounds strictly contain the touch point, so a point exactly
     * on an edge matches no row. It then looks inside that row for a clickable view and falls back
     * to the row itself.
     */
    private View findViewAt(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        View retVal = null;

        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child.getTop() < y && child.getBottom() > y) {
                if (child.getLeft() < x && child.getRight() > x) {
                    retVal = child;
                    break;
                }
            }
        }
        if (retVal == null)
            return null;

        // findChildFor compares window coordinates, so the list's own place in the window is added.
        mRecyclerView.getLocationInWindow(tmpCords);
        View child = findChildFor(retVal, x + tmpCords[0], y + tmpCords[1]);
        if (child != null) {
            retVal = child;
        }
        return retVal;
    }

    /**
     * concludes the found child from parent
     *
     * @param view - the host view
     * @param x    - the x coordinate to search in
     * @param y    - the y coordinate to search in
     * @return - the child to be handling the event or null if no proper candidate available
     */
    private View findChildFor(View view, int x, int y) {
        View retVal = null;

        view.getLocationInWindow(tmpCords);

        // A clickable group that contains the point is returned before its children are searched,
        // so the result is the outermost clickable view. Children are searched in index order, and
        // the first hit wins.
        if (view instanceof ViewGroup) {
            if (view.isClickable() && tmpCords[1] < y && tmpCords[1] + view.getHeight() > y && tmpCords[0] < x && tmpCords[0] + view.getWidth() > x) {
                retVal = view;
            } else {
                int i = 0;
                ViewGroup c = (ViewGroup) view;
                while (i < c.getChildCount() && retVal == null) {
                    retVal = findChildFor(c.getChildAt(i), x, y);
                    i++;
                }
            }
        } else {
            if (view.isClickable() && tmpCords[1] < y && tmpCords[1] + view.getHeight() > y && tmpCords[0] < x && tmpCords[0] + view.getWidth() > x) {
                retVal = view;
            }
        }
        return retVal;
    }

    /**
     * Rebuilds the scroll offset as the adapter heights of all items above the first visible one,
     * plus how far that item is scrolled off the top. For example, with 400-pixel items, first
     * visible index 2 and top -150, the offset is 800 + 150 = 950. This requires a
     * LinearLayoutManager.
     */
    private int getRecyclerY() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        final int first = linearLayoutManager.findFirstVisibleItemPosition();
        int height = 0;
        for (int i = 0; i < first; i++) {
            height += mWrappedListAdapter.getItemHeight(i);
        }
        final View firstView = linearLayoutManager.findViewByPosition(first);
        if (firstView != null) {
            height -= firstView.getTop();
        } else {
            Logger.warn("STRANGE: no items in RecyclerView");
            height = 0;
        }
        return height;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Resets only the paging state: the zero-length scroll sets the scroller's start and final y
     * to 0. The list itself is not moved.
     */
    public void resetCurrentPage() {
        mCurrentPage = 0;
        mScroller.startScroll(0, 0, 0, 0);
        mInitialY = 0;
    }

    public void setRecyclerPagingListener(RecyclerPagingListener recyclerPagingListener) {
        mRecyclerPagingListener = recyclerPagingListener;
    }

    /**
     * onScrollingToPage fires when a snap starts, with the old and new index. onScrolledToPage
     * fires on each animation step. onHeaderClicked returns true to keep a header tap from
     * reaching the item under it.
     */
    public interface RecyclerPagingListener{
        public void onScrollingToPage(int from,int to);
        public void onScrolledToPage(int from,int to);
        boolean onHeaderClicked();
    }
}
