/*
 * Checks services the started app sets up: the configuration injected from the manifest and its
 * saved provider override, analytics delivery to each provider, provider-specific share URL
 * rewriting, the prompt to uninstall an older package, the one-time launcher shortcut, and release
 * logging. @Before waits for PeakSdk to finish initialising, so every test starts from a running
 * SDK. Tests that change global state (the PeakSdk static instance, the ConfigSupplier injector)
 * put it back in finally blocks, so later tests still see the release configuration.
 */
package info.belvinex.peaksdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pmw.tinylog.Logger;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import info.belvinex.ebaumsworld2.BuildConfigInjector;
import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.logic.ConfigSupplier;
import info.belvinex.peaksdk.logic.PeakSdk;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.logic.analytics.AnalyticsProvider;
import info.belvinex.peaksdk.logic.analytics.providers.AFProvider;
import info.belvinex.peaksdk.logic.analytics.providers.FlurryProvider;
import info.belvinex.peaksdk.logic.analytics.providers.GAProvider;
import info.belvinex.peaksdk.logic.share.ProviderShareHelperFactory;
import info.belvinex.peaksdk.reactNative.PAShareModule.ShareTarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Configuration from the manifest, analytics, share URLs, upgrade prompt, shortcut, logging. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The application Robolectric built for this test, whose shared preferences, broadcasts and
     * package manager the tests read.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void appStarted() {
        ServiceSupport.awaitAppStart();
    }

    @Test
    public void manifestInjectsAReleaseConfigurationAndProvider3UnlessOverridden() throws Exception {
        // Without an override, the release injector reports a non-debuggable build, CRASHLYTICS on
        // and provider id "3".
        assertFalse(ConfigSupplier.isDebuggable());
        assertTrue(ConfigSupplier.getBoolean("CRASHLYTICS"));
        assertEquals("3", PeakSdk.getConfig().getProviderId());

        // A restart is a new process: fresh statics, then SdkApplication.onCreate reads the saved override.
        Field instance = PeakSdk.class.getDeclaredField("sInstance");
        // Clearing the static instance lets onCreate build a new PeakSdk instead of keeping the
        // running one.
        instance.setAccessible(true);
        Object running = instance.get(null);
        try {
            instance.set(null, null);
            // commit() writes synchronously, so the override is in place before onCreate reads the
            // same "provider" preference that the settings dialog writes.
            mApp.getSharedPreferences("provider", Context.MODE_PRIVATE).edit().putString("provider", "42").commit();
            mApp.onCreate();
            assertEquals("42", PeakSdk.getConfig().getProviderId());
            // The queue of the instance made here is stopped, because that instance is dropped
            // once the original is restored.
            PeakSdk.getNetwork().getQueue().stop();
        } finally {
            // The running instance goes back even when an assertion fails, so later tests keep the
            // SDK that @Before waited for.
            instance.set(null, running);
        }
    }

    @Test
    public void analyticsReachGaFlurryFacebookAndAppsFlyer() {
        // The recorders are emptied so the assertions below see only this launch's events.
        Tracker.getSentHits().clear();
        FlurryAgent.getLoggedEvents().clear();
        AppEventsLogger.getLoggedEvents().clear();
        AppHarness.launch();
        // gaHits selects hits whose "&ea" field is app_launched; the first one must carry the
        // configured tracking id in "&tid".
        assertEquals("UA-00000000-0", FeedSupport.gaHits("&ea", "app_launched").get(0).get("&tid"));
        boolean flurry = false;
        for (Map.Entry<String, Map<String, String>> event : FlurryAgent.getLoggedEvents()) {
            // The flags are OR-ed over all recorded events, so one event that matches both name
            // and Action is enough, wherever it appears.
            flurry |= "ui_event".equals(event.getKey()) && "app_launched".equals(event.getValue().get("Action"));
        }
        assertTrue(flurry);
        boolean facebook = false;
        for (Bundle event : AppEventsLogger.getLoggedEvents()) {
            facebook |= "app_launched".equals(event.getString("_eventName")) && "ui_event".equals(event.getString("pa_category"));
        }
        assertTrue(facebook);
        // AppsFlyer counts the events it was given on its own executor.
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count defaults to 0 until AppsFlyer has written it, so the wait ends at its
                // first recorded in-app event.
                return mApp.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getInt("appsFlyerInAppEventCount", 0) > 0;
            }
        });
    }

    @Test
    public void analyticsAreOffWhileDebuggableAndEachProviderNeedsItsKey() {
        ServiceSupport.useDebuggableBuild();
        try {
            // AnalyticsBoss is initialised again so it reads the debuggable configuration just
            // installed.
            AnalyticsBoss.getInstance().init(mApp);
            Tracker.getSentHits().clear();
            AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.RATE_US);
            assertTrue(FeedSupport.gaHits("&ea", "rate_us_clicked").isEmpty());
        } finally {
            // The release injector and a second init are applied in finally, so a failure cannot
            // leave analytics switched off for the tests that follow.
            ConfigSupplier.set(new BuildConfigInjector());
            AnalyticsBoss.getInstance().init(mApp);
        }
        AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.RATE_US);
        assertEquals("UA-00000000-0", FeedSupport.gaHits("&ea", "rate_us_clicked").get(0).get("&tid"));

        // Each provider is built with an empty key; after init, none of them may report itself
        // operational.
        for (AnalyticsProvider keyless : new AnalyticsProvider[]{new GAProvider(mApp, ""), new FlurryProvider(mApp, ""), new AFProvider(mApp, "")}) {
            keyless.init();
            assertFalse(keyless.isOperational());
        }
    }

    @Test
    public void shareUrlsGetTheProvidersRewritingAndTheCampaign() {
        // Provider "3" keeps the URL and appends the src campaign parameter, starting a query with
        // ? or adding to an existing one with & (next case).
        assertEquals("https://example.com/a/101?src=FACEBOOK",
                ProviderShareHelperFactory.getShareHelper("3").process("https://example.com/a/101", ShareTarget.FACEBOOK));
        assertEquals("https://example.com/a?id=101&src=EMAIL",
                ProviderShareHelperFactory.getShareHelper("3").process("https://example.com/a?id=101", ShareTarget.EMAIL));
        assertEquals("https://example.com/mbl/news/101/harbour-bridge.html?src=SMS",
                ProviderShareHelperFactory.getShareHelper("3").process("https://example.com/mbl/news/101/harbour-bridge.html", ShareTarget.SMS));
        // Provider "7" also rewrites a mobile article path of the form /mbl/news/<id>/<slug>.html
        // to /news/<id>.html before adding src.
        assertEquals("https://example.com/news/101.html?src=WHATSAPP",
                ProviderShareHelperFactory.getShareHelper("7").process("https://example.com/mbl/news/101/harbour-bridge.html", ShareTarget.WHATSAPP));
        // An empty URL stays empty, even for the ALL target.
        assertEquals("", ProviderShareHelperFactory.getShareHelper("7").process("", ShareTarget.ALL));
    }

    @Test
    public void oldPackageInstalledPromptsItsUninstall() {
        // The old package is registered with a MAIN/LAUNCHER/DEFAULT activity, so the package
        // manager reports it installed with a launchable activity.
        ComponentName old = new ComponentName("info.belvinex.ebaumsworld", "info.belvinex.ebaumsworld.Main");
        PackageInfo oldPackage = new PackageInfo();
        oldPackage.packageName = old.getPackageName();
        ShadowPackageManager packages = shadowOf(mApp.getPackageManager());
        packages.installPackage(oldPackage);
        packages.addActivityIfNotPresent(old);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(old, launcher);

        SdkMainActivity main = AppHarness.launch().get();
        android.support.v7.app.AlertDialog prompt = null;
        // The loop keeps the last AlertDialog shown, so if several were shown the latest one is
        // checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.support.v7.app.AlertDialog) {
                prompt = (android.support.v7.app.AlertDialog) dialog;
            }
        }
        assertTrue(prompt.isShowing());
        assertNotNull(FeedSupport.findText(prompt.getWindow().getDecorView(), "Old version detected"));
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click queued on the main looper, so the uninstall request is
        // started before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult uninstall = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:info.belvinex.ebaumsworld", uninstall.intent.getDataString());
        // Returning RESULT_OK to the activity must be reported exactly once as a successful
        // uninstall.
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(1, FeedSupport.gaCount("OldVersionUninstallResult:true"));
    }

    @Test
    public void theLauncherShortcutIsAskedForOnce() {
        AppHarness.launch();
        // The second launch must not broadcast again, so the app remembers the request across
        // launches within one application.
        AppHarness.launch();
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent broadcast : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                shortcuts.add(broadcast);
            }
        }
        assertEquals(1, shortcuts.size());
        assertEquals("Peak", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent start = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SdkMainActivity.class.getName(), start.getComponent().getClassName());
        // Without the old package installed, no AlertDialog such as the uninstall prompt may
        // appear.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof android.support.v7.app.AlertDialog);
        }
    }

    @Test
    public void releaseLoggingWritesWarningsToLogcat() {
        ShadowLog.clear();
        // The info line is logged too, so the single log item below proves the release logger
        // drops anything below warning.
        Logger.info("an info line");
        Logger.warn("a warning line");
        // Logs are tagged with the calling class's simple name.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ServicesTest");
        assertEquals(1, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        // The expected format is a bracketed prefix, WARNING, class->method():line, a tab, then
        // the text; the actual message is passed as the failure message so a mismatch shows it.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("\\[.*\\] WARNING: info\\.belvinex\\.peaksdk\\.ServicesTest->releaseLoggingWritesWarningsToLogcat\\(\\):\\d+\\ta warning line"));
    }
}
