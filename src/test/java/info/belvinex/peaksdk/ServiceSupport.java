/*
 * Gives the Robolectric tests their shared steps: advancing the main looper's clock, waiting until
 * PeakSdk reports itself initialised, swapping in a debuggable configuration, launching
 * SdkMainActivity from an intent, and finding a React root view in a view tree. Every method is
 * static and holds no state of its own. useDebuggableBuild replaces the global ConfigSupplier
 * injector until a caller sets another one.
 */
package info.belvinex.peaksdk;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.logic.ConfigSupplier;
import info.belvinex.peaksdk.logic.PeakSdk;

import static org.robolectric.Shadows.shadowOf;

/** Small shared steps of the settings, session, push and services tests. */
final class ServiceSupport {
    private ServiceSupport() {
    }

    /** Lets the main looper's clock run on by ms (animations, delayed posts). */
    static void idleFor(long ms) {
        // Only the main looper's scheduled work is run, so work posted to other loopers or
        // executors is not advanced by this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the app's start finish: PeakSdk initialises when the advertising-id lookup answers on the main looper. */
    static void awaitAppStart() {
        // The condition becomes true once the advertising-id answer has let PeakSdk finish
        // initialising, and AppHarness.idleUntil is handed it to wait on.
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PeakSdk.getIsInitialized();
            }
        });
    }

    /** Makes the configuration a debuggable build's, as an injector whose DEBUG is true does. */
    static void useDebuggableBuild() {
        ConfigSupplier.set(new ConfigSupplier.ConfigInjector() {
            @Override
            public String getString(String name) {
                // Every string lookup gives null, so anything read through getString falls back to
                // whatever its caller does with a missing value.
                return null;
            }

            @Override
            public boolean getBoolean(String name) {
                // Only the name DEBUG reads as true, so flags such as CRASHLYTICS read false under
                // this injector.
                return name.equals("DEBUG");
            }
        });
    }

    /** Starts SdkMainActivity with the intent (as a tapped notification does) against the content server. */
    static SdkMainActivity launch(Intent intent) {
        // The server is set up before the activity is built, so it already exists when setup()
        // runs the activity through create, start and resume.
        AppHarness.server();
        return Robolectric.buildActivity(SdkMainActivity.class, intent).setup().get();
    }

    /** The React root view under view that runs the app of that name, or null. */
    static ReactRootView reactRoot(View view, String app) {
        // A root view whose module name differs does not match, but it is still searched as a
        // ViewGroup below.
        if (view instanceof ReactRootView && app.equals(((ReactRootView) view).getJSModuleName())) {
            return (ReactRootView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched depth-first in child order, so the first match in that order
            // wins when several roots run the same app.
            for (int i = 0; i < group.getChildCount(); i++) {
                ReactRootView found = reactRoot(group.getChildAt(i), app);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
