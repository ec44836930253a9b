/*
 * Forwards each activity's create, resume and pause to the shared AnalyticsBoss singleton, always
 * after the framework's own handling of that step. It also records an application-resumed event
 * whenever onReturnFromBackground is called. Subclasses that override these methods must call
 * super, or the analytics calls for that step are lost.
 */
package info.belvinex.peaksdk.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;

/**
 * Base of the app's activities: forwards the lifecycle to the analytics providers and is told by
 * SdkApplication when the app comes back from the background.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsBoss.getInstance().onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsBoss.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsBoss.getInstance().onPause(this);
    }

    /**
     * Called on the first resume after all of the app's UI was hidden.
     *
     * @param timeAwayInMS time spent in the background
     */
    public void onReturnFromBackground(long timeAwayInMS) {
        // Subclasses that override this should call super to keep the resume event.
        AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.APPLICATION_RESUMED);
    }
}
