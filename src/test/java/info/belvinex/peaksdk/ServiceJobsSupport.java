package info.belvinex.peaksdk;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import com.google.android.gms.analytics.Tracker;

import static org.robolectric.Shadows.shadowOf;

/** Small shared steps of the settings, session, push and services tests. */
final class ServiceJobsSupport {
    private ServiceJobsSupport() {
    }

    /** Lets the main looper's clock run on by ms (animations, delayed posts). */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown TextView whose text is exactly text, or null. */
    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last GA hit whose parameter key has value, or null. */
    static Map<String, String> lastHit(String key, String value) {
        Map<String, String> found = null;
        for (Map<String, String> hit : Tracker.getSentHits()) {
            if (value.equals(hit.get(key))) {
                found = hit;
            }
        }
        return found;
    }
}
