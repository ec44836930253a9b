/*
 * Models one typed name-value attribute attached to articles and content items, parsed by Gson and
 * passed through Parcels. Identity rests on the numeric id alone: name and value play no part in
 * equals or hashCode. The value can be replaced through setValue without changing equality.
 */
package info.belvinex.peaksdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Attribute implements Parcelable {

    @SerializedName("attributeId")
    private long mId;

    @SerializedName("attributeTypeName")
    private String mName;

    @SerializedName("value")
    private String mValue;

    public String getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    public long getId() {
        return mId;
    }

    /**
     * Changes the value in place, so every list holding this attribute sees the change.
     */
    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Attribute attribute = (Attribute) o;

        return mId == attribute.mId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves; for example, id
        // 4294967297 (2^32 + 1) gives 1 ^ 1 = 0.
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public String toString() {
        return "Attribute{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, value must match the Parcel constructor.
        dest.writeLong(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mValue);
    }

    public static final Creator<Attribute> CREATOR = new Creator<Attribute>() {
        public Attribute createFromParcel(Parcel source) {
            return new Attribute(source);
        }

        public Attribute[] newArray(int size) {
            return new Attribute[size];
        }
    };

    protected Attribute(Parcel in) {
        this.mId = in.readLong();
        this.mName = in.readString();
        this.mValue = in.readString();
    }
}
