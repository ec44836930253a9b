/*
 * Exposes a React Native module through which JavaScript drives the native screen that shows one
 * inner item: navigation, orientation, over-scroll, login state, link opening, date formatting and
 * analytics. Most @ReactMethod calls are posted to a main-looper Handler and then forwarded to the
 * ReactBridgeProvider, SessionManager, ImageBoss or AnalyticsBoss. The orientation query, the
 * login methods and the date formatters run on the calling thread and answer through a JS
 * Callback. The formatters share static SimpleDateFormat instances and one static Date, all used
 * under a lock on the class.
 */
package info.belvinex.peaksdk.reactNative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.ImageBoss;
import info.belvinex.peaksdk.logic.PeakSdk;
import info.belvinex.peaksdk.logic.SessionManager;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.util.ArticleHelper;
import info.belvinex.peaksdk.util.AsyncOrientationHelper;
import info.belvinex.peaksdk.util.EngDateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.pmw.tinylog.Logger;

public class InnerItemBridge extends ReactContextBaseJavaModule
{
    /**
     * The host that receives every UI and navigation request. It is set once in the constructor
     * and used afterwards without a null check.
     */
    private ReactBridgeProvider mReactBridgeProvider;

    /**
     * Implemented by the host screen. Posted calls reach it on the main thread, but
     * isOrientationLandscape and getContextActivity are called directly on the thread the React
     * method runs on.
     */
    public interface ReactBridgeProvider
    {
        void closeInnerItem();
        Activity getContextActivity();
        boolean isOrientationLandscape();
        void openBreakingNewsArticle(String id);
        void openOverlayArticle(String id, boolean fade);
        void toggleOrientation();
        void restoreOrientation();
        void unlockOrientation();
        void openDevMenu();
        void onInnerItemOverScroll(float value);
        void onInnerItemOverScrollEnded();
        void updateArticle(int id, String article);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public InnerItemBridge(ReactApplicationContext reactContext, ReactBridgeProvider reactBridgeProvider)
    {
        super(reactContext);
        mReactBridgeProvider = reactBridgeProvider;
    }

    @Override
    public String getName()
    {
        // JavaScript looks the module up under this exact string, so changing it breaks every JS
        // call to the bridge.
        return "InnerItemBridge";
    }

    @ReactMethod
    public void openBreakingNewsArticle(final String articleId)
    {
        // Like the other void forwarders below, this returns at once. The provider call runs later
        // on the main thread, in the order JS made the calls.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mReactBridgeProvider.openBreakingNewsArticle(articleId);
            }
        });
    }

    @ReactMethod
    public void backPressed()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A back press from JS closes the inner item through the provider.
                mReactBridgeProvider.closeInnerItem();
            }
        });
    }

    @ReactMethod
    public void unlockOrientation()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mReactBridgeProvider.unlockOrientation();
            }
        });
    }

    @ReactMethod
    public void restoreOrientation()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mReactBridgeProvider.restoreOrientation();
            }
        });
    }

    @ReactMethod
    public void toggleOrientation()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mReactBridgeProvider.toggleOrientation();
            }
        });
    }

    @ReactMethod
    public void isOrientationLandscape(Callback callback)
    {
        // Answered synchronously on the calling thread instead of being posted, so the provider's
        // answer is read off the UI thread.
        callback.invoke(mReactBridgeProvider.isOrientationLandscape());
    }

    @ReactMethod
    public void asyncRestoreOrientation(final Callback callback)
    {
        // The callback gets true once AsyncOrientationHelper reports the change. The target value
        // it passes is ignored.
        AsyncOrientationHelper.restoreOrientation(mReactBridgeProvider.getContextActivity(), new AsyncOrientationHelper.OnOrientationChangedListener()
        {
            @Override
            public void onOrientationChanged(int target)
            {
                callback.invoke(true);
            }
        });
    }

    /**
     * These are shared by every instance and are not thread-safe; the methods below touch them and
     * dateCached only inside blocks synchronized on the class. They use the device's default time
     * zone and locale, so an input parsed as UTC is shown in local time.
     */
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * A single Date is reused by every formatter. setTime and format run together inside the class
     * lock, so another call cannot move it between the two steps.
     */
    private static Date dateCached = new Date();
    private static SimpleDateFormat dateAndHourFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    @ReactMethod
    public String getFormattedDateTime(String date, boolean addDescription, boolean isModified, Callback callback)
    {
        // Returns "" on every path. The result reaches JS only through the callback, and only when
        // date is non-empty and no exception is thrown.
        if(!TextUtils.isEmpty(date))
        {
            // A result of -1 counts as unparsed and is replaced below by the current time.
            long parsedDate = EngDateUtils.getDateTimeFromString(date);
            try
            {
                ReactApplicationContext reactApplicationContext = getReactApplicationContext();
                String d = String.valueOf(ArticleHelper.getFormattedCreationDate(reactApplicationContext, parsedDate == -1 ? System.currentTimeMillis() : parsedDate, addDescription, isModified));
                callback.invoke(d);
            }
            catch (Exception e)
            {
                // When an exception is caught it is logged, and the callback is not invoked at all
                // for this call.
                Logger.error(e);
            }
        }
        return "";
    }

    @ReactMethod
    public String getPrettyDateAndHour(String date, boolean modified, Callback callback)
    {
        if(!TextUtils.isEmpty(date))
        {
            // Patterns are tried from most to least precise, and the loop stops at the first that
            // parses. Each one reads as UTC unless the string carries its own offset, which only
            // the first pattern accepts. An input with seconds but no milliseconds fails the first
            // two patterns and matches the third.
            String[] possibilities = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
            long parsedDate = -1;
            int pos = 0;
            while(pos < possibilities.length && parsedDate == -1)
            {
                try
                {

                    // A fresh SimpleDateFormat for each attempt keeps parsing away from the
                    // shared, lock-guarded formatters.
                    SimpleDateFormat sdf = new SimpleDateFormat(possibilities[pos]);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    parsedDate = sdf.parse(date).getTime();
                }
                catch (ParseException pe)
                {}
                pos++;
            }
            try
            {
                synchronized (InnerItemBridge.class)
                {
                    // Falls back to the current time when no pattern matched, so a malformed date
                    // shows the present moment rather than nothing.
                    dateCached.setTime(parsedDate == -1 ? System.currentTimeMillis() : parsedDate);
                    String formatted = dateAndHourFormat.format(dateCached);
                    // The label comes from the date_updated string when modified is true and from
                    // date_created otherwise. It is joined by a space to day.month.year
                    // hour:minute in the device's local time.
                    if(modified)
                        formatted = String.format("%s %s", getReactApplicationContext().getString(R.string.date_updated), formatted);
                    else
                        formatted = String.format("%s %s", getReactApplicationContext().getString(R.string.date_created), formatted);
                    callback.invoke(formatted);
                }
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
        return "";
    }

    /**
     * Parses and falls back exactly like getPrettyDateAndHour but prints only hour and minute. A
     * UTC 14:30 input shows as 15:30 on a device one hour ahead of UTC.
     */
    @ReactMethod
    public String getFormattedTime(String date, Callback callback)
    {
        if(!TextUtils.isEmpty(date))
        {
            String[] possibilities = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
            long parsedDate = -1;
            int pos = 0;
            while(pos < possibilities.length && parsedDate == -1)
            {
                try
                {

                    SimpleDateFormat sdf = new SimpleDateFormat(possibilities[pos]);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    parsedDate = sdf.parse(date).getTime();
                }
                catch (ParseException pe)
                {}
                pos++;
            }
            try
            {
                synchronized (InnerItemBridge.class)
                {
                    dateCached.setTime(parsedDate == -1 ? System.currentTimeMillis() : parsedDate);
                    String formatted = hourFormat.format(dateCached);
                    callback.invoke(formatted);
                }
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
        return "";
    }

    /**
     * Parses and falls back exactly like getPrettyDateAndHour but prints only day.month.year in
     * the device zone. A late-evening UTC time can therefore show as the next day on a device
     * ahead of UTC.
     */
    @ReactMethod
    public String getFormattedDate(String date, Callback callback)
    {
        if(!TextUtils.isEmpty(date))
        {
            String[] possibilities = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
            long parsedDate = -1;
            int pos = 0;
            while(pos < possibilities.length && parsedDate == -1)
            {
                try
                {

                    SimpleDateFormat sdf = new SimpleDateFormat(possibilities[pos]);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    parsedDate = sdf.parse(date).getTime();
                }
                catch (ParseException pe)
                {}
                pos++;
            }
            try
            {
                synchronized (InnerItemBridge.class)
                {
                    dateCached.setTime(parsedDate == -1 ? System.currentTimeMillis() : parsedDate);
                    String formatted = dateFormat.format(dateCached);
                    callback.invoke(formatted);
                }
            }
            catch (Exception e)
            {
                Logger.error(e);
            }
        }
        return "";
    }

    @ReactMethod
    public void onInnerItemOverScroll(final float distance)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The over-scroll distance from JS is passed on unchanged, and
                // onInnerItemOverScrollEnded marks the end of the gesture.
                mReactBridgeProvider.onInnerItemOverScroll(distance);
            }
        });
    }

    @ReactMethod
    public void onInnerItemOverScrollEnded()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mReactBridgeProvider.onInnerItemOverScrollEnded();
            }
        });
    }

    @ReactMethod
    public void openOverlayArticle(final String id)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Overlay articles opened from JS always pass fade as false.
                mReactBridgeProvider.openOverlayArticle(id, false);
            }
        });
    }

    @ReactMethod
    public void openDevMenu()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mReactBridgeProvider.openDevMenu();
            }
        });
    }

    @ReactMethod
    public void isLoggedIn(Callback callback)
    {
        // Read on the calling thread and sent straight back to JS.
        callback.invoke(SessionManager.getInstance().isSignedIn());
    }

    @ReactMethod
    public void login(final Callback callback)
    {
        // Starts no sign-in itself. It waits for the next session state change reported by
        // SessionManager and passes that state's toString to JS.
        SessionManager.OnSessionStateChangeListener onSessionStateChangeListener = new SessionManager.OnSessionStateChangeListener()
        {
            @Override
            public void onSessionStateChange(SessionManager manager, SessionManager.State state)
            {
                // The listener removes itself before invoking the callback, so the callback fires
                // only for the first change; a React Native callback may be invoked only once.
                manager.removeOnSessionStateChangeListener(this);
                callback.invoke(state.toString());
                sTemporaryJsListener = null;
            }
        };
        // The static field holds a strong reference to the listener until the listener fires and
        // clears it.
        sTemporaryJsListener = onSessionStateChangeListener;
        SessionManager.getInstance().addOnSessionStateChangeListener(sTemporaryJsListener);
    }

    /**
     * Shared by all instances, it holds the listener registered by the most recent login call.
     */
    private static SessionManager.OnSessionStateChangeListener sTemporaryJsListener;

    @ReactMethod
    public void updateArticle(final int articleId, final String article)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mReactBridgeProvider.updateArticle(articleId, article);
            }
        });
    }

    @ReactMethod
    public void prefetchImage(final String url)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Image prefetching is started from the main thread.
                ImageBoss.prefetchImage(url);
            }
        });
    }

    @ReactMethod
    public void handleNonHttpLink(final String url)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Uri uri = null;
                boolean error = false;
                try
                {
                    // Parse errors are swallowed, and the null uri that follows marks the link as
                    // failed.
                    uri = Uri.parse(url);
                }
                catch (Throwable t)
                {}
                if(uri != null)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Passing the app's package name as EXTRA_APPLICATION_ID lets a browser reuse
                    // the window it opened for this app.
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, getReactApplicationContext().getPackageName());
                    // Required because the activity is started from the application context, which
                    // is not an Activity and has no task of its own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try
                    {
                        getReactApplicationContext().startActivity(intent);
                    }
                    catch (Throwable t)
                    {
                        // Any failure to start the activity, such as no installed app handling the
                        // scheme, turns into the error toast below instead of an exception.
                        error = true;
                    }
                }
                else
                    error = true;
                if(error)
                    Toast.makeText(getReactApplicationContext(), getReactApplicationContext().getString(R.string.error_chooser), Toast.LENGTH_LONG).show();
            }
        });
    }

    @ReactMethod
    public void trackLikePressed(final int articleId)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Each tracker method below posts one AnalyticsBoss call with the article id or
                // other values JS sent.
                AnalyticsBoss.getInstance().trackArticleEvent(AnalyticsBoss.ArticleEvent.LIKE_PRESSED, articleId);
            }
        });
    }

    @ReactMethod
    public void trackBookmarkPressed(final int articleId)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackArticleEvent(AnalyticsBoss.ArticleEvent.BOOKMARK_PRESSED, articleId);
            }
        });
    }

    @ReactMethod
    public void trackCommentPressed(final int articleId)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackArticleEvent(AnalyticsBoss.ArticleEvent.COMMENT_PRESSED, articleId);
            }
        });
    }

    @ReactMethod
    public void trackCommentSent(final int articleId)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackArticleEvent(AnalyticsBoss.ArticleEvent.COMMENT_SENT, articleId);
            }
        });
    }

    @ReactMethod
    public void trackGallery(final boolean opened)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackGallery(opened);
            }
        });
    }

    @ReactMethod
    public void trackViewedVideoOfItem(final int articleId)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackArticleEvent(AnalyticsBoss.ArticleEvent.VIDEO_OF_ITEM_VIEWED, articleId);
            }
        });
    }

    @ReactMethod
    public void trackScreenView(final String pageName)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackScreenView(pageName);
            }
        });
    }

    @ReactMethod
    public void trackYouMayAlsoLikedPressedAtPosition(final int articleId, final int position)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // AnalyticsBoss takes position first and articleId second, the reverse of this
                // method's parameters, so keep that order when changing either side.
                AnalyticsBoss.getInstance().trackYouMayAlsoLikedPressedAtPosition(position, articleId);
            }
        });
    }

    @ReactMethod
    public void trackSharePressedAtPosition(final int articleId, final int position, final String type)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Arguments are reordered as position, articleId, type to fit the AnalyticsBoss
                // signature.
                AnalyticsBoss.getInstance().trackSharePressedAtPosition(position, articleId, type);
            }
        });
    }

    @ReactMethod
    public void trackViewOfItemDidNotInteractFor(final int articleId)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackArticleEvent(AnalyticsBoss.ArticleEvent.ITEM_DID_NOT_INTERACT, articleId);
            }
        });
    }

    @ReactMethod
    public void trackViewOfItemScrolledToEndFor(final int articleId)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackArticleEvent(AnalyticsBoss.ArticleEvent.ITEM_SCROLLED_TO_END, articleId);
            }
        });
    }

    @ReactMethod
    public void trackAdImpression(final String network, final String nativeAdId)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackAdImpression(network, nativeAdId);
            }
        });
    }

    @ReactMethod
    public void trackAdClicked(final String network, final String nativeAdId)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AnalyticsBoss.getInstance().trackAdClicked(network, nativeAdId);
            }
        });
    }

    /**
     * Static helper that collects the starting values for the JS side into a Bundle. These are the
     * overlay flag plus the base URL, provider id, device id, OS language and OS version from the
     * SDK config.
     */
    public static Bundle createDefaultProps(Context context, boolean overlay)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("overlay", overlay);
        bundle.putString("baseUrl", PeakSdk.getConfig().getBaseUrl());
        bundle.putString("providerId", PeakSdk.getConfig().getProviderId());
        bundle.putString("deviceUniqueId", PeakSdk.getConfig().getDeviceId());
        bundle.putString("osLanguage",PeakSdk.getConfig().getOperatingSystemLanguage());
        bundle.putString("osVersion",PeakSdk.getConfig().getOperatingSystemVersion());
        // Adds a User-Agent header only when the override_user_agent boolean resource is true.
        // Otherwise the Bundle has no httpHeaders key at all.
        if(context.getResources().getBoolean(R.bool.override_user_agent))
        {
            Bundle headers = new Bundle();
            headers.putString("User-Agent", context.getString(R.string.app_user_agent));
            bundle.putBundle("httpHeaders", headers);
        }
        return bundle;
    }
}
