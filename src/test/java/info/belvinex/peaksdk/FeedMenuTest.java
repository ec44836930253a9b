/*
 * Exercises the feed menu in two ways. The launched main activity is driven through the menu, and
 * each pick must show that feed's first tile, set the header label and add exactly one
 * interstitial-impression analytics event. A MenuOpener is also built by hand over bare views,
 * with a Resources whose two menu flags are forced, so the flag-dependent row behaviour can be
 * checked without the whole activity. Analytics hits are cleared before each test so all counts
 * start from an empty list.
 */
package info.belvinex.peaksdk;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.menu.MenuOpener;

import static info.belvinex.peaksdk.FeedSupport.chooseFeed;
import static info.belvinex.peaksdk.FeedSupport.gaCount;
import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The feed menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedMenuTest {
    /**
     * The action and label of the analytics event that gaCount matches, joined with a colon.
     */
    private static final String INTERSTITIAL = "InterstitialAdImpression:DFP";

    @Before
    public void clearHits() {
        // The sent-hit list is reached statically, so it is emptied here to keep earlier tests'
        // hits out of these counts.
        Tracker.getSentHits().clear();
    }

    @Test
    public void eachKindOfFeedShowsTheServersAnswerWithAnInterstitialAndBackLeadsHomeThenOut() {
        final SdkMainActivity activity = AppHarness.launch().get();
        TextView label = activity.findViewById(R.id.text_feed_type);
        settle(100);
        // Baseline taken after launch, so later counts include only interstitials caused by menu
        // picks.
        int interstitials = gaCount(INTERSTITIAL);

        // Picking the feed already shown changes nothing.
        chooseFeed(activity, "Top stories");
        settle(400);
        // Re-picking the shown feed leaves the menu open and counts no interstitial; the back
        // press that follows is there to dismiss the menu.
        assertTrue(FeedTouchSupport.feed(activity).isMenuOpen());
        assertEquals(interstitials, gaCount(INTERSTITIAL));
        activity.onBackPressed();
        settle(400);

        // Each row pairs a menu label with the exact tile text that must come first once that feed
        // has loaded.
        String[][] feeds = {
                {"Sports", "Sports | Late header settles the city derby"},
                {"Dana Reyes", "Breaking | Flood warning issued for the river valley"},
                {"Trending", "News | Harbour bridge reopens after storm repairs"},
                {"Most liked", "Tech | Broadband upgrade reaches the valley"},
        };
        for (final String[] feed : feeds) {
            chooseFeed(activity, feed[0]);
            showsFirst(activity, feed[1]);
            assertEquals(feed[0], label.getText().toString());
            // Every switch to another feed adds exactly one interstitial, so the expected count
            // goes up by one per row.
            assertEquals(++interstitials, gaCount(INTERSTITIAL));
        }

        // The first back from a picked feed returns to the main feed, with its label and first
        // article, and the activity does not finish; the second back finishes it.
        activity.onBackPressed();
        showsFirst(activity, "Harbour bridge reopens after storm repairs");
        assertEquals("Top stories", label.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondFeedPickedBeforeTheFirstOnesPageWasAskedForReplacesIt() {
        SdkMainActivity activity = AppHarness.launch().get();
        chooseFeed(activity, "Sports");
        // The second tap arrives in the same frame, before the Sports loader was laid out.
        FeedSupport.findText(activity.findViewById(R.id.menu_recycler), "Dana Reyes").performClick();
        // The feed finally shown must be the one from the second tap, not Sports.
        showsFirst(activity, "Breaking | Flood warning issued for the river valley");
    }

    @Test
    public void aTapOnTheRenamedFirstRowPicksTheFirstFeed() {
        final List<Object> picked = new ArrayList<>();
        // Records what the menu tells its listener about a tapped row and refuses the change.
        MenuOpener.OnMenuClickedListener listener = (MenuOpener.OnMenuClickedListener) Proxy.newProxyInstance(
                MenuOpener.class.getClassLoader(), new Class<?>[]{MenuOpener.OnMenuClickedListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMenuClicked")) {
                        // args[0] is what the menu reports for the tapped row; the assertion
                        // expects the integer position 0, not a label.
                        picked.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // With the rename flag on, the first row's text need not be the feed's label, yet the tap
        // must still report index 0.
        menuRows(true, false, listener).getChildAt(0).findViewById(R.id.text_menu_item).performClick();
        assertEquals(Arrays.asList(0), picked);
    }

    @Test
    public void withTheSelectedLabelHiddenNoShownRowIsMarkedSelected() {
        RecyclerView rows = menuRows(false, true, null);
        // With hide_selected_menu_label on, the three feeds give two rows, and none of those rows
        // may carry the selected state.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertFalse(rows.getChildAt(i).findViewById(R.id.text_menu_item).isSelected());
        }
    }

    /** The laid-out rows of a menu over three feeds, built where the resources give those two menu flags. */
    private static RecyclerView menuRows(final boolean renameFirst, final boolean hideSelected, MenuOpener.OnMenuClickedListener listener) {
        Context app = RuntimeEnvironment.getApplication();
        // Built over the application's own assets, metrics and configuration; getBoolean answers
        // the two menu flags from the parameters and passes every other id to the real lookup.
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.change_first_menu_item_name ? renameFirst : id == R.bool.hide_selected_menu_label ? hideSelected : super.getBoolean(id);
            }
        };
        // Wraps the application in the app theme and hands out the overriding Resources, so any
        // resource lookup through these views' context sees the forced flags.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // The menu views that MenuOpener looks up (the feed layout's menu, less its picture and progress).
        FrameLayout menu = new FrameLayout(context);
        RecyclerView rows = new RecyclerView(context);
        TextView settings = new TextView(context), signIn = new TextView(context);
        rows.setId(R.id.menu_recycler);
        settings.setId(R.id.text_settings);
        signIn.setId(R.id.text_signin);
        menu.addView(rows);
        menu.addView(settings);
        menu.addView(signIn);
        // The opener is not kept; the test reads only the rows it fills. The labels are copied
        // into an ArrayList, which, unlike Arrays.asList, can be resized.
        new MenuOpener(menu, new View[0], menu, null, new ArrayList<>(Arrays.asList("Top stories", "Sports", "Trending")), false)
                .setOnMenuClickedListener(listener);
        // A fixed 320 by 480 measure and layout make the RecyclerView create its rows now; without
        // them it has no child rows to inspect.
        rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 320, 480);
        return rows;
    }

    private static void showsFirst(final SdkMainActivity activity, final String title) {
        settle(400);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // indexOf == 0 requires the title to be the first tile, so a title shown further
                // down does not count.
                return AppHarness.tileTitles(activity.getWindow().getDecorView()).indexOf(title) == 0;
            }
        });
    }
}
