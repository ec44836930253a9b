/*
 * Holds one engagement record that Gson fills from JSON under the SerializedName keys, and lets
 * that record travel between Android components as a Parcelable. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them. The nested Attribute and EngagementGroup
 * lists are rebuilt through their own CREATORs. equals and hashCode use only the article,
 * engagement and provider ids, so records that differ only in names, dates or lists compare equal.
 * The getters hand back the held references directly, lists included.
 */
package info.belvinex.peaksdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Model for engagement element.
 */
public class Engagement implements Parcelable
{
    /**
     * Each SerializedName value is the JSON key Gson binds to the field below. A field can be
     * renamed freely, but changing a key stops that value from being parsed.
     */
    @SerializedName("articleId")
    private int mArticleId;

    @SerializedName("dateCreated")
    private Date mDateCreated;

    @SerializedName("attributes")
    private List<Attribute> mAttributes;

    @SerializedName("deviceUniqueId")
    private String mDeviceUniqueId;

    @SerializedName("engagementGroups")
    private List<EngagementGroup> mEngagementGroups;

    @SerializedName("engagementId")
    private int mEngagementId;

    @SerializedName("engagementTypeName")
    private String mEngagementTypeName;

    @SerializedName("identityImageUrl")
    private String mIdentityImageUrl;

    @SerializedName("identityName")
    private String mIdentityName;

    @SerializedName("providerId")
    private int mProviderId;

    @SerializedName("socialProviderIdentifier")
    private String mSocialProviderIdentifier;

    @SerializedName("socialProviderTypeName")
    private String mSocialProviderTypeName;

    /**
     * Reads in the same order writeToParcel writes. Adding, removing or reordering a field in one
     * method but not the other shifts every later read onto the wrong bytes.
     */
    protected Engagement(Parcel in)
    {
        mArticleId = in.readInt();
        long tmpDateCreated = in.readLong();
        // -1 is the marker writeToParcel writes for a null date, so it maps back to null here.
        mDateCreated = tmpDateCreated == -1 ? null : new Date(tmpDateCreated);
        // A list written as null by writeTypedList comes back as null, not as an empty list, so
        // callers of the list getters must allow null.
        mAttributes = in.createTypedArrayList(Attribute.CREATOR);
        mDeviceUniqueId = in.readString();
        mEngagementGroups = in.createTypedArrayList(EngagementGroup.CREATOR);
        mEngagementId = in.readInt();
        mEngagementTypeName = in.readString();
        mIdentityImageUrl = in.readString();
        mIdentityName = in.readString();
        mProviderId = in.readInt();
        mSocialProviderIdentifier = in.readString();
        mSocialProviderTypeName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mArticleId);
        // The date travels as epoch milliseconds, with -1 standing for null.
        dest.writeLong(mDateCreated != null ? mDateCreated.getTime() : -1);
        dest.writeTypedList(mAttributes);
        dest.writeString(mDeviceUniqueId);
        dest.writeTypedList(mEngagementGroups);
        dest.writeInt(mEngagementId);
        dest.writeString(mEngagementTypeName);
        dest.writeString(mIdentityImageUrl);
        dest.writeString(mIdentityName);
        dest.writeInt(mProviderId);
        dest.writeString(mSocialProviderIdentifier);
        dest.writeString(mSocialProviderTypeName);
    }

    @Override
    public int describeContents()
    {
        // None of the fields holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this static field by name when unparcelling, and it must stay public static
     * final for that to work.
     */
    public static final Creator<Engagement> CREATOR = new Creator<Engagement>()
    {
        @Override
        public Engagement createFromParcel(Parcel in)
        {
            return new Engagement(in);
        }

        @Override
        public Engagement[] newArray(int size)
        {
            return new Engagement[size];
        }
    };

    public int getArticleId()
    {
        return mArticleId;
    }

    public Date getDateCreated()
    {
        return mDateCreated;
    }

    public List<Attribute> getAttributes()
    {
        return mAttributes;
    }

    public String getDeviceUniqueId()
    {
        return mDeviceUniqueId;
    }

    public List<EngagementGroup> getEngagementGroups()
    {
        return mEngagementGroups;
    }

    public int getEngagementId()
    {
        return mEngagementId;
    }

    public String getEngagementTypeName()
    {
        return mEngagementTypeName;
    }

    public String getIdentityImageUrl()
    {
        return mIdentityImageUrl;
    }

    public String getIdentityName()
    {
        return mIdentityName;
    }

    public int getProviderId()
    {
        return mProviderId;
    }

    public String getSocialProviderIdentifier()
    {
        return mSocialProviderIdentifier;
    }

    public String getSocialProviderTypeName()
    {
        return mSocialProviderTypeName;
    }

    /**
     * equals method implementation.
     * It compares articleId && engagementId && providerId
     * @param o object to compare
     * @return true in case object is the same
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Engagement that = (Engagement) o;

        // Only the three ids decide identity, so using this class as a map key or in a set merges
        // records that share those ids.
        return mArticleId == that.mArticleId && mEngagementId == that.mEngagementId && mProviderId == that.mProviderId;

    }

    @Override
    public int hashCode()
    {
        // The hash is built as ((articleId * 31) + engagementId) * 31 + providerId, which keeps it
        // consistent with equals. For ids 1, 2 and 3 this gives 31 + 2 = 33, then 33 * 31 + 3 =
        // 1026.
        int result = mArticleId;
        result = 31 * result + mEngagementId;
        result = 31 * result + mProviderId;
        return result;
    }

    @Override
    public String toString()
    {
        // Prints only the ids, the type name and the groups. The groups appear through their own
        // toString.
        return "Engagement{" + "mArticleId=" + mArticleId + ", mEngagementId=" + mEngagementId +
                ", mEngagementTypeName='" + mEngagementTypeName + '\'' +
                ", mEngagementGroups=" + mEngagementGroups + '}';
    }
}
