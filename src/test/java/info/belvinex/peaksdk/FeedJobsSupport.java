package info.belvinex.peaksdk;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.google.android.gms.analytics.Tracker;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.reactNative.InnerItemBridge;

import static org.robolectric.Shadows.shadowOf;

/** Small shared steps of the feed-job tests (menu, breaking news, overlay, video, ads, recreation). */
final class FeedJobsSupport {
    private FeedJobsSupport() {
    }

    /**
     * Lets time pass on the main looper in 5 ms steps, running what falls due in each: the feed's
     * page snap reposts itself at once until its scroller's time is up, which a plain idle never lets happen.
     */
    static void settle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 5) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            for (int i = 0; i < 200 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    /** The InnerItemBridge module the app registered with its React instance (what JS calls). */
    static InnerItemBridge bridge(SdkMainActivity activity) {
        return activity.mReactInstanceManager.getCurrentReactContext().getNativeModule(InnerItemBridge.class);
    }

    /** The React root view shown in one of the activity's containers, or null. */
    static ReactRootView reactRoot(Activity activity, int containerId) {
        return find(activity.findViewById(containerId), ReactRootView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the feed menu with the header's menu view and taps the entry with that label. */
    static void chooseFeed(Activity activity, String label) {
        activity.findViewById(R.id.image_menu).performClick();
        settle(400);
        findText(activity.findViewById(R.id.menu_recycler), label).performClick();
    }

    /** The shown TextView under root whose text is exactly the given one, or null. */
    static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The feed's RecyclerView (the renderer's view, first child of the pull-to-refresh container). */
    static RecyclerView feedList(Activity activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.feed_container)).getChildAt(0);
    }

    /** A finger flick from the lower to the upper part of the feed, then the page snap. */
    static void swipeToNextPage(Activity activity) {
        View list = feedList(activity);
        float x = list.getWidth() / 2f, from = list.getHeight() * 0.8f, to = list.getHeight() * 0.2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
        settle(600);
    }

    /** A tap on the feed at the middle of one of its rows. */
    static void tapRow(Activity activity, View row) {
        View list = feedList(activity);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(100);
    }

    /** The GA events sent so far as "action:label", oldest first. */
    static List<String> gaEvents() {
        List<String> events = new ArrayList<>();
        synchronized (Tracker.getSentHits()) {
            for (Map<String, String> hit : Tracker.getSentHits()) {
                if ("event".equals(hit.get("&t"))) {
                    events.add(hit.get("&ea") + ":" + hit.get("&el"));
                }
            }
        }
        return events;
    }

    /** How many GA events of that "action:label" were sent. */
    static int gaCount(String event) {
        int n = 0;
        for (String sent : gaEvents()) {
            n += sent.equals(event) ? 1 : 0;
        }
        return n;
    }
}
