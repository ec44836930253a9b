/*
 * Wraps a Loader as a feed item and fixes its item type to LoadingScreen when built from a Loader.
 * It can also be rebuilt from a Parcel through CREATOR.
 */
package info.belvinex.peaksdk.fragments.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Placeholder row shown while the next page is loading; it carries the pending request.
 */
public class WrappedLoader extends ItemWrapper<Loader> implements Parcelable {

    protected WrappedLoader(Parcel in) {
        // Sets no item type itself, so whatever ItemWrapper reads back from the Parcel stands.
        super(in);
    }

    public static final Creator<WrappedLoader> CREATOR = new Creator<WrappedLoader>() {
        @Override
        public WrappedLoader createFromParcel(Parcel in) {
            return new WrappedLoader(in);
        }

        @Override
        public WrappedLoader[] newArray(int size) {
            return new WrappedLoader[size];
        }
    };

    /**
     * The item type is always LoadingScreen for this class.
     */
    public WrappedLoader(Loader loader) {
        super(loader);
        setItemType(ItemType.LoadingScreen);
    }
}
