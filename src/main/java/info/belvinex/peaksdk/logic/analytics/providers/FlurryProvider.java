package info.belvinex.peaksdk.logic.analytics.providers;

import android.app.Application;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import info.belvinex.peaksdk.logic.analytics.AnalyticsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The Flurry analytics provider
 */
public class FlurryProvider extends AnalyticsProvider {
    // The Flurry Id supplied to us from the config
    private final String mFlurryID;

    // The context we will be using in order to report the analytics data
    private final Application mApplication;

    public FlurryProvider(Application app, String flurryID) {
        super("Flurry");
        mApplication = app;
        mFlurryID = flurryID;
    }

    @Override
    protected void internalInit() {
        if(!TextUtils.isEmpty(mFlurryID)) {

            // Logging is disabled, and the provider becomes operational only with a non-empty ID.
            new FlurryAgent.Builder()
                    .withLogEnabled(false)
                    .build(mApplication, mFlurryID);

            setOperational(true);
        }
    }

    @Override
    protected void internalTrackEvent(String category, String action, String label, Integer value, Map<String, String> params) {
        Map<String, String> data = new HashMap<>();
        data.put("Action", action);

        if (label != null) {
            data.put("", label);
        }

        if (value != null) {
            data.put("Value", value.toString());
        }

        // Added last, so a params key equal to "Action" or "Value" replaces those entries.
        if (params != null) {
            data.putAll(params);
        }

        // The category becomes the Flurry event name. The action travels only inside the data map.
        FlurryAgent.logEvent(category, data);
    }

    @Override
    protected void internalTrackPageView(String path) {

        // The page name is not passed to Flurry, only the page view itself.
        FlurryAgent.onPageView();
    }
}
