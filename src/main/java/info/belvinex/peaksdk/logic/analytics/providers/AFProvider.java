/*
 * Forwards events and screen views to the AppsFlyer SDK in two stages: internalInit marks the
 * provider operational only for a non-empty dev key, and only then does the base class pass
 * onCreate through, where startTracking runs and mInit is set. Anything tracked before that first
 * onCreate is dropped silently.
 */
package info.belvinex.peaksdk.logic.analytics.providers;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import info.belvinex.peaksdk.logic.analytics.AnalyticsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Provider for AppsFlyer SDK
 */
public class AFProvider extends AnalyticsProvider {

    // The key from the config
    private final String mDevKey;

    // The app context for the specific tracker
    private final Application mAppContext;

    // Tracking or not
    private boolean mInit;

    public AFProvider(Application app, String AFDevKey) {
        super("AppsFlyer");
        mAppContext = app;
        mDevKey = AFDevKey;

        mInit = false;
    }

    @Override
    protected void internalInit() {
        if (!TextUtils.isEmpty(mDevKey)) {
            this.setOperational(true);
        }
    }

    /**
     * The params map is merged after Category and Label, so its own Category or Label key wins;
     * the integer value is not sent. E.g. trackFeedShown("top") sends feed_shown with Category
     * ui_action, Label top.
     */
    @Override
    protected void internalTrackEvent(String category, String action, String label, Integer value, Map<String, String> params) {
        if(mInit) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("Category", category);
            parameters.put("Label", label);

            if(params != null) {
                parameters.putAll(params);
            }

            AppsFlyerLib.getInstance().trackEvent(mAppContext, action, parameters);
        }
    }

    @Override
    protected void internalTrackPageView(String path) {
        if(mInit) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put(AFInAppEventParameterName.CONTENT_ID, path);

            AppsFlyerLib.getInstance().trackEvent(mAppContext, AFInAppEventType.CONTENT_VIEW, parameters);
        }
    }

    @Override
    protected void internalOnCreate(Activity activity) {
        super.internalOnCreate(activity);

        // Start tracking with the dev key; events are only sent afterwards
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), mDevKey);

        // Set only after startTracking returns, so a failing start leaves events gated off.
        mInit = true;
    }
}
