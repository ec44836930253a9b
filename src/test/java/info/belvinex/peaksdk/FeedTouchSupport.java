/*
 * Drives the feed under Robolectric as a user would, building MotionEvents that share one down
 * time and dispatching them through the activity, then running the paused main looper and clock
 * with settle so the resulting scrolls, snaps and clicks take effect. Gestures build on each
 * other: press and release make a drag, and tap is a down followed by an up. tapTile and pageTo
 * find rows by the tile titles AppHarness reads and by how much of each row lies inside the
 * recycler. Every gesture ends in settle, so callers see the feed after its animations have run.
 * pageTo also waits out any attached loading row before each drag.
 */
package info.belvinex.peaksdk;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.wrappers.ItemWrapper;
import info.belvinex.peaksdk.fragments.wrappers.WrappedFeedFragment;

import static org.robolectric.Shadows.shadowOf;

/** The user's hand and the passing of time for the feed tests. */
final class FeedTouchSupport {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private FeedTouchSupport() {
    }

    /**
     * Launches as AppHarness does, waits until the splash has folded away and taps away the welcome
     * screen that a new install shows over the feed.
     */
    static SdkMainActivity launch() {
        final SdkMainActivity activity = AppHarness.launch().get();
        // Polls until the splash check passes, then clicks the dismiss button, so the click
        // happens only after the splash is gone.
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.isShowingSplash();
            }
        });
        activity.findViewById(R.id.welcome_dismiss).performClick();
        // Gives the dismissal a second of device time for its posted work before the activity is
        // handed back.
        settle(1000);
        return activity;
    }

    /**
     * Runs the main looper for ms of device time. A runnable that reposts itself at once (the paging
     * handler's snap, which reads the clock) would hold a paused looper forever, so the clock moves
     * on a frame whenever the same instant keeps coming back.
     */
    static void settle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The end time is fixed against the clock at entry, and tasks scheduled after it stay
        // queued for later calls.
        long end = SystemClock.uptimeMillis() + ms;
        int sameInstant = 0;
        while (true) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            // A zero time means nothing is queued, and a task due after end is left alone; either
            // case ends the loop.
            if (next == 0 || next > end) {
                break;
            }
            // Counts tasks already due since the last jump. After more than 20, the clock moves on
            // one 16 ms frame, so a task that keeps reposting itself at now falls past end. For
            // example, settle(1000) escapes such a snap after about 63 jumps.
            if (next <= SystemClock.uptimeMillis() && ++sameInstant > 20) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                sameInstant = 0;
            }
            looper.runOneTask();
        }
        // Runs out whatever time is left, so the clock always ends at end even when the queue
        // emptied early. Tasks that fall due along the way still run.
        if (end > SystemClock.uptimeMillis()) {
            looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /**
     * Returns the first WrappedFeedFragment held by the support fragment manager, or null when
     * none is attached. loaderShown uses the result without a null check, so it needs the feed to
     * be present. The cast requires a FragmentActivity.
     */
    static WrappedFeedFragment feed(Activity activity) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof WrappedFeedFragment) {
                return (WrappedFeedFragment) f;
            }
        }
        return null;
    }

    /** The feed's RecyclerView (the renderer puts it first in the pull-to-refresh layout). */
    static ViewGroup recycler(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.feed_container)).getChildAt(0);
    }

    private static void touch(Activity activity, int action, long downTime, long time, float x, float y) {
        // The shared down time ties the events into one gesture. The event comes from
        // MotionEvent's pool, which is why it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at (x, y0) and moved to y1 in five steps over ms; still down. Returns the down time. */
    static long press(Activity activity, float x, float y0, float y1, int ms) {
        long t = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, t, t, x, y0);
        for (int i = 1; i <= 5; i++) {
            // Move i lands at i fifths of both the time and the distance. With y0 400, y1 150 and
            // ms 300, the moves reach 350, 300, 250, 200 and 150 at 60 ms steps. The time uses
            // integer division.
            touch(activity, MotionEvent.ACTION_MOVE, t, t + ms * i / 5, x, y0 + (y1 - y0) * i / 5);
        }
        return t;
    }

    static void release(Activity activity, long downTime, float x, float y, int ms) {
        // The up carries downTime plus ms, the same timestamp as press's last move. A second of
        // settling then lets the fling or snap finish.
        touch(activity, MotionEvent.ACTION_UP, downTime, downTime + ms, x, y);
        settle(1000);
    }

    /** A vertical drag in the middle of the screen, lifted at the end, then the snap's time. */
    static void drag(Activity activity, float y0, float y1, int ms) {
        long t = press(activity, 160, y0, y1, ms);
        release(activity, t, 160, y1, ms);
    }

    static void tap(Activity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, t, t, x, y);
        // A 50 ms press with no movement, followed by half a second for the click to run.
        touch(activity, MotionEvent.ACTION_UP, t, t + 50, x, y);
        settle(500);
    }

    /** Taps the middle of the shown part of the feed tile whose title contains the given text. */
    static void tapTile(Activity activity, String title) {
        View row = shownRow(activity, title);
        if (row == null) {
            throw new AssertionError("no tile " + title + " in " + AppHarness.tileTitles(recycler(activity)));
        }
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Clips the row's window bounds to the recycler's height at the bottom and to zero at the
        // top, then taps halfway between, so a partly scrolled row is hit on its visible part. For
        // example, a row at y -100 that is 400 high, in a 600 high list, is tapped at y 150.
        int bottom = Math.min(at[1] + row.getHeight(), recycler(activity).getHeight());
        tap(activity, at[0] + row.getWidth() / 2f, (Math.max(at[1], 0) + bottom) / 2f);
    }

    /** The feed row showing a tile with that title, when at least half of the row is on screen. */
    static View shownRow(Activity activity, String title) {
        ViewGroup recycler = recycler(activity);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // Measures the row's visible height within the recycler; it is negative for rows
            // wholly off screen. A 400 high row showing 200 passes, and one showing 199 does not.
            int shown = Math.min(row.getBottom(), recycler.getHeight()) - Math.max(row.getTop(), 0);
            if (shown * 2 >= row.getHeight() && AppHarness.tileTitles(row).toString().contains(title)) {
                return row;
            }
        }
        return null;
    }

    /** Pages forward with upward drags until a tile with the title shows, waiting out a shown loader row. */
    static void pageTo(final Activity activity, String title) {
        // Stops silently after 15 drags, so the tile may still be absent afterwards. Each drag
        // runs from 400 to 150 over 300 ms.
        for (int i = 0; i < 15 && shownRow(activity, title) == null; i++) {
            // Before every drag, waits until no loading row is attached.
            AppHarness.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !loaderShown(activity);
                }
            });
            drag(activity, 400, 150, 300);
        }
    }

    private static boolean loaderShown(Activity activity) {
        android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) recycler(activity);
        List<ItemWrapper<?>> items = feed(activity).getItems();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Checks only attached children, by adapter position. A position outside the items
            // list, such as RecyclerView.NO_POSITION (-1) during a layout change, is skipped.
            int position = recycler.getChildAdapterPosition(recycler.getChildAt(i));
            if (position >= 0 && position < items.size() && items.get(position).getItemType() == ItemWrapper.ItemType.LoadingScreen) {
                return true;
            }
        }
        return false;
    }
}
