package info.belvinex.peaksdk.ads;

import android.os.Parcel;

import info.belvinex.peaksdk.util.NoneParcelableHelper;

/**
 * Carries an ad object that cannot go into a Parcel itself. Only a string key from
 * NoneParcelableHelper is written, and reading the parcel turns that key back into the object.
 */
public abstract class BelviNexAdParcelWrapper<K> extends BelviNexAd {
    private K mWrappedAd;

    protected BelviNexAdParcelWrapper(final Parcel in) {
        super(in);
        // This is the first value in the parcel, because BelviNexAd reads nothing. It must match
        // the single string written by writeToParcel.
        final String key = in.readString();
        mWrappedAd = (K) NoneParcelableHelper.relinquish(key);
    }

    public BelviNexAdParcelWrapper(final K nativeAd) {
        mWrappedAd = nativeAd;
    }

    public K getWrappedAd() {
        return mWrappedAd;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The wrapped ad is never written to the parcel; only the key returned by place() is.
        final String key = NoneParcelableHelper.place(mWrappedAd);
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
