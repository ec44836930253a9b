/*
 * Exercises the settings screen, opened from the feed menu or built directly, on a 1200dp-tall
 * screen configuration. clickRow clicks a row found by its label and takes the next intent the
 * activity started, so each row's intent is checked on its own. Rows are checked for their mail,
 * web, store and share intents and their analytics hits, the push toggle for the preference
 * PushBoss reads, and the version row's hidden provider dialog for the "provider" preference the
 * application reads at start. @Before waits for PeakSdk to initialise first.
 */
package info.belvinex.peaksdk;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.activities.SettingsActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.PushBoss;

import static info.belvinex.peaksdk.FeedSupport.findText;
import static info.belvinex.peaksdk.ServiceSupport.idleFor;
import static info.belvinex.peaksdk.FeedSupport.gaCount;
import static info.belvinex.peaksdk.FeedSupport.gaHits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, reached from the feed menu, and each of its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SettingsTest {

    private static SettingsActivity openSettings() {
        // setup() drives the activity through create, start and resume, so its rows are laid out
        // and clickable.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static Intent clickRow(SettingsActivity settings, String label) {
        findText(settings.getWindow().getDecorView(), label).performClick();
        // getNextStartedActivity removes the intent it returns, so consecutive clicks each read
        // their own row's intent.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Before
    public void appStarted() {
        ServiceSupport.awaitAppStart();
    }

    @Test
    public void menuSettingsEntryOpensSettingsAndBackOrUpLeavesIt() {
        SdkMainActivity main = AppHarness.launch().get();
        main.findViewById(R.id.image_menu).performClick();
        // The menu opens with an animation, so a second of clock time passes before its visibility
        // is checked.
        idleFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
        main.findViewById(R.id.text_settings_container).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The screen extra carries the name of the screen the menu was opened from.
        assertEquals("Top stories", started.getStringExtra("screen"));

        // The activity is built from the started intent so the screen extra reaches it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertNotNull(findText(settings.getWindow().getDecorView(), "Push notifications"));
        settings.getSupportActionBar().getCustomView().findViewById(R.id.settings_custom_actionbar_back).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(R.anim.slide_out_to_bottom, shadowOf(settings).getPendingTransitionExitAnimationResourceId());
        assertFalse(gaHits("&cd", "Menu").isEmpty());

        SettingsActivity again = openSettings();
        assertTrue(again.onSupportNavigateUp());
        assertTrue(again.isFinishing());
    }

    @Test
    public void rowsSendMailOpenPagesAndShareTheApp() {
        SettingsActivity settings = openSettings();
        String device = " (Android SDK " + Build.VERSION.SDK_INT + ", " + Build.MANUFACTURER + ")";

        // The started intent wraps the mail intent in EXTRA_INTENT, so the row's real intent is
        // read from there.
        Intent bug = clickRow(settings, "Report a bug").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, bug.getAction());
        assertEquals("mailto:feedback@example.com", bug.getDataString());
        // The subject joins the app name, version name and code, the kind of message, and the
        // device suffix built above.
        assertEquals("Peak 1.4.00 (10400) bug report" + device, bug.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent feedback = clickRow(settings, "Send feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@example.com", feedback.getDataString());
        assertEquals("Peak 1.4.00 (10400) feedback" + device, feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals("https://www.facebook.com/000000000000000", clickRow(settings, "Like us on Facebook").getDataString());
        assertEquals("https://example.com/privacy", clickRow(settings, "Privacy policy").getDataString());
        assertEquals("market://details?id=info.belvinex.ebaumsworld2", clickRow(settings, "Rate us").getDataString());
        Intent share = clickRow(settings, "Share the app").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I am reading the news with Peak: https://example.com/app", share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(gaHits("&ea", "app_shared_clicked").isEmpty());

        ImageView logo = settings.findViewById(R.id.settings_image);
        assertNotNull(logo.getDrawable());
        logo.performClick();
        assertEquals("https://example.com/", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushToggleIsSavedWherePushBossReadsIt() {
        SettingsActivity settings = openSettings();
        CheckBox toggle = settings.findViewById(R.id.settings_toggle);
        assertTrue(toggle.isChecked());
        assertTrue(PushBoss.isPushEnabled());
        // The click turns push off, writes that where PushBoss.isPushEnabled reads it, and sends
        // one disabled analytics event.
        toggle.performClick();
        assertFalse(PushBoss.isPushEnabled());
        assertEquals(1, gaCount("push_settings:disabled"));
        // A new screen reads the saved state, so its toggle starts unchecked.
        assertFalse(((CheckBox) openSettings().findViewById(R.id.settings_toggle)).isChecked());
    }

    @Test
    public void openingTheSettingsReportsNoPushSettingChange() {
        // The count is taken before opening, since setting the toggle's initial state must not
        // report a change.
        int reported = gaCount("push_settings:enabled");
        assertTrue(((CheckBox) openSettings().findViewById(R.id.settings_toggle)).isChecked());
        assertEquals(reported, gaCount("push_settings:enabled"));
    }

    @Test
    public void tenVersionTapsSaveTheEnteredProviderAndRestartTheApp() {
        SettingsActivity settings = openSettings();
        TextView version = findText(settings.getWindow().getDecorView(), "Version");
        assertNotNull(findText(settings.getWindow().getDecorView(), "1.4.00 (10400)"));
        // Nine taps only count down: the toast says one is left (10 - 9 = 1) and no dialog is
        // shown yet.
        for (int tap = 1; tap <= 9; tap++) {
            version.performClick();
        }
        assertEquals("1 more to change provider!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        version.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("42");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the work already posted without moving the clock, so the 3-second
        // restart is still pending.
        idleFor(0);
        assertEquals("42", settings.getSharedPreferences("provider", Context.MODE_PRIVATE).getString("provider", null));
        assertEquals("restarting the application in 3 seconds.", ShadowToast.getTextOfLatestToast());

        // The restart sets an alarm for SdkMainActivity and ends the process: the exit is caught here.
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so installing this manager and later permission
        // checks pass, while checkExit turns System.exit into an exception that carries the
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The clock reaches the scheduled restart; a normal return means no exit happened, and
            // the AssertionError thrown then is not caught by the SecurityException handler.
            idleFor(3000);
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is restored whether or not the exit was seen.
            System.setSecurityManager(before);
        }
        // The alarm scheduled before the exit must relaunch SdkMainActivity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SdkMainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void providerDialogKeepsOnlyDigitsAndClearRemovesTheOverride() {
        SettingsActivity settings = openSettings();
        TextView version = findText(settings.getWindow().getDecorView(), "Version");
        android.content.SharedPreferences provider = settings.getSharedPreferences("provider", Context.MODE_PRIVATE);
        // An existing override of "5" lets the test show that rejected entries leave it unchanged.
        provider.edit().putString("provider", "5").commit();
        // An entry with a letter and an empty entry are both rejected: "5" stays and no restart
        // toast is shown.
        for (String entry : new String[]{"4a", ""}) {
            for (int tap = 1; tap <= 10; tap++) {
                version.performClick();
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(entry);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleFor(0);
            assertEquals("5", provider.getString("provider", null));
            assertNotEquals("restarting the application in 3 seconds.", ShadowToast.getTextOfLatestToast());
        }
        for (int tap = 1; tap <= 10; tap++) {
            version.performClick();
        }
        // The negative button removes the override completely and still restarts the app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(provider.contains("provider"));
        assertEquals("restarting the application in 3 seconds.", ShadowToast.getTextOfLatestToast());
    }
}
