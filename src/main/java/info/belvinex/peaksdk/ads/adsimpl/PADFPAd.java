/*
 * Wraps a DFP PublisherAdView for the ad queue and records its impression by hand on first
 * display, because the provider requests ads with manual impressions enabled.
 */
package info.belvinex.peaksdk.ads.adsimpl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import info.belvinex.peaksdk.ads.BelviNexAd;
import info.belvinex.peaksdk.ads.BelviNexAdParcelWrapper;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;

public class PADFPAd extends BelviNexAdParcelWrapper<PublisherAdView> implements Parcelable {

    /**
     * Guards onAdDisplayed so that repeated display calls record and track at most one impression
     * per instance.
     */
    private boolean mTracked = false;

    public PADFPAd(final Parcel in) {
        super(in);
    }

    public PADFPAd(final PublisherAdView ad) {
        super(ad);
    }

    @Override
    public AdType getAdType() {
        return AdType.DFP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PADFPAd> CREATOR = new Creator<PADFPAd>() {
        @Override
        public PADFPAd createFromParcel(final Parcel in) {
            return new PADFPAd(in);
        }

        @Override
        public PADFPAd[] newArray(final int size) {
            return new PADFPAd[size];
        }
    };

    public void onAdDisplayed() {
        if (!mTracked) {
            getWrappedAd().recordManualImpression();
            // The ad unit id comes from the view itself, which the provider set from its placement
            // id.
            AnalyticsBoss.getInstance().trackAdImpression("DFP", getWrappedAd().getAdUnitId());
            mTracked = true;
        }
    }
}
