package info.belvinex.peaksdk.ads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All ads used in PeakSDK will extend this class.
 */
public abstract class BelviNexAd implements Parcelable {
    /**
     * Base class for every ad the SDK hands out. Subclasses return their network through getAdType
     * and supply their own Parcelable CREATOR.
     */
    public BelviNexAd() {
    }

    /**
     * Reads nothing, so a subclass's first parcel value is its own.
     */
    protected BelviNexAd(final Parcel in) {
    }

    public abstract AdType getAdType();

    public enum AdType {
        FacebookNative,
        DFP
    }
}
