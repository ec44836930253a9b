/*
 * Checks state that the main activity has to keep. An article opened from the feed is updated from
 * JS through the InnerItemBridge. JS may open the dev-options dialog only in a debuggable build.
 * An overlay article and the feed must survive the activity being recreated. The stored title is
 * read from the feed model through FeedTouchSupport, not from the rendered tile.
 */
package info.belvinex.peaksdk;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.model.Article;
import info.belvinex.peaksdk.util.ArticleHelper;

import static info.belvinex.peaksdk.FeedSupport.bridge;
import static info.belvinex.peaksdk.ServiceSupport.reactRoot;
import static info.belvinex.peaksdk.FeedTouchSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Article updates from JS, the dev menu, state across recreation. */
@RunWith(RobolectricTestRunner.class)
public class FeedStateTest {
    private static final String TITLE = "Harbour bridge reopens after storm repairs";

    @Test
    public void anArticleUpdatedFromJsChangesItsFeedItem() {
        SdkMainActivity activity = AppHarness.launch().get();
        RecyclerView list = FeedSupport.feedList(activity);
        FeedSupport.tapRow(activity, list.getChildAt(0));
        settle(600);
        // The article reaches the React root as JSON text in the "article" launch option; it is
        // kept to build the update payload below.
        String shown = reactRoot(activity.findViewById(R.id.item_container), "BelviNexEBaumInnerItem").getLaunchOptions().getString("article");
        assertTrue(shown.contains(TITLE));

        // JSON that reads as nothing leaves the item as it was.
        bridge(activity).updateArticle(101, "null");
        settle(50);
        // 101 is the first article's id; the literal JSON null sent for it must leave the stored
        // title unchanged.
        assertEquals(TITLE, firstTitle(activity));

        // Sends the same JSON with only the title replaced, so every other field stays as the app
        // produced it.
        bridge(activity).updateArticle(101, shown.replace(TITLE, "Harbour bridge fully reopened"));
        settle(50);
        assertEquals("Harbour bridge fully reopened", firstTitle(activity));
    }

    @Test
    public void jsOpensTheDevMenuOnlyInADebuggableBuild() {
        SdkMainActivity release = AppHarness.launch().get();
        bridge(release).openDevMenu();
        settle(50);
        // No dialog of any kind is expected from the default build.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Set before the second launch, so only that activity runs as a debuggable build.
        ServiceSupport.useDebuggableBuild();
        SdkMainActivity debug = AppHarness.launch().get();
        bridge(debug).openDevMenu();
        settle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("React Native dev options", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void anOverlayArticleAndTheFeedOutliveRecreation() {
        ActivityController<SdkMainActivity> controller = AppHarness.launch();
        bridge(controller.get()).openOverlayArticle("104");
        settle(1000);

        // recreate destroys and rebuilds the activity on the same controller. The overlay root
        // must be back at once, while the feed is waited for until the splash is gone.
        controller.recreate();
        final SdkMainActivity recreated = controller.get();
        assertEquals("104", reactRoot(recreated.findViewById(R.id.overlay_container), "BelviNexEBaumInnerItem").getLaunchOptions().getString("articleId"));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !recreated.isShowingSplash();
            }
        });
        assertEquals(TITLE, AppHarness.tileTitles(recreated.findViewById(R.id.container)).get(0));
    }

    private static String firstTitle(SdkMainActivity activity) {
        // Reads the title attribute from the model item at position 0, which is the value the
        // bridge update must change.
        return ArticleHelper.getAttributeValue((Article) FeedTouchSupport.feed(activity).itemAtPosition(0).getWrapped(), "Article_TitleText");
    }
}
