/*
 * Sends events and page views to Facebook app events through one AppEventsLogger made in
 * internalInit; the base class forwards calls only once that logger is non-null, so mLogger needs
 * no null check here. The lifecycle overrides only defer to the empty base methods.
 */
package info.belvinex.peaksdk.logic.analytics.providers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import info.belvinex.peaksdk.logic.analytics.AnalyticsProvider;

import java.util.Map;

/**
 * This is the FB usual events tracking.
 */
public class FBEventProvider extends AnalyticsProvider {

    // The app we should use for dispatching
    private final Application mApplication;

    // The logger that we will use in order to report data
    private AppEventsLogger mLogger;

    public FBEventProvider(Application app) {
        super("FBEvent");
        mApplication = app;
    }

    @Override
    protected void internalInit() {
        mLogger = AppEventsLogger.newLogger(mApplication);

        setOperational(mLogger != null);
        if(isOperational()) {
        }
    }

    @Override
    protected void internalTrackEvent(String category, String action, String label, Integer value, Map<String, String> dims) {

        Bundle params = new Bundle();

        params.putString("pa_category", category);
        params.putString("pa_label", label);

        // Extra dimensions are written after the pa_ keys, so one with the same name overwrites
        // them.
        if (dims != null) {
            for (Map.Entry<String, String> entry : dims.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }

        // A value becomes the event's value to sum; e.g. trackArticleEvent(LIKE_PRESSED, 42) logs
        // likeClicked with value 42, pa_category ui_action and pa_label contentId.
        if(value != null) {
            mLogger.logEvent(action, value.intValue(), params);
        }
        else {
            mLogger.logEvent(action, params);
        }
    }

    @Override
    protected void internalTrackPageView(String path) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", "page");
        params.putString("fb_content_id", path);

        // Each page view counts as 1.0 toward the content-view event.
        mLogger.logEvent("fb_mobile_content_view", 1.0, params);
    }

    @Override
    protected void internalOnPause(Activity activity) {
        super.internalOnPause(activity);
    }

    @Override
    protected void internalOnResume(Activity activity) {
        super.internalOnResume(activity);
    }
}
