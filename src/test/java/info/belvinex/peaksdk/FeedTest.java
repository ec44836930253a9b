/*
 * Drives the main activity the way a user and the React host would. The checks cover launch
 * (articles, injected ads, accent colour), a startup failure that retries on reconnect and on the
 * dialog's button, opening and closing articles, paging, and pull to refresh on the main feed and
 * on another feed. Several views and animations are also built on their own and checked by number:
 * the fragment transition helper, the line-slide animations through a recording Canvas,
 * PullToRefreshLayout handing a gesture back to its child, and SwitchableTextView. Base URL,
 * connectivity and dialogs are changed through PeakSdk, the ConnectivityManager shadow and
 * ShadowAlertDialog.
 */
package info.belvinex.peaksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.ads.adsimpl.BelviNexFacebookAd;
import info.belvinex.peaksdk.anim.PeakAnimation;
import info.belvinex.peaksdk.anim.transitions.FadeInAnimation;
import info.belvinex.peaksdk.anim.transitions.FadeOutAnimation;
import info.belvinex.peaksdk.anim.transitions.FragmentTransitionHelper;
import info.belvinex.peaksdk.anim.transitions.LinesTranslateInAnimation;
import info.belvinex.peaksdk.anim.transitions.LinesTranslateOutAnimation;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.wrappers.ItemWrapper;
import info.belvinex.peaksdk.logic.PeakSdk;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.reactNative.InnerItemBridge;
import info.belvinex.peaksdk.view.AnimatableFrameLayout;
import info.belvinex.peaksdk.view.CountableTextView;
import info.belvinex.peaksdk.view.PullToRefreshLayout;
import info.belvinex.peaksdk.view.SwitchableTextView;

import static info.belvinex.peaksdk.FeedTouchSupport.drag;
import static info.belvinex.peaksdk.FeedTouchSupport.feed;
import static info.belvinex.peaksdk.FeedTouchSupport.pageTo;
import static info.belvinex.peaksdk.FeedTouchSupport.press;
import static info.belvinex.peaksdk.FeedTouchSupport.recycler;
import static info.belvinex.peaksdk.FeedTouchSupport.release;
import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static info.belvinex.peaksdk.FeedTouchSupport.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed driven as a user and the React host would. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Title of article 101, the main feed's first tile.
     */
    private static final String FIRST = "Harbour bridge reopens after storm repairs";
    /**
     * House ad text, reached by paging and used as the page-boundary marker.
     */
    private static final String HOUSE_AD = "Get the weekend edition";

    @Test
    public void launchTintsWithTheServersAccentAndInjectsItsFeedAdsWithoutLosingArticles() {
        SdkMainActivity activity = FeedTouchSupport.launch();
        // A TreeSet sorts and removes duplicates, so the assertion checks which articles are
        // present wherever ads were put between them.
        TreeSet<Integer> ids = new TreeSet<>();
        List<String> adTexts = new ArrayList<>();
        for (ItemWrapper<?> item : feed(activity).getItems()) {
            if (item.getItemType() == ItemWrapper.ItemType.Article) {
                ids.add(((Article) item.getWrapped()).getId());
            } else if (item.getItemType() == ItemWrapper.ItemType.Ad) {
                // Unwrapped twice, to the BelviNexFacebookAd and then its wrapped ad, whose
                // subtitle must end with the native placement name.
                adTexts.add(((BelviNexFacebookAd) item.getWrapped()).getWrappedAd().getAdSubtitle());
            }
        }
        assertEquals("[101, 102, 103, 104, 105, 106, 107]", ids.toString());
        assertFalse(adTexts.isEmpty());
        assertTrue(adTexts.get(0), adTexts.get(0).endsWith("of feed_native_unit"));
        // The underline's background must be the accent colour taken from the server.
        assertEquals(0xFFE53935, ((ColorDrawable) activity.findViewById(R.id.text_feed_type_underline).getBackground()).getColor());
        assertEquals(FIRST, AppHarness.tileTitles(activity.getWindow().getDecorView()).get(0));
        assertEquals("Top stories", ((TextView) activity.findViewById(R.id.text_feed_type)).getText().toString());
        // The splash's React application ended with its view.
        assertTrue(activity.mReactInstanceManager.getAttachedRootViews().isEmpty());
    }

    /** The app built without a raw "config" resource, which leaves the project configuration null. */
    public static class NoRawConfigActivity extends SdkMainActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Cleared after super.onCreate, so only code that reads the field later sees null;
            // whatever super.onCreate read earlier is unaffected.
            mProjectConfiguration = null;
        }
    }

    @Test
    public void withoutARawConfigTheServersAccentStillTintsAndTheFeedShows() {
        // The server is started directly because this test builds its own activity instead of
        // calling launch.
        AppHarness.server();
        Activity activity = Robolectric.buildActivity(NoRawConfigActivity.class).setup().get();
        // Waiting for FIRST to appear shows that the feed loaded without the raw configuration.
        AppHarness.idleUntil(() -> AppHarness.tileTitles(activity.getWindow().getDecorView()).contains(FIRST));
        assertEquals(0xFFE53935, ((ColorDrawable) activity.findViewById(R.id.text_feed_type_underline).getBackground()).getColor());
    }

    @Test
    public void initFailureShowsItsCodeRetriesOnReconnectAndOnRetryThenShowsTheFeed() throws Exception {
        AppHarness.server();
        int deadPort;
        // Port 0 asks the system for a free port; closing the socket at once leaves a port nobody
        // listens on, so requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        PeakSdk.setBaseUrl("http://localhost:" + deadPort + "/api/");
        final Activity activity = Robolectric.buildActivity(SdkMainActivity.class).setup().get();
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Compared against the app's own init_error format with code "10000", so only the inserted
        // code is under test.
        assertEquals(activity.getString(R.string.init_error, "10000"), shadowOf(first).getMessage().toString());

        final long failedAt = System.currentTimeMillis();
        setConnected(false);
        // Going offline must show the offline banner.
        assertTrue(offlineBannerShown(activity));
        // A reconnect more than two seconds after the last attempt asks again (and fails again).
        AppHarness.idleUntil(() -> System.currentTimeMillis() - failedAt > 2100);
        // Per the comment above, the earlier wait keeps this reconnect more than two seconds after
        // the failed attempt, so it triggers a new request.
        setConnected(true);
        assertFalse(offlineBannerShown(activity));
        // A different dialog object means the reconnect retried and failed again on the dead port.
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);

        // Points the SDK back at the srv_prod URL before the dialog's positive button retries, and
        // the feed must then load.
        PeakSdk.setBaseUrl(activity.getString(R.string.srv_prod));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> AppHarness.tileTitles(activity.getWindow().getDecorView()).contains(FIRST));
    }

    @Test
    public void tappingATileOpensItsArticleInReactAndTappingTheHouseAdOpensTheBrowser() {
        Activity activity = FeedTouchSupport.launch();
        pageTo(activity, HOUSE_AD);
        tapTile(activity, HOUSE_AD);
        // The house ad opens an ACTION_VIEW intent for its URL on the local server and adds
        // nothing to item_container.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:" + AppHarness.PORT + "/images/ad.png", browser.getDataString());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.item_container)).getChildCount());

        // Drags back up at most ten times, stopping as soon as the list can no longer scroll up.
        for (int i = 0; i < 10 && recycler(activity).canScrollVertically(-1); i++) {
            drag(activity, 150, 400, 150);
        }
        tapTile(activity, FIRST);
        ReactRootView root = activity.findViewById(R.id.react_root_view);
        assertEquals("BelviNexEBaumInnerItem", root.getJSModuleName());
        Bundle props = root.getLaunchOptions();
        // The article arrives as JSON text, so containment is checked on the string, and the
        // message prints that text on failure.
        assertTrue(props.getString("article"), props.getString("article").contains("\"articleId\":101"));
        assertTrue(props.getString("article"), props.getString("article").contains(FIRST));
        // serverConfig is a nested Bundle inside the launch options.
        assertEquals("99", props.getBundle("serverConfig").getString("newsflashCategoryId"));
    }

    @Test
    public void anArticleClosesWhenJsAnswersBackOrTheOverScrollDragPassesTheCutoff() {
        SdkMainActivity activity = FeedTouchSupport.launch();
        InnerItemBridge bridge = activity.mReactInstanceManager.getCurrentReactContext().getNativeModule(InnerItemBridge.class);
        ViewGroup items = activity.findViewById(R.id.item_container);

        tapTile(activity, FIRST);
        settle(1000);
        assertEquals(1, items.getChildCount());
        activity.onBackPressed();
        settle(1000);
        // Back goes to JS, which decides; the article stays until JS answers.
        List<DeviceEventManagerModule.Emitted> emitted = activity.mReactInstanceManager.getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emitted;
        // Back is sent to JS as hardwareBackPress, the last entry in the emitted list.
        assertEquals("hardwareBackPress", emitted.get(emitted.size() - 1).eventName);
        assertEquals(1, items.getChildCount());
        // Plays JS's answer; only now does the article close.
        bridge.backPressed();
        settle(1000);
        assertEquals(0, items.getChildCount());

        tapTile(activity, FIRST);
        settle(1000);
        int width = items.getWidth();
        // 30% of the width keeps the article open and 50% closes it, so the cutoff lies between;
        // for a 320 px container, between 96 and 160 px.
        bridge.onInnerItemOverScroll(width * 0.3f);
        bridge.onInnerItemOverScrollEnded();
        settle(1000);
        assertEquals(1, items.getChildCount());
        bridge.onInnerItemOverScroll(width * 0.5f);
        bridge.onInnerItemOverScrollEnded();
        settle(1000);
        assertEquals(0, items.getChildCount());
        // The closed article is still listed in the feed, and its tile must be among the list's
        // titles.
        assertTrue(AppHarness.tileTitles(recycler(activity)).contains(FIRST));
        // The closed articles' React applications ended with their views.
        assertTrue(activity.mReactInstanceManager.getAttachedRootViews().isEmpty());
    }

    @Test
    public void pagingDownFetchesTheNextPageAtTheLoaderAndTheHeaderFollowsTheEdition() {
        Activity activity = FeedTouchSupport.launch();
        CountableTextView edition = activity.findViewById(R.id.text_edition_identifier);
        // Edition 0 at launch, before any paging.
        assertEquals("0", edition.getText());
        pageTo(activity, HOUSE_AD);
        settle(500);
        // The house ad is the first page of the next virtual edition (three pages to an edition).
        assertEquals("1", edition.getText());
        // Paging past the house ad must reach a tile that exists only once the next page has been
        // fetched.
        pageTo(activity, "Town hall clock chimes again");
        assertTrue(FeedTouchSupport.shownRow(activity, "Town hall clock chimes again") != null);
    }

    @Test
    public void pullingTheMainFeedShowsTheCountdownAndPullingAnotherFeedRefreshesIt() {
        final Activity activity = FeedTouchSupport.launch();
        View countdown = activity.findViewById(R.id.countdown);
        // press returns the down time, which release needs to finish the same gesture.
        long down = press(activity, 160, 100, 160, 300);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Mid-pull the countdown is visible and part-scaled, strictly between 0 and 1.
        assertTrue(countdown.getScaleX() > 0 && countdown.getScaleX() < 1);
        settle(1100);
        // The server's TimeOfNextEdition is 06:00 UTC.
        long shown = clockSeconds(activity);
        long expected = secondsToNextSixUtc();
        // Allows two minutes of slack: a shown 03:00:00 (10800 s) against an expected 10770 s
        // differs by 30 and passes.
        assertTrue(shown + " vs " + expected, Math.abs(shown - expected) < 120);
        release(activity, down, 160, 160, 300);

        activity.findViewById(R.id.image_menu).performClick();
        settle(1000);
        menuEntry(activity, "Sports").performClick();
        settle(1000);
        // Waits until the Sports feed is active and its first item is an article rather than
        // another item type.
        AppHarness.idleUntil(() -> AppHarness.tileTitles(recycler(activity)).size() > 0 && !feed(activity).isMainFeed()
                && feed(activity).getItems().get(0).getItemType() == ItemWrapper.ItemType.Article);
        settle(1000);
        final Object before = feed(activity).getItems().get(0);
        down = press(activity, 160, 100, 350, 300);
        // On a non-main feed the pull shows the arc progress, and releasing it refreshes the feed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdown_arc_progress).getVisibility());
        release(activity, down, 160, 350, 300);
        // Identity test, so a refresh must put in a new first item object even if it wraps the
        // same article.
        AppHarness.idleUntil(() -> feed(activity).getItems().get(0) != before);
        // The refreshed first article must have category id 2.
        assertEquals(2, ((Article) feed(activity).getItems().get(0).getWrapped()).getCategoryId());
    }

    @Test
    public void aTransitionCalledAgainMidwayTakesOverTheRunningOne() {
        AnimatableFrameLayout out = new AnimatableFrameLayout(RuntimeEnvironment.getApplication());
        AnimatableFrameLayout in = new AnimatableFrameLayout(RuntimeEnvironment.getApplication());
        // The first call starts at 0 ms and the second at 400 ms. At 900 ms the helper is still in
        // transition and out is still visible; by 1900 ms it has finished.
        FragmentTransitionHelper.transition(new FadeOutAnimation(), new FadeInAnimation(), out, in, null);
        settle(400);
        FragmentTransitionHelper.transition(new FadeOutAnimation(), new FadeInAnimation(), out, in, null);
        // The first one's 800 ms are over; the second runs on from where the first was.
        settle(500);
        assertTrue(FragmentTransitionHelper.isInTransition());
        assertTrue(out.isVisible());
        settle(1000);
        assertFalse(FragmentTransitionHelper.isInTransition());
        // After the takeover run ends, the outgoing layout is hidden.
        assertFalse(out.isVisible());
    }

    /** The horizontal offset each of four parts of a 100 px wide layout is drawn at. */
    private static List<Float> partOffsets(PeakAnimation animation, float step) {
        final List<Float> offsets = new ArrayList<>();
        // Each save opens a slot at 0 and the following translate overwrites it with dx, so a part
        // drawn without translating stays at 0; translate does not call super, so the canvas
        // itself is never moved.
        Canvas canvas = new Canvas() {
            @Override
            public int save() {
                offsets.add(0f);
                return super.save();
            }

            @Override
            public void translate(float dx, float dy) {
                offsets.set(offsets.size() - 1, dx);
            }
        };
        animation.setParts(4);
        // Drawn at one step on a 100 by 100 area, so offsets are pixels of a 100 px width.
        animation.animate(new AnimatableFrameLayout(RuntimeEnvironment.getApplication()), step, canvas, 100, 100);
        return offsets;
    }

    /**
     * With four parts: at in step 0.375 the first part has arrived, the second is halfway and the
     * last two wait at 100; at out step 0.625 the first two are still in place, the third is
     * halfway and the fourth has gone to -100.
     */
    @Test
    public void linesSlideInFromTheRightAndOutToTheLeftOnePartAfterAnother() {
        // Parts not yet moved wait off screen to come in, and in place to go out; moved parts stay where they went.
        assertEquals(Arrays.asList(0f, 50f, 100f, 100f), partOffsets(new LinesTranslateInAnimation(), 0.375f));
        assertEquals(Arrays.asList(0f, 0f, -50f, -100f), partOffsets(new LinesTranslateOutAnimation(), 0.625f));
    }

    @Test
    public void aPullDraggedBackAboveItsStartHandsTheChildTheGestureToItsEnd() {
        PullToRefreshLayout pull = new PullToRefreshLayout(RuntimeEnvironment.getApplication());
        final List<Integer> seen = new ArrayList<>();
        View child = new View(pull.getContext());
        // Records only each event's action; ArrayList.add returns true, so the child claims every
        // event it gets.
        child.setOnTouchListener((v, e) -> seen.add(e.getActionMasked()));
        pull.addView(child);
        pull.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 300, 900);
        // A child that cannot scroll: down, pull, drag back above the start, lift.
        long t = SystemClock.uptimeMillis();
        // Pairs of action and y: down at 100, pulled to 200 and 220, back to 90 above the start,
        // then lifted.
        int[][] gesture = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 220},
                {MotionEvent.ACTION_MOVE, 90}, {MotionEvent.ACTION_UP, 90}};
        for (int[] e : gesture) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 150, e[1], 0));
        }
        // The child gets the down, loses it to a cancel when the pull takes over, then gets a
        // fresh down once the finger is back above the start and keeps the rest of the gesture
        // through to the up.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), seen);
    }

    @Test
    public void theSwitchingEditionLabelTakesANewStyleAndKeepsItsText() {
        SwitchableTextView label = new SwitchableTextView(RuntimeEnvironment.getApplication(), null);
        label.setTypefaceAndTextAppearance(null, -1);
        label.setText("3");
        // The style changes after the text is set, to check that the text carries over to
        // whichever view is now current.
        label.setTypefaceAndTextAppearance(Typeface.DEFAULT_BOLD, -1);
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) label.getCurrentView()).getTypeface());
        assertEquals("3", ((TextView) label.getCurrentView()).getText().toString());
    }

    private static long clockSeconds(Activity activity) {
        String[] clock = ((TextView) activity.findViewById(R.id.text_clock)).getText().toString().split(":");
        // H:M:S to seconds, so 02:15:30 gives 2*3600 + 15*60 + 30 = 8130.
        return Long.parseLong(clock[0]) * 3600 + Long.parseLong(clock[1]) * 60 + Long.parseLong(clock[2]);
    }

    private static long secondsToNextSixUtc() {
        Calendar six = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        six.set(Calendar.HOUR_OF_DAY, 6);
        six.set(Calendar.MINUTE, 0);
        six.set(Calendar.SECOND, 0);
        // If 06:00 UTC today is now or past, the target moves to tomorrow, so the result is never
        // negative and at most one day.
        if (six.getTimeInMillis() <= System.currentTimeMillis()) {
            six.add(Calendar.DAY_OF_MONTH, 1);
        }
        return (six.getTimeInMillis() - System.currentTimeMillis()) / 1000;
    }

    private static View menuEntry(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.menu_recycler).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Throws when no row has the label, because get(0) on an empty list fails.
        return found.get(0);
    }

    private static void setConnected(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected installs a connected Wi-Fi NetworkInfo on the shadow, and disconnected
        // installs none.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast tells registered receivers to look at the connectivity again, and the
        // settle lets them run.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(100);
    }

    private static boolean offlineBannerShown(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // Any view under the main layout showing the offline_message text counts as the banner.
        activity.findViewById(R.id.mainactivity).findViewsWithText(found, activity.getString(R.string.offline_message), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
