/*
 * Wraps a BelviNexAd as an Ad-typed item together with a display-type string, which is written to
 * the parcel after the base payload and tag.
 */
package info.belvinex.peaksdk.fragments.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import info.belvinex.peaksdk.ads.BelviNexAd;

public class WrappedAd extends ItemWrapper<BelviNexAd> implements Parcelable {


    private final String mDisplayType;

    protected WrappedAd(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the string after super.writeToParcel.
        mDisplayType = in.readString();
    }

    public static final Creator<WrappedAd> CREATOR = new Creator<WrappedAd>() {
        @Override
        public WrappedAd createFromParcel(Parcel in) {
            return new WrappedAd(in);
        }

        @Override
        public WrappedAd[] newArray(int size) {
            return new WrappedAd[size];
        }
    };

    public WrappedAd(BelviNexAd belviNexAd, String assignedDisplayType) {
        super(belviNexAd);
        mDisplayType=assignedDisplayType;
        // The feed's click listener forwards only Article items, so items tagged Ad here are never
        // passed on as clicks.
        setItemType(ItemType.Ad);
    }
    public String getDisplayType() {
        return mDisplayType;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mDisplayType);
    }
}
