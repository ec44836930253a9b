/*
 * Drives four React Native view managers. Each test creates a view, sets props, and feeds it
 * shadow-node styles the way the host's extra-update pass does. A shadow node is made with a tag
 * and one prop, and more props are set on it. onCollectExtraUpdates then fills a
 * UIViewOperationQueue, and the entry stored under the node's tag is passed to updateExtraData.
 * Results are read from private fields or from what the view draws on a canvas. The banner test
 * places the view in a tall scroll view and fires scroll-changed notifications by hand to check
 * how impressions are counted.
 */
package info.belvinex.peaksdk;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.ads.provider.FeedAdsProvider;
import info.belvinex.peaksdk.reactNative.componets.CountableTextManager;
import info.belvinex.peaksdk.reactNative.componets.SimpleHorizontalProgressView;
import info.belvinex.peaksdk.reactNative.componets.SimpleHorizontalProgressViewManager;
import info.belvinex.peaksdk.reactNative.componets.ads.dfp.PADFPBannerView;
import info.belvinex.peaksdk.reactNative.componets.ads.dfp.PADFPBannerViewManager;
import info.belvinex.peaksdk.reactNative.componets.widgets.ShimmerViewManager;
import info.belvinex.peaksdk.view.CountableTextView;
import info.belvinex.peaksdk.view.ShimmerView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import static info.belvinex.peaksdk.ReactHostSupport.dfpBannersReady;
import static info.belvinex.peaksdk.ReactHostSupport.field;
import static info.belvinex.peaksdk.ReactHostSupport.idle;
import static info.belvinex.peaksdk.ReactHostSupport.manager;
import static info.belvinex.peaksdk.ReactHostSupport.setShadowProp;
import static info.belvinex.peaksdk.ReactHostSupport.shadowNode;
import static info.belvinex.peaksdk.ReactHostSupport.themed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PACountableText, PAShimmerView, SimpleHorizontalProgressView and PARCTDFPBannerView as the React host drives them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetViewManagersTest {

    /** The host's extra-update pass: the node's extra data, as its view manager gets it. */
    private static Object extraData(ReactShadowNode node) {
        // A fresh queue for each call, so extraData holds only this node's entry, keyed by its
        // React tag.
        UIViewOperationQueue queue = new UIViewOperationQueue();
        node.onCollectExtraUpdates(queue);
        return queue.extraData.get(node.getReactTag());
    }

    @Test
    public void countableTextShowsItsTextAndTakesItsStyleFromItsShadowNode() {
        SdkMainActivity activity = AppHarness.launch().get();
        CountableTextManager manager = manager(activity, "PACountableText");
        CountableTextView text = manager.createView(themed(activity));
        manager.setText(text, "1204");
        assertEquals("1204", text.getText().toString());

        ReactShadowNode node = shadowNode(manager, 41, "color", 0xFF336699);
        setShadowProp(manager, node, "fontSize", 14f);
        setShadowProp(manager, node, "fontFamily", "OpenSans-Bold");
        // The colour, size and font family reach the view only through this extra data, not as
        // ordinary view props.
        manager.updateExtraData(text, extraData(node));

        assertEquals(0xFF336699, field(text, "mTextColor"));
        assertEquals(14f, ((Paint) field(text, "mPaint")).getTextSize(), 0f);
        // The font family is resolved to the asset fonts/<name>.ttf. assertSame requires the exact
        // Typeface instance that TypefaceUtils.load returns for that path.
        assertSame(TypefaceUtils.load(activity.getAssets(), "fonts/OpenSans-Bold.ttf"), ((Paint) field(text, "mPaint")).getTypeface());
    }

    @Test
    public void shimmerViewRunsOnCommandAndTakesItsColoursFromItsShadowNode() {
        SdkMainActivity activity = AppHarness.launch().get();
        ShimmerViewManager manager = manager(activity, "PAShimmerView");
        Map<String, Integer> commands = manager.getCommandsMap();
        ShimmerView shimmer = manager.createView(themed(activity));

        manager.receiveCommand(shimmer, commands.get("startShimmering"), null);
        // The animator is read after the start, while it is running.
        ValueAnimator sweep = (ValueAnimator) field(shimmer, "mValueAnimator");
        assertTrue(sweep.isRunning());
        manager.receiveCommand(shimmer, commands.get("stopShimmering"), null);
        assertFalse(sweep.isRunning());
        // Started again (a list item bound anew) while it runs: the one running gives way.
        manager.receiveCommand(shimmer, commands.get("startShimmering"), null);
        // The animator is read again after the restart. A second start while it runs must stop
        // this one.
        sweep = (ValueAnimator) field(shimmer, "mValueAnimator");
        manager.receiveCommand(shimmer, commands.get("startShimmering"), null);
        assertFalse(sweep.isRunning());

        ReactShadowNode node = shadowNode(manager, 42, "color", 0xFFFFCC00);
        setShadowProp(manager, node, "backgroundColor", 0xFF202020);
        manager.updateExtraData(shimmer, extraData(node));
        // Colours come from the shadow node's color and backgroundColor props.
        assertEquals(0xFFFFCC00, field(shimmer, "mShimmerColor"));
        assertEquals(0xFF202020, field(shimmer, "mShimmerBackgroundColor"));

        // JS removing a colour sends null: the node falls back to its white default.
        setShadowProp(manager, node, "color", null);
        setShadowProp(manager, node, "backgroundColor", null);
        manager.updateExtraData(shimmer, extraData(node));
        assertEquals(Color.WHITE, field(shimmer, "mShimmerColor"));
        assertEquals(Color.WHITE, field(shimmer, "mShimmerBackgroundColor"));
    }

    /** The bar drawn on a 200 px wide canvas: its right edge and colour. */
    private static List<Object> drawnBar(SimpleHorizontalProgressView bar) {
        // The bar is laid out 200 px wide and 4 px high, the same size as the canvas it draws on.
        bar.layout(0, 0, 200, 4);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 4, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        // Only the last rectangle drawn is checked, which is the filled part of the bar.
        ShadowCanvas.RectPaintHistoryEvent rect = shadowOf(canvas).getLastDrawnRect();
        return Arrays.<Object>asList(rect.right, rect.paint.getColor());
    }

    @Test
    public void progressViewFillsItsShareAndTakesItsColourFromItsShadowNode() {
        SdkMainActivity activity = AppHarness.launch().get();
        SimpleHorizontalProgressViewManager manager = manager(activity, "SimpleHorizontalProgressView");
        SimpleHorizontalProgressView bar = manager.createView(themed(activity));

        // 0.259 of 200 px would be 51.8, yet the filled edge lands at 50, a quarter of the width.
        // The default fill colour is white.
        manager.setProgress(bar, 0.259);
        assertEquals(Arrays.<Object>asList(50f, Color.WHITE), drawnBar(bar));
        manager.setColor(bar, 0xFFFF0000);
        assertEquals(Arrays.<Object>asList(50f, 0xFFFF0000), drawnBar(bar));

        // The shadow node's colour replaces the one set through setColor.
        manager.updateExtraData(bar, extraData(shadowNode(manager, 43, "color", 0xFF00AA00)));
        assertEquals(Arrays.<Object>asList(50f, 0xFF00AA00), drawnBar(bar));
    }

    /** What the window does on the frame after a scroll (Robolectric draws no frames): tell the tree's listeners. */
    private static void frameAfterScroll(View view) throws Exception {
        // dispatchOnScrollChanged is not public API, so reflection is used to call it and notify
        // the tree's scroll listeners.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(view.getViewTreeObserver());
    }

    @Test
    public void dfpBannerViewShowsTheNextAdAndCountsItsImpressionOnceInView() throws Exception {
        SdkMainActivity activity = AppHarness.launch().get();
        final FeedAdsProvider banners = dfpBannersReady(activity);
        PADFPBannerViewManager manager = manager(activity, "PARCTDFPBannerView");

        PADFPBannerView banner = manager.createView(themed(activity));

        // One ad is still available after the view is created, which shows the view took one of
        // the provider's ads.
        assertEquals(1, banners.getAvailableAdCount());
        PublisherAdView ad = (PublisherAdView) banner.getChildAt(0);
        assertEquals("inner_item_unit", ad.getAdUnitId());
        // Hits are cleared after the view is created, so only the impressions caused by scrolling
        // are counted.
        Tracker.getSentHits().clear();
        ScrollView article = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // A 3000 px spacer puts the 250 px banner below the fold. At scroll offset 2900 the banner
        // is in view.
        column.addView(new View(activity), new LinearLayout.LayoutParams(300, 3000));
        column.addView(banner, new LinearLayout.LayoutParams(300, 250));
        article.addView(column);
        activity.setContentView(article);
        idle();
        // The first notification comes while the banner is out of view, so nothing is counted yet.
        frameAfterScroll(article);
        article.scrollTo(0, 2900);
        frameAfterScroll(article);
        article.scrollTo(0, 0);
        frameAfterScroll(article);
        // Scrolling away and back a second time must not count a second impression.
        article.scrollTo(0, 2900);
        frameAfterScroll(article);
        List<Map<String, String>> impressions = FeedSupport.gaHits("&ea", "AdImpression");
        assertEquals(1, impressions.size());
        // The event label is "DFP - " followed by the ad unit id.
        assertEquals("DFP - inner_item_unit", impressions.get(0).get("&el"));

        // Dropping the view removes the ad from the banner.
        manager.onDropViewInstance(banner);
        assertEquals(0, banner.getChildCount());
    }
}
