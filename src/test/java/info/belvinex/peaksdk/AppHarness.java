/*
 * Test-side support that starts the content server once and launches SdkMainActivity under
 * Robolectric. It waits on conditions by running the main looper again and again while real
 * background threads work, and tileTitles() then reads the visible feed titles from the view tree.
 */
package info.belvinex.peaksdk;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for tests and the launcher: the content server on this machine, the app launched by Robolectric. */
public final class AppHarness {
    /** The port of R.string.srv_prod. */
    public static final int PORT = 8089;
    /**
     * Static, so every call in one class loader shares it; it stays null until a start succeeds.
     */
    private static ContentServer sServer;

    private AppHarness() {
    }

    /** The content server, started once per class loader (null when another loader's server already serves the port). */
    public static synchronized ContentServer server() {
        if (sServer == null) {
            try {
                sServer = ContentServer.start(PORT);
            } catch (BindException alreadyServed) {
                // Not cached, so a later call tries to bind again.
                return null;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sServer;
    }

    /** Runs the main looper and lets its time pass, while Volley's threads talk to the server, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) {
        // A sixty-second cap; the condition is checked before each round, so a condition that is
        // already true returns at once.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in time");
                }
                FeedTouchSupport.settle(20);
                // Runs what the background threads have posted to the main looper; the short sleep
                // then gives them time to make progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (AssertionError | RuntimeException e) {
            // Assertion failures, including the timeout, and unchecked exceptions pass through as
            // they are; only checked exceptions from the condition are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches SdkMainActivity as a device would and waits until the feed replaced the splash. */
    public static ActivityController<SdkMainActivity> launch() {
        // The server starts first, so the activity's first requests have something to reach.
        server();
        // setup() takes the activity through create, start and resume and makes it visible.
        final ActivityController<SdkMainActivity> controller = Robolectric.buildActivity(SdkMainActivity.class).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !tileTitles(controller.get().getWindow().getDecorView()).isEmpty();
            }
        });
        return controller;
    }

    /** The titles of the feed tiles that are shown, top to bottom. */
    public static List<String> tileTitles(View root) {
        List<String> titles = new ArrayList<>();
        collect(root, R.id.textTitle, titles);
        return titles;
    }

    private static void collect(View view, int id, List<String> out) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }
}
