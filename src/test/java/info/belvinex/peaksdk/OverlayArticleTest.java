/*
 * Opens articles in the overlay container in two ways: through the bridge's openOverlayArticle,
 * and through push intents handed to the running activity with newIntent. Each open is checked
 * through the launch options of the React root found in the overlay, plus its final translation
 * and alpha. Overlays stack, so back first shows the one that was replaced and then empties the
 * container. A push whose cid is empty opens nothing.
 */
package info.belvinex.peaksdk;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;

import static info.belvinex.peaksdk.ServiceSupport.reactRoot;
import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An article opened by id in the overlay, from JS and from a push's "cid". */
@RunWith(RobolectricTestRunner.class)
public class OverlayArticleTest {
    @Test
    public void jsAndPushOpenArticlesByIdInTheOverlayOnScreen() {
        ActivityController<SdkMainActivity> controller = AppHarness.launch();
        SdkMainActivity activity = controller.get();
        // The overlay shows as children of this container, so a child count of 0 means no article
        // is open.
        ViewGroup overlay = activity.findViewById(R.id.overlay_container);

        FeedSupport.bridge(activity).openOverlayArticle("104");
        settle(1000);
        // reactRoot finds the root of the React app with that name inside the container; its
        // launch options carry the article id and the overlay flag.
        assertEquals("104", reactRoot(overlay, "BelviNexEBaumInnerItem").getLaunchOptions().getString("articleId"));
        assertTrue(reactRoot(overlay, "BelviNexEBaumInnerItem").getLaunchOptions().getBoolean("overlay"));
        assertOnScreen(overlay);
        // Back closes the only overlay; after the settle the container is empty again.
        activity.onBackPressed();
        settle(1000);
        assertEquals(0, overlay.getChildCount());

        // A push without an article id opens nothing.
        controller.newIntent(push(activity, ""));
        // Push opens get 3500 to settle, against 1000 for bridge opens, before the container is
        // checked.
        settle(3500);
        assertEquals(0, overlay.getChildCount());

        controller.newIntent(push(activity, "105"));
        settle(3500);
        assertEquals("105", reactRoot(overlay, "BelviNexEBaumInnerItem").getLaunchOptions().getString("articleId"));
        assertOnScreen(overlay);
    }

    @Test
    public void backFromAReplacedOverlayShowsTheFirstOneThenClosesIt() {
        SdkMainActivity activity = AppHarness.launch().get();
        ViewGroup overlay = activity.findViewById(R.id.overlay_container);
        FeedSupport.bridge(activity).openOverlayArticle("104");
        settle(1000);
        // Opening 105 while 104 is shown replaces it on screen but keeps 104 underneath, as the
        // back steps below show.
        FeedSupport.bridge(activity).openOverlayArticle("105");
        settle(1000);
        assertEquals("105", reactRoot(overlay, "BelviNexEBaumInnerItem").getLaunchOptions().getString("articleId"));

        activity.onBackPressed();
        settle(1000);
        assertEquals("104", reactRoot(overlay, "BelviNexEBaumInnerItem").getLaunchOptions().getString("articleId"));
        assertOnScreen(overlay);
        activity.onBackPressed();
        settle(1000);
        assertEquals(0, overlay.getChildCount());

        // Once back has emptied the stack, a new open still works and shows fully on screen.
        FeedSupport.bridge(activity).openOverlayArticle("106");
        settle(1000);
        assertEquals("106", reactRoot(overlay, "BelviNexEBaumInnerItem").getLaunchOptions().getString("articleId"));
        assertOnScreen(overlay);
    }

    private static void assertOnScreen(View overlay) {
        // Both values must match exactly (delta 0), so any slide or fade still running fails the
        // check.
        assertEquals(0f, overlay.getTranslationX(), 0f);
        assertEquals(1f, overlay.getAlpha(), 0f);
    }

    private static Intent push(SdkMainActivity activity, String cid) {
        // The push extra marks the intent as a push and cid carries the article id; an empty cid
        // must not open an overlay.
        return new Intent(activity, SdkMainActivity.class)
                .putExtra("com.belvinex.peaksdk.android.push", true)
                .putExtra("cid", cid);
    }
}
