/*
 * Calls PAShareModule.share with maps shaped like a JS share request, then checks the activity's
 * next started intent. It checks whether a chooser wraps it, plus the action, data and extras, and
 * the src campaign parameter appended to the URL inside the text. The shadow activity hands out
 * started intents in order, one per getNextStartedActivity call, so each share must be checked
 * before the next. Analytics hits are cleared first and read back as the labels of "shared"
 * events, and Answers collects anything the module reports back to JS.
 */
package info.belvinex.peaksdk;

import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.reactNative.PAShareModule;

import static info.belvinex.peaksdk.ReactHostSupport.Answers;
import static info.belvinex.peaksdk.ReactHostSupport.react;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JS share calls into PAShareModule: the intent each starts, with the provider's campaign rewriting of URLs. */
@RunWith(RobolectricTestRunner.class)
public class PAShareModuleTest {

    /**
     * The URL is also embedded in the text, so rewriting the link shows up in EXTRA_TEXT.
     */
    private static JavaOnlyMap share(String target, String url) {
        return JavaOnlyMap.of("target", target, "text", "Read it: " + url, "title", "Bridge reopens", "webUrl", url);
    }

    /** The intent a chooser offers, after checking the chooser's title. */
    private static Intent chosen(Intent chooser, String title) {
        // Fails unless the intent is a chooser with the expected title, then returns the intent
        // inside it.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Labels (&el) of the hits gaHits returns for event action (&ea) "shared", in the order they
     * were sent.
     */
    private static List<String> shareHits() {
        List<String> shared = new ArrayList<>();
        for (Map<String, String> hit : FeedSupport.gaHits("&ea", "shared")) {
            shared.add(hit.get("&el"));
        }
        return shared;
    }

    @Test
    public void sharingByEmailOffersMailAppsWithTheCampaignTaggedLink() {
        SdkMainActivity activity = AppHarness.launch().get();
        // Clears hits left from launch, so only this share's hit is counted.
        Tracker.getSentHits().clear();

        react(activity).getNativeModule(PAShareModule.class).share(share("EMAIL", "https://news.example/a/1"), new Answers());

        Intent mail = chosen(shadowOf(activity).getNextStartedActivity(), "Share with");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Read it: https://news.example/a/1?src=EMAIL", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Bridge reopens", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The hit label is "email", not the target name passed in.
        assertEquals(Arrays.asList("email"), shareHits());
    }

    @Test
    public void eachShareTargetStartsItsOwnIntent() {
        SdkMainActivity activity = AppHarness.launch().get();
        PAShareModule module = react(activity).getNativeModule(PAShareModule.class);
        ShadowActivity started = shadowOf(activity);
        Answers failures = new Answers();
        Tracker.getSentHits().clear();

        module.share(share("ALL", "https://news.example/a?id=1"), failures);
        Intent general = chosen(started.getNextStartedActivity(), "Share with");
        assertEquals(Intent.ACTION_SEND, general.getAction());
        assertEquals("text/plain", general.getType());
        assertEquals("Read it: https://news.example/a?id=1&src=ALL", general.getStringExtra(Intent.EXTRA_TEXT));
        // The general share sets no subject, while the WhatsApp share below does.
        assertNull(general.getStringExtra(Intent.EXTRA_SUBJECT));

        // No Facebook app can show the dialog, so it falls back to the general chooser.
        module.share(share("FACEBOOK", "https://news.example/a/1"), failures);
        // The Facebook fallback is still tagged src=FACEBOOK, not ALL.
        Intent facebook = chosen(started.getNextStartedActivity(), "Share with");
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("Read it: https://news.example/a/1?src=FACEBOOK", facebook.getStringExtra(Intent.EXTRA_TEXT));

        module.share(share("WHATSAPP", "https://news.example/a/1"), failures);
        Intent whatsapp = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        // WhatsApp is started directly by package, with no chooser around it.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Read it: https://news.example/a/1?src=WHATSAPP", whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Bridge reopens", whatsapp.getStringExtra(Intent.EXTRA_SUBJECT));

        module.share(share("SMS", "https://news.example/a/1"), failures);
        Intent sms = chosen(started.getNextStartedActivity(), "Share with");
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        // SMS puts the text in "sms_body" and uses ACTION_VIEW on "sms:".
        assertEquals("Read it: https://news.example/a/1?src=SMS", sms.getStringExtra("sms_body"));

        module.share(share("TWITTER", "https://news.example/a/1"), failures);
        // TWITTER starts no intent, adds no hit (see the list below) and reports no failure.
        assertNull(started.getNextStartedActivity());

        // sendEmail is a separate call; it uses its own chooser title and adds no share hit.
        module.sendEmail("desk@example.com", "Tip", "A story for you");
        Intent mail = chosen(started.getNextStartedActivity(), "Send email with");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:desk@example.com", mail.getDataString());
        assertEquals("Tip", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A story for you", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Five share calls give five hits, because TWITTER adds none and the Facebook fallback
        // adds two: "facebook" and then "general_sharing".
        assertEquals(Arrays.asList("general_sharing", "facebook", "general_sharing", "whatsapp", "sms"), shareHits());
        assertTrue(failures.calls.isEmpty());
    }

    @Test
    public void aMissingWhatsappIsReportedToJs() {
        SdkMainActivity activity = AppHarness.launch().get();
        Answers failures = new Answers();
        // With checkActivities on, starting an intent no installed activity resolves throws, so
        // addressing the WhatsApp package fails here.
        shadowOf(activity.getApplication()).checkActivities(true);

        react(activity).getNativeModule(PAShareModule.class).share(share("WHATSAPP", "https://news.example/a/1"), failures);

        // The failure goes back to JS as exactly one answer, and nothing is recorded as started.
        assertEquals(1, failures.calls.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
