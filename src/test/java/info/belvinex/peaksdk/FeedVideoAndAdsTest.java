/*
 * Robolectric tests of the feed's native ads, inline video and DFP banners, and of the ad
 * providers and React host behind them. The first test pages through the feed with FeedSupport,
 * taps the first native ad it sees and stops at the video tile. It then checks the GA hits counted
 * by gaCount and the banner count that InnerItemBannerProviderJS reports to JS. Other tests build
 * FeedAdsProvider and DFPAdsProvider directly and drive their polling with ReactHostSupport.idle.
 * One test watches Fresco's bitmap cache as a plain ImageView is attached and detached.
 */
package info.belvinex.peaksdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.ads.jsbridge.InnerItemBannerProviderJS;
import info.belvinex.peaksdk.ads.provider.AbstractAdsProvider;
import info.belvinex.peaksdk.ads.provider.DFPAdsProvider;
import info.belvinex.peaksdk.ads.provider.FeedAdsProvider;
import info.belvinex.peaksdk.fragments.viewholders.ArticleHolder;
import info.belvinex.peaksdk.fragments.viewholders.FacebookAdHolder;
import info.belvinex.peaksdk.fragments.wrappers.ItemWrapper;
import info.belvinex.peaksdk.fragments.wrappers.WrappedListAdapter;
import info.belvinex.peaksdk.logic.ImageBoss;

import static info.belvinex.peaksdk.FeedSupport.feedList;
import static info.belvinex.peaksdk.FeedSupport.gaCount;
import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The feed's inline video, native ads and DFP banners, and pausing with the activity. */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoAndAdsTest {
    /**
     * Matched with equals, so the tile's whole title must be exactly this text.
     */
    private static final String VIDEO_TITLE = "Watch: the night market comes alive";

    @Before
    public void clearHits() {
        // The sent hits are reached statically and would carry over between tests, so each test
        // starts from an empty list.
        Tracker.getSentHits().clear();
    }

    @Test
    public void downTheFeedANativeAdReportsItsClickAndTheVideoTileKeepsItsThumbnailOverItsPlayer() {
        final SdkMainActivity activity = AppHarness.launch().get();
        ArticleHolder video = null;
        // Searches at most 12 pages, and the loop ends as soon as the video holder is found.
        for (int page = 0; page < 12 && video == null; page++) {
            RecyclerView list = feedList(activity);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
                int middle = (row.getTop() + row.getBottom()) / 2;
                // A row counts as shown when its midpoint lies below the header and above the
                // list's bottom. With a 120 high header and an 800 high list, a row spanning 700
                // to 900 (middle 800) does not count.
                boolean shown = middle > activity.findViewById(R.id.header).getHeight() && middle < list.getHeight();
                // The gaCount check lets only the first shown native ad be tapped; later ads on
                // any page fall through, so the click count stays at one.
                if (shown && holder instanceof FacebookAdHolder && gaCount("AdClicked:FBA - feed_native_unit") == 0) {
                    assertTrue(((FacebookAdHolder) holder).title.getText().toString().startsWith("Sponsored "));
                    FeedSupport.tapRow(activity, row);
                    assertEquals(1, gaCount("AdClicked:FBA - feed_native_unit"));
                } else if (shown && holder instanceof ArticleHolder
                        && VIDEO_TITLE.equals(((ArticleHolder) holder).textViewTitle.getText().toString())) {
                    video = (ArticleHolder) holder;
                }
            }
            if (video == null) {
                FeedSupport.swipeToNextPage(activity);
                // After each swipe, waits until no loader row overlaps the list, so the next pass
                // reads the new page's rows.
                AppHarness.idleUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return !loaderShown(activity);
                    }
                });
            }
        }
        assertNotNull(video);
        assertEquals(1, gaCount("AdClicked:FBA - feed_native_unit"));
        // Impressions are bounded only from below, since their number depends on how many ad rows
        // came on screen while paging.
        assertTrue(gaCount("AdImpression:FBA - feed_native_unit") >= 1);
        settle(500);
        // After half a second of settling, the thumbnail is still visible while a TextureView
        // already sits in the player container, so both exist at once.
        assertEquals(View.VISIBLE, video.imageView.getVisibility());
        assertTrue(video.playerContainer.getChildAt(0) instanceof TextureView);

        // The one-element array lets the anonymous Promise hand its answer back. The assertion
        // right after the call needs resolve to have run during getAvailableAdCount, or the value
        // stays -1.
        final int[] banners = {-1};
        activity.mReactInstanceManager.getCurrentReactContext().getNativeModule(InnerItemBannerProviderJS.class)
                .getAvailableAdCount(new Promise() {
                    @Override
                    public void resolve(Object value) {
                        banners[0] = ((ReadableMap) value).getInt("adCount");
                    }
                });
        assertEquals(2, banners[0]);
    }

    @Test
    public void inTripletsModeANativeAdRowIsAThirdHighAdRow() {
        SdkMainActivity activity = AppHarness.launch().get();
        RecyclerView list = feedList(activity);
        List<ItemWrapper<?>> items = FeedTouchSupport.feed(activity).getItems();
        int ad = 0;
        // Finds the first Ad item; items.get throws IndexOutOfBoundsException if the loaded items
        // hold none.
        while (items.get(ad).getItemType() != ItemWrapper.ItemType.Ad) {
            ad++;
        }
        ((WrappedListAdapter) list.getAdapter()).setTripletsMode(true);
        list.scrollToPosition(ad);
        settle(500);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(ad);
        assertTrue(holder instanceof FacebookAdHolder);
        // Uses integer division, so an 800 high list expects a 266 high row.
        assertEquals(list.getHeight() / 3, holder.itemView.getHeight());
    }

    @Test
    public void pausingAndResumingTheActivityPausesAndResumesReactAndTellsJs() {
        ActivityController<SdkMainActivity> controller = AppHarness.launch();
        ReactInstanceManager react = controller.get().mReactInstanceManager;
        // The list is captured once, and its last element after each lifecycle step is the most
        // recent event sent to JS.
        List<DeviceEventManagerModule.Emitted> emitted = react.getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emitted;

        controller.pause();
        // The pause is checked after settling so its posted work runs. The resume is checked with
        // no settling, so its effects must happen inside controller.resume().
        settle(200);
        assertEquals(LifecycleState.BEFORE_RESUME, react.getLifecycleState());
        assertEquals("appFocus=false", emitted.get(emitted.size() - 1).toString());

        controller.resume();
        assertEquals(LifecycleState.RESUMED, react.getLifecycleState());
        assertEquals("appFocus=true", emitted.get(emitted.size() - 1).toString());
    }

    @Test
    public void aBatchWaitsForEveryProviderEvenWhenOneReportsPerAd() {
        Context app = RuntimeEnvironment.getApplication();
        FeedAdsProvider feed = new FeedAdsProvider(app);
        // This bare FeedAdsProvider has no children of its own and reports only when the test
        // calls onAdsArrived for it.
        FeedAdsProvider slow = new FeedAdsProvider(app);
        feed.addProvider(new DFPAdsProvider(app, "banner_unit", 2));
        feed.addProvider(slow);
        final List<Exception> told = new ArrayList<>();
        feed.setOnAdsArrivedListener(new AbstractAdsProvider.OnAdsArrivedListener() {
            @Override
            public void onAdsArrived(AbstractAdsProvider provider, Exception e) {
                told.add(e);
            }
        });

        feed.pollMore();
        ReactHostSupport.idle();
        // After idling, the DFP child's two ads count toward the parent's total. The listener
        // still has not been told, because slow has not reported.
        assertEquals(2, feed.getAvailableAdCount());
        assertTrue(told.isEmpty());
        // Reporting slow with no error completes the batch, and the listener fires exactly once
        // with a null exception.
        feed.onAdsArrived(slow, null);
        assertEquals(Arrays.asList((Exception) null), told);
    }

    @Test
    public void aDfpProviderDestroyedWhileLoadingLoadsNoMore() {
        DFPAdsProvider dfp = new DFPAdsProvider(RuntimeEnvironment.getApplication(), "banner_unit", 2);
        dfp.pollMore();
        // Destroys the provider right after pollMore, before idle lets the load proceed, so it
        // ends with no ads.
        dfp.onDestroy();
        ReactHostSupport.idle();
        assertEquals(0, dfp.getAvailableAdCount());
    }

    private static Bitmap shown(ImageView view) {
        // The cast requires the view's drawable to be a BitmapDrawable; the result is that
        // drawable's bitmap.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A plain ImageView, as an ad's logo: the bitmap it shows stays in use until it leaves the window, then nothing holds it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowNativeMemoryChunk.class)
    public void aPlainImageViewHoldsItsBitmapUntilDetached() {
        AppHarness.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView logo = new ImageView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(logo);
        activity.setContentView(frame);
        // Reads how many cached bitmaps clients currently hold, before and after the logo is
        // detached.
        CountingMemoryCache<?, ?> bitmaps = ImagePipelineFactory.getInstance().getBitmapCountingMemoryCache();

        // The query string gives this URL its own cache key, apart from other requests for the
        // same image path.
        ImageBoss.setImage("http://localhost:" + AppHarness.PORT + "/images/amber.png?logo=1", logo);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(logo) != null;
            }
        });
        // While the logo is attached, exactly one bitmap is in use. No idling happens between
        // removeView and the checks, so dropping the bitmap and releasing it both happen during
        // the removal.
        assertEquals(1, bitmaps.getInUseCount());
        frame.removeView(logo);
        assertNull(shown(logo));
        assertEquals(0, bitmaps.getInUseCount());
    }

    private static boolean loaderShown(SdkMainActivity activity) {
        RecyclerView list = feedList(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getChildAdapterPosition(row);
            // Unlike FeedTouchSupport's loaderShown, only rows overlapping the list's bounds count
            // here, and the item comes from itemAtPosition instead of indexing getItems.
            if (row.getBottom() > 0 && row.getTop() < list.getHeight() && position >= 0
                    && FeedTouchSupport.feed(activity).itemAtPosition(position).getItemType() == ItemWrapper.ItemType.LoadingScreen) {
                return true;
            }
        }
        return false;
    }
}
