/*
 * Sends events and screen views to Google Analytics through one Tracker, created in internalInit
 * only for a non-empty ID; the provider is operational only if that tracker is non-null, so the
 * send methods use mTracker without checks.
 */
package info.belvinex.peaksdk.logic.analytics.providers;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import info.belvinex.peaksdk.logic.analytics.AnalyticsProvider;

import java.util.Map;

/**
 * Provider for Google analytics
 */
public class GAProvider extends AnalyticsProvider {

    // The specific GAID we got from the config file
    private final String mGAID;

    // The application for this tracker
    private final Application mApplication;

    // The single tracker for this provider
    private Tracker mTracker;

    public GAProvider(Application app, String GAID) {
        super("GoogleAnalytics");

        mApplication = app;

        // The google analytics ID supplied to us
        mGAID = GAID;
    }

    @Override
    protected void internalInit() {

        if (!TextUtils.isEmpty(mGAID)) {

            mTracker = GoogleAnalytics.getInstance(mApplication).newTracker(mGAID);
            setOperational(mTracker != null);
        }
    }

    @Override
    protected void internalTrackEvent(String category, String action, String label, Integer value, Map<String, String> params) {

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);

        // Empty or null labels are left off the hit, as with trackGallery, which passes null.
        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label);
        }

        // The Integer widens to the long GA expects; trackFeedAdsInjected(5) sends value 5.
        if (value != null) {
            builder.setValue(value.longValue());
        }

        mTracker.send(builder.build());
    }

    @Override
    protected void internalTrackPageView(String path) {
        // The screen name stays on the tracker, so later event hits also carry it until the next
        // page view.
        mTracker.setScreenName(path);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
