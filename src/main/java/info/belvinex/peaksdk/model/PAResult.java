/*
 * Wraps the single success flag of an API result, which Gson reads from the JSON key success and
 * which is parcelled as one byte. Two results are equal when their flags match, and the hash is 1
 * for success and 0 otherwise.
 */
package info.belvinex.peaksdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Basic result from Peak APIs
 */
public class PAResult implements Parcelable
{
    @SerializedName("success")
    private boolean mSuccess;

    public boolean isSuccess()
    {
        return mSuccess;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PAResult paResult = (PAResult) o;

        return mSuccess == paResult.mSuccess;

    }

    @Override
    public int hashCode()
    {
        return (mSuccess ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (mSuccess ? 1 : 0));
    }

    protected PAResult(Parcel in)
    {
        // Only byte 1 reads as true, which matches the 1 or 0 that writeToParcel stores.
        mSuccess = in.readByte() == 1;
    }

    public static final Creator<PAResult> CREATOR = new Creator<PAResult>()
    {
        @Override
        public PAResult createFromParcel(Parcel source)
        {
            return new PAResult(source);
        }

        @Override
        public PAResult[] newArray(int size)
        {
            return new PAResult[size];
        }
    };
}
