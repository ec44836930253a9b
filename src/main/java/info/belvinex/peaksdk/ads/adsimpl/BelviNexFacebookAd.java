/*
 * Wraps a Facebook NativeAd so it can be queued and sent through a Parcel, and reports its clicks
 * and impressions to analytics under the tag "FBA" with the placement id. The constructor
 * registers the wrapper as the ad's listener, so tracking runs for instances built from a live
 * NativeAd.
 */
package info.belvinex.peaksdk.ads.adsimpl;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import info.belvinex.peaksdk.ads.BelviNexAd;
import info.belvinex.peaksdk.ads.BelviNexAdParcelWrapper;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;

public class BelviNexFacebookAd extends BelviNexAdParcelWrapper<NativeAd> implements Parcelable, AdListener {

    private String mPlacementId;

    public BelviNexFacebookAd(final NativeAd nativeAd, final String placementId) {
        super(nativeAd);
        mPlacementId = placementId;
        nativeAd.setAdListener(this);
    }

    /**
     * Only the wrapped ad is read back, through the parent. The placement id is not part of the
     * parcel, so it stays null here and no listener is set on the ad.
     */
    protected BelviNexFacebookAd(final Parcel in) {
        super(in);
    }

    public static final Creator<BelviNexFacebookAd> CREATOR = new Creator<BelviNexFacebookAd>() {
        @Override
        public BelviNexFacebookAd createFromParcel(final Parcel in) {
            return new BelviNexFacebookAd(in);
        }

        @Override
        public BelviNexFacebookAd[] newArray(final int size) {
            return new BelviNexFacebookAd[size];
        }
    };

    @Override
    public AdType getAdType() {
        return AdType.FacebookNative;
    }

    @Override
    public void onError(final Ad ad, final AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
        AnalyticsBoss.getInstance().trackAdClicked("FBA", mPlacementId);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        AnalyticsBoss.getInstance().trackAdImpression("FBA", mPlacementId);
    }

    public NativeAd getNativeAd() {
        return getWrappedAd();
    }
}
