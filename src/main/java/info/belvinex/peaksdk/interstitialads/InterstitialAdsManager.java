/*
 * Keeps two ad unit ids in static fields and, on request, builds a PublisherInterstitialAd for one
 * of them, starts loading it and shows it from onAdLoaded. Only the most recently requested ad,
 * held in sPendingAd, may be shown. A failed load or a close clears that field only if it still
 * points at the same ad. Impressions and clicks are tracked through AnalyticsBoss.
 */
package info.belvinex.peaksdk.interstitialads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.util.StringUtils;

import org.pmw.tinylog.Logger;

/**
 * Full-screen DFP ads: the feed unit's when the app starts, the tag unit's when another feed is
 * chosen. Each is loaded on demand and shown as soon as it has loaded; no unit, no ad.
 */
public class InterstitialAdsManager {

    private static final String AD_NETWORK = "DFP";

    private static String sFeedAdUnit;
    private static String sTagAdUnit;
    /**
     * The latest requested ad; an earlier one still loading is no longer shown.
     */
    private static PublisherInterstitialAd sPendingAd;

    /**
     * Either id may be left empty to turn that ad off.
     */
    public static void setAdunits(String feedAdUnit, String tagAdUnit) {
        sFeedAdUnit = feedAdUnit;
        sTagAdUnit = tagAdUnit;
    }

    public static void showInterstitialOnStart(Activity activity) {
        loadAndShow(activity, sFeedAdUnit);
    }

    public static void showInterstitialOnTagChange(Context context) {
        loadAndShow(context, sTagAdUnit);
    }

    private static void loadAndShow(final Context context, String adUnit) {
        if (StringUtils.isEmpty(adUnit)) {
            return;
        }
        final PublisherInterstitialAd ad = new PublisherInterstitialAd(context);
        ad.setAdUnitId(adUnit);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A finishing activity must not show the ad; a context that is not an Activity is
                // never treated as gone.
                boolean gone = context instanceof Activity && ((Activity) context).isFinishing();
                // Example: a tag change while the start ad loads replaces sPendingAd, so when the
                // start ad's onAdLoaded fires it finds ad != sPendingAd and is never shown.
                if (ad == sPendingAd && !gone && ad.isLoaded()) {
                    ad.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.warn("Interstitial not loaded, error {}", errorCode);
                release(ad);
            }

            @Override
            public void onAdOpened() {
                AnalyticsBoss.getInstance().trackInterstitialAdImpression(AD_NETWORK);
            }

            @Override
            public void onAdLeftApplication() {
                AnalyticsBoss.getInstance().trackInterstitialAdClicked(AD_NETWORK);
            }

            @Override
            public void onAdClosed() {
                release(ad);
            }
        });
        // Set before loadAd, so every listener callback compares against this ad.
        sPendingAd = ad;
        ad.loadAd(new PublisherAdRequest.Builder().build());
    }

    private static void release(PublisherInterstitialAd ad) {
        // The identity check stops a late callback from an older ad from clearing a newer pending
        // one.
        if (sPendingAd == ad) {
            sPendingAd = null;
        }
    }
}
