/*
 * Holds two separate FeedAdsProvider instances in the same context, one for banner ads and one for
 * recommendation ads. Both start with no child providers, which callers add through addProvider.
 */
package info.belvinex.peaksdk.ads.provider;

import android.content.Context;

public class InnerItemAdsProvider {

    private final Context mContext;
    private FeedAdsProvider mBannerAdsProvider;
    private FeedAdsProvider mRecommendationAdsProvider;

    public InnerItemAdsProvider(final Context context) {
        mContext = context;
        mBannerAdsProvider = new FeedAdsProvider(mContext);
        mRecommendationAdsProvider = new FeedAdsProvider(mContext);
    }

    public FeedAdsProvider getBannerAdsProvider() {
        return mBannerAdsProvider;
    }

    public FeedAdsProvider getRecommendationAdsProvider() {
        return mRecommendationAdsProvider;
    }
}
