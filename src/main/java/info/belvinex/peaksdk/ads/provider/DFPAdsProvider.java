/*
 * Keeps a queue of DFP medium-rectangle banners filled up to the prefetch amount, loading one
 * PublisherAdView at a time. pollMore starts a load. The listener then either queues the ad and
 * calls pollMore again, or schedules a retry. poll takes an ad and triggers a refill. Every
 * success or failure is reported to the arrival listener. pause, resume and onDestroy forward to
 * the queued views.
 */
package info.belvinex.peaksdk.ads.provider;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import info.belvinex.peaksdk.ads.BelviNexAd;
import info.belvinex.peaksdk.ads.adsimpl.PADFPAd;
import info.belvinex.peaksdk.logic.ConfigSupplier;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.util.StringUtils;

import org.pmw.tinylog.Logger;

public class DFPAdsProvider extends AbstractAdsProvider {

    /**
     * Set only while a load is in flight. The listener clears it on success or failure so the next
     * pollMore can start.
     */
    private volatile PublisherAdView mCandidate;
    /**
     * Counts ads queued and not yet polled. It is incremented in onAdReceived and decremented in
     * poll.
     */
    private volatile int mAdCounter;
    private static final int MAX_CONSECUTIVE_ERRORS = 10;
    private static final int RETRY_DELAY_MS = 1000;

    private static final boolean DFP_ADS_ENABLED = true;
    /**
     * Counts failures since the last successful load and sets the retry delay.
     */
    private int errCounter = 0;
    private volatile boolean mDestroyed = false;

    public DFPAdsProvider(final Context context, final String placementId, final int prefetchAmount) {
        super(context, placementId, prefetchAmount);
        mAdCounter = 0;

    }

    @Override
    protected boolean validatePlacementId(final String placementId) {
        return !StringUtils.isEmpty(placementId);
    }

    /**
     * A non-null mCandidate means a request is in flight, so this call does nothing until that
     * request is cleared. After onDestroy, including a retry still pending, it does nothing.
     */
    @Override
    public synchronized void pollMore() {
        if (!mDestroyed && isOperational() && mCandidate == null) {
            // For example, with a prefetch amount of 3 and 3 ads queued, nothing loads until a
            // poll drops the counter to 2.
            if (mAdCounter < getPrefetchAmount()) {
                mCandidate = new PublisherAdView(mContext);
                mCandidate.setAdUnitId(getAdUnit());
                mCandidate.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                if (ConfigSupplier.isDebuggable()) {
                    builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                }
                // With manual impressions on, an impression counts only when PADFPAd.onAdDisplayed
                // records it.
                final PublisherAdRequest adRequest = builder.setManualImpressionsEnabled(true).build();
                mCandidate.setAdListener(new DFPAdListener());
                mCandidate.loadAd(adRequest);
            }
        }
    }

    private void retry() {

        // The Handler binds to the calling thread's Looper, so the delayed pollMore runs there.
        final Handler handler = new Handler();
        // Failures 1 through 9 leave errCounter below 10 and retry after 1 s. From the 10th
        // consecutive failure on, each retry waits 60 s until a load succeeds and resets the
        // counter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollMore();
            }
        }, errCounter < MAX_CONSECUTIVE_ERRORS ? RETRY_DELAY_MS : 60 * 1000);
    }

    private String getAdUnit() {
        return getPlacementId();
    }

    private class DFPAdListener extends AdListener {
        @Override
        public void onAdFailedToLoad(final int errorCode) {
            super.onAdFailedToLoad(errorCode);
            final String errorMSG = "Error receiving DFP ad: " + getErrorMSGFromCode(errorCode);
            Logger.error(getClass().getName(), errorMSG);
            errCounter++;
            // Clearing the candidate before retry lets the delayed pollMore start a new load.
            mCandidate = null;
            notifyAdsArrivedListener(new IllegalStateException(errorMSG));
            retry();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            errCounter = 0;
            Logger.debug("Got a DFP ad");
            // The view is read before the field is cleared, because the pollMore inside
            // onAdReceived may assign a new candidate.
            final PublisherAdView ad = mCandidate;
            mCandidate = null;
            onAdReceived(ad);
        }

        @Override
        public void onAdOpened() {
            // Opening the ad is tracked as a click.
            AnalyticsBoss.getInstance().trackAdClicked("DFP", getPlacementId());
        }
    }

    public static String getErrorMSGFromCode(final int errorCode) {
        String retVal;
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                retVal = "ERROR_INTERNAL_ERROR";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                retVal = "ERROR_INVALID_REQUEST";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                retVal = "ERROR_NETWORK_ERROR";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                retVal = "ERROR_NO_FILL";
                break;
            default:
                retVal = "Unknown";
                break;
        }

        // An unrecognised code 42 gives "Unknown (42)".
        return retVal + " (" + errorCode + ")";
    }

    private void onAdReceived(final PublisherAdView ad) {
        // A null ad, or one arriving while not operational, is dropped without notifying the
        // listener.
        if (isOperational()) {
            if (ad != null) {
                addAd(new PADFPAd(ad));
                mAdCounter++;
                notifyAdsArrivedListener(null);
                // This chains the next load until the prefetch amount is reached.
                pollMore();
            }
        }
    }

    @Override
    public boolean isOperational() {
        return DFP_ADS_ENABLED && super.isOperational();
    }

    @Override
    public BelviNexAd poll() {
        final BelviNexAd ad = super.poll();
        if (ad != null) {
            // Taking an ad frees a prefetch slot, so pollMore refills it.
            mAdCounter--;
            pollMore();
        }
        return ad;
    }

    public void pause() {
        // The loop walks a copy of the queue, so it does not depend on the deque staying
        // unchanged.
        final Object[] ads = mBelviNexAds.toArray();
        for (final Object ad : ads) {
            if (ad instanceof PADFPAd) {
                ((PADFPAd) ad).getWrappedAd().pause();
            }
        }
    }

    public void resume() {
        final Object[] ads = mBelviNexAds.toArray();
        for (final Object ad : ads) {
            if (ad instanceof PADFPAd) {
                ((PADFPAd) ad).getWrappedAd().resume();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Any failure while destroying the views is swallowed, so super.onDestroy still runs. A
        // request still in flight is destroyed too, and no further load starts (see pollMore).
        mDestroyed = true;
        try {
            if (mCandidate != null) {
                mCandidate.destroy();
            }
            final Object[] ads = mBelviNexAds.toArray();
            for (final Object ad : ads) {
                if (ad instanceof PADFPAd) {
                    ((PADFPAd) ad).getWrappedAd().destroy();
                }
            }
        } catch (Throwable e) {
            // DO nothing
        }
        super.onDestroy();
    }
}
