/*
 * Carries one aggregated engagement group: a count, a type id and name, a per-identity flag and a
 * target id. Gson fills it from JSON, and it moves between Android components as a Parcelable. The
 * Parcel constructor must read fields in the order writeToParcel writes them, and the boolean
 * travels as a single byte. Equality and hashing use only the type id and the target id, so two
 * groups that differ only in count, name or flag compare equal.
 */
package info.belvinex.peaksdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Engagement group model, holds aggregated data on engagement group.
 */
public class EngagementGroup implements Parcelable
{
    @SerializedName("count")
    private int mCount;

    @SerializedName("engagementTypeId")
    private int mTypeId;

    @SerializedName("engagementTypeName")
    private String mTypeName;

    @SerializedName("existForThisIdentity")
    private boolean mExistingForThisIdentity;

    @SerializedName("targetId")
    private int mTargetId;

    /**
     * The read order must match writeToParcel field for field, or every later value is misread.
     */
    protected EngagementGroup(Parcel in)
    {
        mCount = in.readInt();
        mTypeId = in.readInt();
        mTypeName = in.readString();
        // writeToParcel stores 1 for true and 0 for false. Reading with != 0 turns any nonzero
        // byte into true.
        mExistingForThisIdentity = in.readByte() != 0;
        mTargetId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mCount);
        dest.writeInt(mTypeId);
        dest.writeString(mTypeName);
        dest.writeByte((byte) (mExistingForThisIdentity ? 1 : 0));
        dest.writeInt(mTargetId);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<EngagementGroup> CREATOR = new Creator<EngagementGroup>()
    {
        @Override
        public EngagementGroup createFromParcel(Parcel in)
        {
            return new EngagementGroup(in);
        }

        @Override
        public EngagementGroup[] newArray(int size)
        {
            return new EngagementGroup[size];
        }
    };

    /**
     * equals implementation. Compares mTypeId and mTargetId
     * @param o object to compare
     * @return true in case objects are the same
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EngagementGroup that = (EngagementGroup) o;

        // The count, name and flag are ignored, so an updated count for the same type and target
        // still equals the old group.
        if (mTypeId != that.mTypeId) return false;
        return mTargetId == that.mTargetId;

    }

    @Override
    public int hashCode()
    {
        // The hash is typeId * 31 + targetId, consistent with equals. For type 2 and target 5 this
        // gives 62 + 5 = 67.
        int result = mTypeId;
        result = 31 * result + mTargetId;
        return result;
    }
}
