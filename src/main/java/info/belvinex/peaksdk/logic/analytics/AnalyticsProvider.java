package info.belvinex.peaksdk.logic.analytics;

import android.app.Activity;

import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * This is the base class for all the analytics providers that
 * will be used for tracking useful events in the app
 */
public abstract class AnalyticsProvider {
    // Field describing the name of the provider
    private String mName;

    /**
     * Stays false unless a subclass sets it during internalInit. Every public proxy checks it, so
     * a skipped or failed init turns the provider into a no-op.
     */
    private boolean mOperational = false;

    // Allow deriving classes to set their own name
    public AnalyticsProvider(String name) {
        mName = name;
    }

    // Must be implemented by derivers for their specific init logic.
    protected abstract void internalInit();

    // Invoke the internal init for safely calling the sub classes init logic.
    public final void init() {
        // Throwable is caught so that one provider's init failure cannot stop AnalyticsBoss from
        // initialising the others. If internalInit sets the flag and then throws, the provider
        // still counts as operational.
        try {
            this.internalInit();

            if(isOperational()) {
                Logger.debug(mName + " analytics started");
            }
        } catch (Throwable t) {
            Logger.error(t, "Error init " + mName);
        }
    }

    protected final void setOperational(boolean state) {
        mOperational = state;
    }

    public final boolean isOperational() {
        return mOperational;
    }

    // This is the more detailed version of the event tracker
    protected abstract void internalTrackEvent(String category, String action, String label, Integer value, Map<String, String> params);

    // Safe proxy for the abstract event tracking
    public final void trackEvent(String category,
                                 String action,
                                 String label,
                                 Integer value,
                                 Map<String, String> params) {
        // Errors are logged and swallowed so that the remaining providers in the caller's loop
        // still receive the event.
        if(isOperational()) {
            try {
                this.internalTrackEvent(category, action, label, value, params);
            } catch (Throwable e) {
                Logger.error(e, "Error tracking " + mName);
            }
        }
    }

    // Provider specific page view tracking
    protected abstract void internalTrackPageView(String path);

    // Safe proxy for the abstract page view tracking
    public final void trackPageView(String path) {
        if(isOperational()) {
            try {
                this.internalTrackPageView(path);
            } catch (Throwable e) {
                Logger.error(e, "Error tracking pageview " + mName);
            }
        }
    }

    /**
     * Default lifecycle hooks do nothing; subclasses override only the ones they use.
     */
    protected void internalOnResume(Activity activity) {
    }

    protected void internalOnPause(Activity activity) {
    }

    protected void internalOnCreate(Activity activity) {
    }

    // Whenever we get the onResume event, we invoke this in order to track the start
    public final void onResume(Activity activity) {
        if (isOperational()) {
            try {
                this.internalOnResume(activity);
            } catch (Throwable e) {
                Logger.error(e, "Error tracking onResume " + mName);
            }
        }
    }

    // Whenever we get the onPause event, we invoke this in order to track the end
    public final void onPause(Activity activity) {
        if (isOperational()) {
            try {
                this.internalOnPause(activity);
            } catch (Throwable e) {
                Logger.error(e, "Error tracking onPause " + mName);
            }
        }
    }

    // Whenever we get the onCreate event, we invoke this one
    public final void onCreate(Activity activity) {
        if (isOperational()) {
            try {
                this.internalOnCreate(activity);
            } catch (Throwable e) {
                Logger.error(e, "Error tracking onCreate " + mName);
            }
        }
    }
}
