/*
 * Base for ad sources that keep fetched ads in a FIFO queue. Subclasses fetch in pollMore, enqueue
 * with addAd or addAds and report through notifyAdsArrivedListener, and callers take ads with
 * poll. When the placement id fails validation the provider is not operational, so poll returns
 * null and hasAdsAvailable is false.
 */
package info.belvinex.peaksdk.ads.provider;

import android.content.Context;

import info.belvinex.peaksdk.ads.BelviNexAd;

import java.util.ArrayDeque;
import java.util.List;

public abstract class AbstractAdsProvider {

    protected final Context mContext;
    private final boolean mIsOperational;
    protected final ArrayDeque<BelviNexAd> mBelviNexAds = new ArrayDeque<>();
    private final String mPlacementId;
    private final int mPrefetchAmount;
    protected OnAdsArrivedListener mOnAdsArrivedListener;

    public AbstractAdsProvider(final Context context, final String placementId, final int prefetchAmount) {
        mPlacementId = placementId;
        mPrefetchAmount = prefetchAmount;
        mContext = context;
        // validatePlacementId runs inside this constructor, before subclass fields are
        // initialised, so an override must rely only on its argument. The result is fixed for the
        // life of the object.
        mIsOperational = validatePlacementId(mPlacementId);
    }

    public boolean isOperational() {
        return mIsOperational;
    }

    protected int getPrefetchAmount() {
        return mPrefetchAmount;
    }

    protected String getPlacementId() {
        return mPlacementId;
    }

    protected void addAds(final List<BelviNexAd> ads) {
        mBelviNexAds.addAll(ads);
    }

    public boolean hasAdsAvailable() {
        return isOperational() && mBelviNexAds.size() > 0;
    }

    public int getAvailableAdCount() {
        // Unlike hasAdsAvailable, this ignores isOperational and only counts queued ads.
        return mBelviNexAds.size();
    }

    public BelviNexAd poll() {
        // Returns the oldest ad first, and null when the queue is empty.
        return isOperational() ? mBelviNexAds.poll() : null;
    }

    protected void addAd(final BelviNexAd ad) {
        mBelviNexAds.add(ad);
    }

    protected abstract boolean validatePlacementId(final String placementId);

    public abstract void pollMore();

    protected void notifyAdsArrivedListener(final Exception e) {
        if (mOnAdsArrivedListener != null) {
            mOnAdsArrivedListener.onAdsArrived(this, e);
        }
    }

    public OnAdsArrivedListener getOnAdsArrivedListener() {
        return mOnAdsArrivedListener;
    }

    public void setOnAdsArrivedListener(final OnAdsArrivedListener onAdsArrivedListener) {
        mOnAdsArrivedListener = onAdsArrivedListener;
    }

    public interface OnAdsArrivedListener {
        void onAdsArrived(final AbstractAdsProvider adsProvider, final Exception e);
    }

    public void onDestroy() {
    }
}
