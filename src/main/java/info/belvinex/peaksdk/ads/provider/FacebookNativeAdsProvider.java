/*
 * Serves Facebook native ads through a NativeAdsManager instead of the inherited queue. pollMore
 * asks the manager to load, onAdsLoaded records how many unique ads it holds, and poll wraps each
 * ad the manager hands out in a BelviNexFacebookAd. The manager is created only when the placement
 * id is valid. Otherwise pollMore and poll report "Provider is not operational" to the listener.
 */
package info.belvinex.peaksdk.ads.provider;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import info.belvinex.peaksdk.ads.BelviNexAd;
import info.belvinex.peaksdk.ads.adsimpl.BelviNexFacebookAd;
import info.belvinex.peaksdk.logic.ConfigSupplier;
import info.belvinex.peaksdk.util.StringUtils;

import org.pmw.tinylog.Logger;

public class FacebookNativeAdsProvider extends AbstractAdsProvider implements NativeAdsManager.Listener {

    private NativeAdsManager mNativeAdsManager;

    /**
     * Set when a load succeeds and not reset in this class, so a later error leaves earlier ads
     * available.
     */
    private boolean mAdsLoaded;
    /**
     * Counts the ads still to hand out from the last load. It is used in place of the queue size.
     */
    private int mAdCounter;

    public FacebookNativeAdsProvider(final Context context, final String placementId, final int prefetchAmount) {
        super(context, placementId, prefetchAmount);

        if (isOperational()) {
            Logger.debug("FacebookNativeAdsProvider started");
            // The manager is asked for prefetchAmount ads per load.
            mNativeAdsManager = new NativeAdsManager(context, placementId, prefetchAmount);
            if (ConfigSupplier.isDebuggable()) {
                AdSettings.addTestDevice("77a9a07832b5dfd186fbbcb57000bf9c");
                AdSettings.addTestDevice("fa025cb33d4fc1adfe31a305234934d1");
                AdSettings.addTestDevice("5b7b4ef3155c5e78c9d4944bcfcc4928");
                AdSettings.addTestDevice("c99a53879dfec899f3bede02fea7aaff");
                AdSettings.addTestDevice("d7da44e055120df1a54ca09e02ec43d8");
            }
            // These AdSettings calls are static, so they apply to the whole Facebook SDK and not
            // just this provider.
            AdSettings.setVideoAutoplayOnMobile(true);
            AdSettings.setVideoAutoplay(true);
            mNativeAdsManager.setListener(this);
        } else {
            Logger.debug("FacebookNativeAdsProvider disabled");
        }
    }

    @Override
    protected boolean validatePlacementId(final String placementId) {
        return !StringUtils.isEmpty(placementId);
    }

    @Override
    public void pollMore() {
        if (isOperational()) {
            mNativeAdsManager.loadAds();
        } else {
            // Reporting the error keeps a parent FeedAdsProvider from waiting forever for this
            // child in its batch.
            notifyNotOperational();
        }
    }

    private void notifyNotOperational() {
        notifyAdsArrivedListener(new IllegalStateException("Provider is not operational"));
    }

    @Override
    public BelviNexAd poll() {
        if (isOperational()) {
            if (hasAdsAvailable()) {
                final NativeAd nativeAd = mNativeAdsManager.nextNativeAd();
                // The counter drops before the null check, so a null ad still uses up one slot.
                mAdCounter--;
                if (nativeAd != null) {
                    return new BelviNexFacebookAd(nativeAd, getPlacementId());
                }
            }
        } else {
            notifyNotOperational();
        }
        return null;
    }

    @Override
    public boolean hasAdsAvailable() {
        return isOperational() && mAdsLoaded && mAdCounter > 0;
    }

    @Override
    public void onAdsLoaded() {
        if (isOperational()) {
            mAdsLoaded = true;
            // For example, if 5 unique ads loaded, the next 5 polls may return ads. After that
            // hasAdsAvailable is false until the next load.
            mAdCounter = mNativeAdsManager.getUniqueNativeAdCount();
            if (mOnAdsArrivedListener != null) {
                mOnAdsArrivedListener.onAdsArrived(this, null);
            }
        }
    }

    @Override
    public void onAdError(final AdError adError) {
        Logger.error("onAdError - {}", adError.getErrorMessage());
        if (mOnAdsArrivedListener != null) {
            // Passes the SDK message on as the error and leaves mAdsLoaded and the counter as they
            // were.
            mOnAdsArrivedListener.onAdsArrived(this, new Exception(adError.getErrorMessage()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNativeAdsManager != null) {
            // Detaching the listener stops late load callbacks from reaching this destroyed
            // provider.
            mNativeAdsManager.setListener(null);
            mNativeAdsManager = null;
        }
    }
}
