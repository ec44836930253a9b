/*
 * Calls the InnerItemBridge native module held by the launched activity's React context, the same
 * object JS reaches. Each answer is checked through ReactHostSupport's Answers callback, whose
 * last() is the most recent value passed back. The tests cover date formatting in four forms, the
 * exported login method, image prefetch into Fresco's disk cache, opening non-http links through
 * an ACTION_VIEW intent, and the GA hits the tracking calls produce. idle() is called before
 * checking results the bridge produces later.
 */
package info.belvinex.peaksdk;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.format.DateUtils;

import com.facebook.datasource.DataSource;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.logic.SessionManager;
import info.belvinex.peaksdk.reactNative.InnerItemBridge;

import static info.belvinex.peaksdk.ReactHostSupport.Answers;
import static info.belvinex.peaksdk.ReactHostSupport.idle;
import static info.belvinex.peaksdk.ReactHostSupport.react;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen's JS calls into InnerItemBridge, on the module the launched activity registered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeMemoryChunk.class)
public class InnerItemBridgeTest {

    private static InnerItemBridge bridge(SdkMainActivity activity) {
        // Fetches the module from the activity's current React context, so calls reach the
        // registered instance.
        return react(activity).getNativeModule(InnerItemBridge.class);
    }

    private static String local(String pattern, long time) {
        // Formats in the JVM's default time zone, the zone the bridge's output is expected in, so
        // expectations follow whichever zone the tests run under.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static long utc(String date) throws Exception {
        // Parses a millisecond timestamp as UTC. Expected strings are built by formatting this
        // instant with local().
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date).getTime();
    }

    @Test
    public void datesAreFormattedInEachFormAndUnparsableOnesShowNow() throws Exception {
        InnerItemBridge bridge = bridge(AppHarness.launch().get());
        Answers answers = new Answers();
        SimpleDateFormat plain = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        plain.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The extra 20 seconds keep the gap at five whole minutes if a few seconds pass before the
        // call, so 5:20 elapsed still reads as 5 minutes. The value is written without an offset
        // and in UTC.
        String fiveMinutesAgo = plain.format(new Date(System.currentTimeMillis() - 5 * DateUtils.MINUTE_IN_MILLIS - 20000));

        // With the second argument true the absolute form is used, and the third picks Updated
        // over Posted. Both the bare and the offset-with-millis inputs parse.
        bridge.getFormattedDateTime("2015-03-02T12:00:00", true, false, answers);
        assertEquals("Posted Mar 2, 2015", answers.last());
        bridge.getFormattedDateTime("2015-03-02T12:00:00.000+0000", true, true, answers);
        assertEquals("Updated Mar 2, 2015", answers.last());
        bridge.getFormattedDateTime(fiveMinutesAgo, false, false, answers);
        assertEquals("5 minutes ago", answers.last());
        // An unparsable string falls back to the current time, so the relative form reads 0
        // seconds ago.
        bridge.getFormattedDateTime("not a date", false, false, answers);
        assertEquals("0 seconds ago", answers.last());

        // The offset form is tried first, so its offset counts; dates without one are UTC; shown in local time.
        bridge.getPrettyDateAndHour("2015-03-02T12:00:00.123+0200", true, answers);
        // 12:00 at +0200 is 10:00 UTC, which the expectation then formats in local time.
        assertEquals("Updated " + local("dd.MM.yyyy HH:mm", utc("2015-03-02T10:00:00.123")), answers.last());
        bridge.getPrettyDateAndHour("2015-03-02T12:00:00", false, answers);
        assertEquals("Posted " + local("dd.MM.yyyy HH:mm", utc("2015-03-02T12:00:00.000")), answers.last());
        // Input with millis but no offset is also read as UTC.
        bridge.getFormattedTime("2015-03-02T12:34:00.123", answers);
        assertEquals(local("HH:mm", utc("2015-03-02T12:34:00.123")), answers.last());
        bridge.getFormattedDate("2015-03-02T12:00:00", answers);
        assertEquals(local("dd.MM.yyyy", utc("2015-03-02T12:00:00.000")), answers.last());

        // Reads now before and after the call, because the minute may roll over in between; either
        // minute passes.
        String before = local("dd.MM.yyyy HH:mm", System.currentTimeMillis());
        bridge.getPrettyDateAndHour("garbage", false, answers);
        String after = local("dd.MM.yyyy HH:mm", System.currentTimeMillis());
        assertTrue(answers.last().toString(), Arrays.asList("Posted " + before, "Posted " + after).contains(answers.last()));

        // Empty and null inputs produce no callback at all, so the answer count must not grow.
        int answered = answers.calls.size();
        bridge.getFormattedDateTime("", true, false, answers);
        bridge.getPrettyDateAndHour(null, true, answers);
        bridge.getFormattedTime("", answers);
        bridge.getFormattedDate(null, answers);
        assertEquals(answered, answers.calls.size());
    }

    @Test
    public void jsLoginIsExportedAndAnswersWithTheNextSessionState() throws Exception {
        InnerItemBridge bridge = bridge(AppHarness.launch().get());
        Answers answers = new Answers();
        // The host offers JS only the @ReactMethod methods.
        Method login = InnerItemBridge.class.getMethod("login", Callback.class);
        assertTrue(login.isAnnotationPresent(ReactMethod.class));
        // Invoked by reflection through the annotated method. The callback's answer is checked
        // only after logout, and it must be the state logout moved to.
        login.invoke(bridge, answers);
        SessionManager.getInstance().logout();
        assertEquals("SignedOut", answers.last());
    }

    @Test
    public void prefetchImageFetchesTheImageIntoTheDiskCache() {
        SdkMainActivity activity = AppHarness.launch().get();
        final Uri image = Uri.parse("http://localhost:" + AppHarness.PORT + "/images/amber.png?prefetched=1");

        bridge(activity).prefetchImage(image.toString());

        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll waits up to 100 × 5 ms, about half a second, for the DataSource to
                // finish. An unfinished or false result makes idleUntil try again.
                DataSource<Boolean> cached = Fresco.getImagePipeline().isInDiskCache(image);
                for (int i = 0; i < 100 && !cached.isFinished(); i++) {
                    Thread.sleep(5);
                }
                return Boolean.TRUE.equals(cached.getResult());
            }
        });
    }

    @Test
    public void nonHttpLinksOpenInAViewerOrToastWhenNoAppCan() {
        SdkMainActivity activity = AppHarness.launch().get();
        Application app = RuntimeEnvironment.getApplication();

        bridge(activity).handleNonHttpLink("mailto:desk@example.com");
        idle();
        // The started intent is read from the application, where an activity start needs NEW_TASK.
        // The application id extra carries the app's own package name.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("mailto:desk@example.com", started.getDataString());
        assertEquals(app.getPackageName(), started.getStringExtra(Browser.EXTRA_APPLICATION_ID));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With checkActivities on, starting an intent that no activity resolves fails, which is
        // the case the toast covers.
        shadowOf(app).checkActivities(true);
        bridge(activity).handleNonHttpLink("nosuchscheme:x");
        idle();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analyticsCallsReachGoogleAnalytics() {
        InnerItemBridge bridge = bridge(AppHarness.launch().get());
        // Clears the hits made during launch; containsAll below still tolerates any extra hits.
        Tracker.getSentHits().clear();

        bridge.trackLikePressed(101);
        bridge.trackYouMayAlsoLikedPressedAtPosition(102, 3);
        bridge.trackSharePressedAtPosition(103, 2, "whatsapp");
        bridge.trackGallery(true);
        bridge.trackAdClicked("DFP", "inner_item_unit");
        // Screen view tracking yields two hits, a screenview and a page_view event, and both are
        // expected below.
        bridge.trackScreenView("Article");
        idle();

        List<String> hits = new ArrayList<>();
        for (Map<String, String> hit : Tracker.getSentHits()) {
            // Joins type, category, action, label and value from the GA parameter keys, adding the
            // screen name for screenview hits; missing keys print as null.
            hits.add(hit.get("&t") + " " + hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el") + " " + hit.get("&ev")
                    + ("screenview".equals(hit.get("&t")) ? " " + hit.get("&cd") : ""));
        }
        // JS passes the article id first; the position never reaches GA, the id is the value.
        assertTrue(hits.toString(), hits.containsAll(Arrays.asList(
                "event ui_action likeClicked contentId 101",
                "event ui_action ymal_clicked contentId 102",
                "event ui_action share_bar_click contentId 103",
                "event ui_action gallery_opened null null",
                "event Monetization AdClicked DFP - inner_item_unit null",
                "screenview null null null null Article",
                "event ui_action page_view Article null")));
    }
}
