/*
 * Shared steps for the feed tests. Bridge calls reach the InnerItemBridge module through the
 * activity's current React context. Menu picks open the menu from its header view and click the
 * row found by its visible text. Swipes and taps are built from MotionEvents sent to the feed
 * list. Analytics hits are filtered from the Tracker's sent list. Each touch helper ends with
 * FeedTouchSupport.settle, so callers see what the gesture caused.
 */
package info.belvinex.peaksdk;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.reactNative.InnerItemBridge;

/** Small shared steps of the feed tests (menu, breaking news, overlay, video, ads, recreation). */
final class FeedSupport {
    /**
     * No instances; every member is static.
     */
    private FeedSupport() {
    }

    /** The InnerItemBridge module the app registered with its React instance (what JS calls). */
    static InnerItemBridge bridge(SdkMainActivity activity) {
        // Usable only once the instance manager has a current React context.
        return activity.mReactInstanceManager.getCurrentReactContext().getNativeModule(InnerItemBridge.class);
    }

    /** Opens the feed menu with the header's menu view and taps the entry with that label. */
    static void chooseFeed(Activity activity, String label) {
        // The 400 ms settle lets the menu open and show its rows before the label is searched.
        activity.findViewById(R.id.image_menu).performClick();
        FeedTouchSupport.settle(400);
        // If no visible row has the label, findText returns null and this call throws.
        findText(activity.findViewById(R.id.menu_recycler), label).performClick();
    }

    /** The shown TextView under root whose text is exactly the given one, or null. */
    static TextView findText(View root, String text) {
        // Hidden or gone subtrees are skipped whole, so text in a closed menu or a hidden layer
        // never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth first, children in index order, and the first exact whole-text match wins; a view
        // is tested before its children.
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
        // The cast assumes the list is child 0 of feed_container.
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.feed_container)).getChildAt(0);
    }

    /** A finger flick from the lower to the upper part of the feed, then the page snap. */
    static void swipeToNextPage(Activity activity) {
        View list = feedList(activity);
        // From 80% to 20% of the list height through the midpoint, so a 1000 px list goes from y
        // 800 to 500 to 200.
        float x = list.getWidth() / 2f, from = list.getHeight() * 0.8f, to = list.getHeight() * 0.2f;
        long t = SystemClock.uptimeMillis();
        // Every event carries the same down time t and the event times step 20 ms apart, so the
        // list sees one continuous gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
        FeedTouchSupport.settle(600);
    }

    /** A tap on the feed at the middle of one of its rows. */
    static void tapRow(Activity activity, View row) {
        View list = feedList(activity);
        // getLeft and getTop are relative to the parent, so when the row is a child of the list
        // this is the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart with no move in between, well short of a long press, so it reads
        // as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        FeedTouchSupport.settle(100);
    }

    /** The GA hits sent so far whose parameter key has that value, oldest first. */
    static List<Map<String, String>> gaHits(String key, String value) {
        List<Map<String, String>> hits = new ArrayList<>();
        // Iterates under the list's own lock; the copy that is returned can be read without
        // holding it.
        synchronized (Tracker.getSentHits()) {
            for (Map<String, String> hit : Tracker.getSentHits()) {
                if (value.equals(hit.get(key))) {
                    hits.add(hit);
                }
            }
        }
        return hits;
    }

    /** How many GA events of that "action:label" were sent. */
    static int gaCount(String event) {
        int n = 0;
        for (Map<String, String> hit : gaHits("&t", "event")) {
            // Only event hits are seen here, joined as "&ea:&el", so action
            // InterstitialAdImpression with label DFP matches INTERSTITIAL; a missing field joins
            // as the text "null" and never matches.
            n += event.equals(hit.get("&ea") + ":" + hit.get("&el")) ? 1 : 0;
        }
        return n;
    }
}
