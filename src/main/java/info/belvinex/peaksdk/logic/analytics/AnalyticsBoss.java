package info.belvinex.peaksdk.logic.analytics;

import android.app.Activity;
import android.app.Application;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.ConfigSupplier;
import info.belvinex.peaksdk.logic.analytics.providers.AFProvider;
import info.belvinex.peaksdk.logic.analytics.providers.FBEventProvider;
import info.belvinex.peaksdk.logic.analytics.providers.FlurryProvider;
import info.belvinex.peaksdk.logic.analytics.providers.GAProvider;
import info.belvinex.peaksdk.model.Article;

import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * The goal of this class is to abstract the use of the analytics system
 * through getting them as Events, and dispatching them to the providers who can dispatch them to their specific
 * source */
public class AnalyticsBoss {
    // List of all the analytics providers we have;
    private AnalyticsProvider[] mProviders;

    // Events categories
    public static final String CATEGORY_SOCIAL_ACTION = "social_action";
    public static final String CATEGORY_LOG_ACTION = "log_action";
    public static final String CATEGORY_UI_ACTION = "ui_action";
    public static final String CATEGORY_UI_EVENT = "ui_event";
    public static final String CATEGORY_PUSH_EVENT = "push event";

    // Monetization categories
    private static final String CATEGORY_MONETIZATION = "Monetization";

    // Singleton instance of this class.
    private static AnalyticsBoss sInstance = new AnalyticsBoss();

    // Whether events are forwarded to the providers
    private boolean mTrackingEnabled = false;

    // Private CTOR
    private AnalyticsBoss() {

    }

    /**
     * Must run before tracking means anything. Until then mTrackingEnabled is false, so every call
     * is a no-op and the still-null mProviders is never touched. Calling it again replaces all
     * providers.
     */
    public void init(Application app) {

        // Create each provider with the context and params we need
        mProviders = new AnalyticsProvider[] {
                new GAProvider(app, app.getString(R.string.ga_tracking_id)),
                new FlurryProvider(app, app.getString(R.string.flurry_api_key)),
                new FBEventProvider(app),
                new AFProvider(app, app.getString(R.string.appsflyer_dev_key))
        };

        // Enable tracking only for non-debuggable builds
        mTrackingEnabled = !ConfigSupplier.isDebuggable();

        // In debuggable builds the providers are built but never initialised. They stay
        // non-operational and would drop events even if tracking were switched on later.
        if(mTrackingEnabled) {
            for(AnalyticsProvider provider : mProviders) {
                provider.init();
            }
        }

    }

    // Get the Singleton AnalyticsBoss instance
    public static AnalyticsBoss getInstance() {
        // Created eagerly when the class loads; init(Application) is a separate step that callers
        // must make.
        return sInstance;
    }

    // Forwards the activity's onResume to the providers
    public void onResume(Activity activity) {
        if (mTrackingEnabled) {
            for(AnalyticsProvider p : mProviders) {
                p.onResume(activity);
            }
        }
    }

    // Forwards the activity's onPause to the providers
    public void onPause(Activity activity) {
        if (mTrackingEnabled) {
            for(AnalyticsProvider p : mProviders) {
                p.onPause(activity);
            }
        }
    }

    // Forwards the activity's onCreate to the providers
    public void onCreate(Activity activity) {
        if (mTrackingEnabled) {
            for(AnalyticsProvider p : mProviders) {
                p.onCreate(activity);
            }
        }
    }

    /**
     * This is an enum for all the easy to track simple events.
     */
    public enum SimpleEvent {
        /**
         * The label is the category string itself, "push event", not a separate value.
         */
        PUSH_PRESSED(CATEGORY_PUSH_EVENT, "push_pressed", CATEGORY_PUSH_EVENT),
        /**
         * Evaluated once when the enum class initialises, so the label does not follow later
         * changes to the debuggable flag.
         */
        DEBUG_STATE(CATEGORY_LOG_ACTION, "debug_state", String.valueOf(ConfigSupplier.isDebuggable())),
        TOP_PTR(CATEGORY_UI_ACTION, "top_ptr", ""),
        SETTINGS_CLICKED(CATEGORY_UI_ACTION, "settings_clicked", ""),
        APPLICATION_LAUNCHED(CATEGORY_UI_EVENT, "app_launched", "application"),
        APPLICATION_RESUMED(CATEGORY_UI_EVENT, "app_resumed", "application"),
        RATE_US(CATEGORY_UI_ACTION, "rate_us_clicked", ""),
        APP_SHARED(CATEGORY_UI_ACTION, "app_shared_clicked", ""),
        APP_FEEDBACK(CATEGORY_UI_ACTION, "feedback_clicked", ""),
        TUTORIAL_DISMISSED(CATEGORY_UI_ACTION, "tutorial_displayed", ""),
        NEWSFLASH_CLICKED(CATEGORY_UI_ACTION, "newsflash_clicked", "");

        // The attributes.
        String category;
        String action;
        String label;

        SimpleEvent(String category, String action, String label) {
            this.category = category;
            this.action = action;
            this.label = label;
        }

    }

    /** Track a simple event from a given SimpleEvent instance. */
    public void trackSimpleEvent(SimpleEvent evt) {
        internalTrackEvent(evt.category, evt.action, evt.label);
    }

    /**
     * This is an enum for the all the easy to track article events.
     * <p/>
     * Note that the item id will always be tracked as the event value.
     */
    public enum ArticleEvent {
        /**
         * The label is the literal "contentId". The actual id travels as the event value.
         */
        ITEM_CLICKED(CATEGORY_UI_ACTION, "item_clicked", "contentId"),
        PICTURE_OF_ITEM_VIEWED(CATEGORY_UI_ACTION, "photo_viewed", "contentId"),
        VIDEO_OF_ITEM_VIEWED(CATEGORY_UI_ACTION, "video_viewed", "contentId"),
        ITEM_DID_NOT_INTERACT(CATEGORY_UI_ACTION, "item_viewed_no_scroll", "contentId"),
        LIKE_PRESSED(CATEGORY_UI_ACTION, "likeClicked", "contentId"),
        DISLIKE_PRESSED(CATEGORY_UI_ACTION, "disLikeClicked", "contentId"),
        BOOKMARK_PRESSED(CATEGORY_UI_ACTION, "bookmarkClicked", "contentId"),
        COMMENT_PRESSED(CATEGORY_UI_ACTION, "commentClicked", "contentId"),
        COMMENT_SENT(CATEGORY_UI_ACTION, "commentSent", "contentId"),
        ITEM_SCROLLED_TO_END(CATEGORY_UI_ACTION, "item_viewed_scrolled_end", "contentId"),
        NEWSFLASH_ITEM_CLICKED(CATEGORY_UI_ACTION, "newsflash_item_clicked", "contentId");


        // The attributes.
        String category;
        String action;
        String label;

        ArticleEvent(String category, String action, String label) {
            this.category = category;
            this.action = action;
            this.label = label;
        }
    }

    /** Track an article event with a generic article. */
    public void trackArticleEvent(ArticleEvent evt, Article item) {
        // item must be non-null. Its id becomes the numeric event value.
        internalTrackEvent(evt.category, evt.action, evt.label, item.getId());
    }

    /** Track an article event from and article id. */
    public void trackArticleEvent(ArticleEvent evt, int id) {
        internalTrackEvent(evt.category, evt.action, evt.label, id);
    }

    public void trackPushWithOperationClicked(String params) {
        internalTrackEvent(AnalyticsBoss.CATEGORY_PUSH_EVENT, "push_pressed_with_operation", params);
    }

    /**
     * A screen view reaches providers twice: once as a page view and once as a "page_view" event.
     */
    public void trackScreenView(String screenName) {
        if (mTrackingEnabled) {
            for(AnalyticsProvider p: mProviders) {
                p.trackPageView(screenName);
            }
        }

        internalTrackEvent(AnalyticsBoss.CATEGORY_UI_ACTION, "page_view", screenName);

        // Logged even when tracking is disabled.
        Logger.info("ScreenView: {}", screenName);
    }

    public void trackPushSettingsChanged(boolean enabled) {
        internalTrackEvent(CATEGORY_UI_ACTION, "push_settings", enabled ? "enabled" : "disabled");
    }

    public void trackGallery(boolean isOpen) {
        // The label is null. GA and Flurry omit it, while AppsFlyer and Facebook still put the
        // null into their maps.
        internalTrackEvent(AnalyticsBoss.CATEGORY_UI_ACTION, isOpen ? "gallery_opened" : "gallery_closed", null);
    }

    public void trackFeedShown(String feedName) {
        internalTrackEvent(CATEGORY_UI_ACTION, "feed_shown", feedName);
    }

    /**
     * position is sent as a decimal string (3 -> "3") next to the id value.
     */
    public void trackYouMayAlsoLikedPressedAtPosition(int position, int id) {
        Map<String, String> params = new HashMap<>();
        params.put("position", Integer.toString(position));

        internalTrackEvent(CATEGORY_UI_ACTION, "ymal_clicked", "contentId", id, params);
    }

    public void trackSharePressedAtPosition(int position, int id, String provider) {

        Map<String, String> params = new HashMap<>();
        params.put("position", Integer.toString(position));
        // A null provider is stored as a null value in the params map.
        params.put("sharetype", provider);

        internalTrackEvent(CATEGORY_UI_ACTION, "share_bar_click", "contentId", id, params);
    }

    public void trackSocialShare(String network) {
        internalTrackEvent(CATEGORY_SOCIAL_ACTION, "shared", network);
    }

    public void trackSocialIdentityLogin(String network) {
        internalTrackEvent(CATEGORY_UI_ACTION, "social_login", network);
    }

    public void trackSocialIdentityLogout(String network) {
        internalTrackEvent(CATEGORY_UI_ACTION, "social_logout", network);
    }

    private void internalTrackEvent(String category, String action, String label) {
        internalTrackEvent(category, action, label, null, null);
    }

    private void internalTrackEvent(String category, String action, String label, Integer valueOrNull) {
        internalTrackEvent(category, action, label, valueOrNull, null);
    }

    /**
     * The single place where the enabled flag is checked for events. Both overloads above funnel
     * here with null for the value and params they lack.
     */
    private void internalTrackEvent(String category, String action, String label, Integer valueOrNull, Map<String, String> params) {

        // Only call the various providers if they are enabled.
        if(mTrackingEnabled) {
            for (AnalyticsProvider p : mProviders) {
                p.trackEvent(category, action, label, valueOrNull, params);
            }
        }
    }

    // Ad impression events
    public void trackAdImpression(String adNetwork, String adId) {
        // The label joins both parts, e.g. ("net", "42") -> "net - 42". A null argument is
        // formatted as "null".
        internalTrackEvent(CATEGORY_MONETIZATION, "AdImpression", String.format("%s - %s", adNetwork, adId));
    }

    // Ad click events
    public void trackAdClicked(String adNetwork, String adId) {
        internalTrackEvent(CATEGORY_MONETIZATION, "AdClicked", String.format("%s - %s", adNetwork, adId));
    }

    // Interstitial ad events
    public void trackInterstitialAdImpression(String adNetwork) {
        internalTrackEvent(CATEGORY_MONETIZATION, "InterstitialAdImpression", adNetwork);
    }

    public void trackInterstitialAdClicked(String adNetwork) {
        internalTrackEvent(CATEGORY_MONETIZATION, "InterstitialAdClicked", adNetwork);
    }

    public void trackFeedAdsInjected(int numberOfAds) {
        // The ad count is sent as the numeric value under the label "count".
        internalTrackEvent(CATEGORY_MONETIZATION, "FeedAdsInjected", "count", numberOfAds);
    }

    public void trackOldVersionUninstallResult(boolean isUninstalled) {
        internalTrackEvent(CATEGORY_UI_ACTION, "OldVersionUninstallResult", isUninstalled ? "true" : "false");
    }
}
