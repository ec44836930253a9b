/*
 * Holds a type name and value pair that Gson reads from the "typeName" and "value" keys. Equality
 * compares both strings. The pair travels through a Parcel as those two strings, type name first.
 */
package info.belvinex.peaksdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import info.belvinex.peaksdk.util.StringUtils;

/**
 * One server setting: a type name and its value (the value may itself be JSON).
 */
public class Configuration implements Parcelable {

    /**
     * The annotation fixes the JSON key, so renaming the field does not change parsing.
     */
    @SerializedName("typeName")
    private String mTypeName;

    @SerializedName("value")
    private String mValue;

    public String getTypeName() {
        return mTypeName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Configuration that = (Configuration) o;
        return StringUtils.isEqual(mTypeName, that.mTypeName) && StringUtils.isEqual(mValue, that.mValue);
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, and hashing mixes the same two fields that equals compares, as
        // 31 * type hash + value hash.
        int result = mTypeName != null ? mTypeName.hashCode() : 0;
        return 31 * result + (mValue != null ? mValue.hashCode() : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTypeName);
        dest.writeString(this.mValue);
    }

    public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
        public Configuration createFromParcel(Parcel source) {
            return new Configuration(source);
        }

        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };

    /**
     * Reads back in the order writeToParcel wrote them: type name, then value.
     */
    protected Configuration(Parcel in) {
        this.mTypeName = in.readString();
        this.mValue = in.readString();
    }
}
