/*
 * Asks an activity for portrait orientation on the main thread, then checks its configuration
 * every 100 ms. It stops when portrait shows, when the activity is finishing, or after 30 retries,
 * and reports portrait to the listener in every case.
 */
package info.belvinex.peaksdk.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

public class AsyncOrientationHelper {

    private static final int POLL_MS = 100;
    /**
     * Thirty retries of 100 ms cap the wait at about 3 s.
     */
    private static final int MAX_POLLS = 30;

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int target);
    }

    /**
     * Callable from any thread: requests portrait on the UI thread and calls back there with
     * Configuration.ORIENTATION_PORTRAIT once the configuration shows it, or after about 3 s, or
     * when the activity is going away.
     */
    public static void restoreOrientation(final Activity activity, final OnOrientationChangedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            // Counts retries for this one request; the Runnable reposts itself, so the count
            // carries over between runs.
            private int mPolls;

            @Override
            public void run() {
                if (mPolls == 0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                boolean holds = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                // The counter rises only when the first two checks fail; the run after the 30th
                // delay gives up.
                if (holds || activity.isFinishing() || ++mPolls > MAX_POLLS) {
                    // Portrait is reported even on timeout or finish, so the callback does not
                    // prove the orientation actually changed.
                    listener.onOrientationChanged(Configuration.ORIENTATION_PORTRAIT);
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        });
    }
}
