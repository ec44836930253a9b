/*
 * Pairs a Parcelable payload with an ItemType tag so that articles, ads and loading screens can
 * sit in one list and travel through a Parcel. The parcel holds the payload first, then the tag as
 * a Serializable. Subclasses append their own fields after the base ones, so both their reading
 * constructor and writeToParcel must call the super version first.
 */
package info.belvinex.peaksdk.fragments.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemWrapper<Wrapped extends Parcelable> implements Parcelable {


    public enum ItemType {Article, Ad, LoadingScreen}

    private Wrapped mWrapped;
    private ItemType mItemType;

    protected ItemWrapper(Parcel in) {
        // The payload is read with this class's class loader, and the read order must match
        // writeToParcel exactly.
        mWrapped = in.readParcelable(ItemWrapper.class.getClassLoader());
        mItemType = (ItemType) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mWrapped, flags);
        dest.writeSerializable(mItemType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemWrapper> CREATOR = new Creator<ItemWrapper>() {
        @Override
        public ItemWrapper createFromParcel(Parcel in) {
            return new ItemWrapper(in);
        }

        @Override
        public ItemWrapper[] newArray(int size) {
            return new ItemWrapper[size];
        }
    };

    public Wrapped getWrapped() {
        return mWrapped;
    }

    public void setWrapped(Wrapped wrapped) {
        mWrapped = wrapped;
    }

    /**
     * mItemType stays null until setItemType is called, as the subclass constructors do right
     * after this.
     */
    public ItemWrapper(Wrapped wrapped) {
        mWrapped = wrapped;

    }

    public ItemType getItemType() {
        return mItemType;
    }

    public void setItemType(ItemType itemType) {
        mItemType = itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemWrapper<?> that = (ItemWrapper<?>) o;

        // Equality needs the same runtime class, equal payloads (or both null) and the same tag;
        // hashCode combines the same two fields, so equal wrappers hash alike.
        return (mWrapped != null ? mWrapped.equals(that.mWrapped) : that.mWrapped == null) && mItemType == that.mItemType;

    }

    @Override
    public int hashCode() {
        int result = mWrapped != null ? mWrapped.hashCode() : 0;
        result = 31 * result + (mItemType != null ? mItemType.hashCode() : 0);
        return result;
    }
}
