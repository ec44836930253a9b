package info.belvinex.peaksdk.ads.provider;

import android.content.Context;

import info.belvinex.peaksdk.ads.BelviNexAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Combines child providers. Children are asked in the order they were added, and the first child
 * with ads serves poll.
 */
public class FeedAdsProvider extends AbstractAdsProvider implements AbstractAdsProvider.OnAdsArrivedListener {

    private boolean mLoading = false;
    private final Set<AbstractAdsProvider> mArrivedProviders = new HashSet<>();

    private final List<AbstractAdsProvider> mFeedProviders = new ArrayList<>();

    public FeedAdsProvider(final Context context) {
        super(context, "feed", 0);
    }

    public void addProvider(final AbstractAdsProvider provider) {
        // Replaces any listener the child already had, so its arrivals are counted here.
        mFeedProviders.add(provider);
        provider.setOnAdsArrivedListener(this);
    }

    @Override
    protected boolean validatePlacementId(final String placementId) {
        return true;
    }

    /**
     * A batch is open while mLoading is true. Calls made during a batch are ignored until every
     * child has arrived.
     */
    @Override
    public void pollMore() {
        if (!mLoading) {
            mLoading = true;
            mArrivedProviders.clear();
            for (final AbstractAdsProvider adsProvider : mFeedProviders) {
                adsProvider.pollMore();
            }
        }
    }

    @Override
    public boolean hasAdsAvailable() {
        boolean retVal = false;
        for (final AbstractAdsProvider adsProvider : mFeedProviders) {
            retVal = adsProvider.hasAdsAvailable();
            if (retVal) {
                break;
            }
        }
        return retVal;
    }

    @Override
    public int getAvailableAdCount() {
        int retVal = 0;
        for (final AbstractAdsProvider adsProvider : mFeedProviders) {
            retVal += adsProvider.getAvailableAdCount();
        }
        return retVal;
    }

    @Override
    public BelviNexAd poll() {
        for (final AbstractAdsProvider adsProvider : mFeedProviders) {
            if (adsProvider.hasAdsAvailable()) {
                return adsProvider.poll();
            }
        }
        // Falls back to this provider's own queue, which only fills through addAd.
        return super.poll();
    }

    @Override
    public void onAdsArrived(final AbstractAdsProvider adsProvider, final Exception e) {
        // Each child counts once per batch, errors included. One child can report more than once,
        // because DFP notifies per ad and per failure.
        mArrivedProviders.add(adsProvider);
        // For example, with 2 children the batch closes once both have called back. Null is passed
        // on if any child has ads.
        if (mLoading && mArrivedProviders.size() == mFeedProviders.size()) {
            mLoading = false;
            if (mOnAdsArrivedListener != null) {
                mOnAdsArrivedListener.onAdsArrived(this, hasAdsAvailable() ? null : new Exception("All ad providers arrived empty"));
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        for (final AbstractAdsProvider feedProvider : mFeedProviders) {
            if (feedProvider != null) {
                feedProvider.onDestroy();
            }
        }
        mFeedProviders.clear();
    }
}
