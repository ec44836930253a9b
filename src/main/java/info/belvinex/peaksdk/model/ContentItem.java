/*
 * Models one content item inside an article, parsed by Gson from its annotated field names and
 * carried between components as a Parcelable. It nests attribute and engagement lists that parcel
 * themselves through their own CREATORs. Equality and hashing cover every field, including the
 * owning article id.
 */
package info.belvinex.peaksdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ContentItem implements Parcelable {

    /**
     * Kept as an int separate from the item's own long id; both take part in equality.
     */
    @SerializedName("articleId")
    private int mArticleId;

    @SerializedName("attributes")
    private List<Attribute> mAttributes;

    @SerializedName("contentItemId")
    private long mId;

    @SerializedName("dateCreated")
    private Date mCreationDate;

    @SerializedName("dateStartShow")
    private Date mStartDate;

    @SerializedName("engagementGroups")
    private List<EngagementGroup> mEngagements;

    public int getArticleId() {
        return mArticleId;
    }

    public List<Attribute> getAttributes() {
        return mAttributes;
    }

    public long getId() {
        return mId;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public List<EngagementGroup> getEngagements() {
        return mEngagements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is article id, attributes, id, the two dates, then engagements. The Parcel
     * constructor reads in this order, and changing one without the other corrupts every later
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mArticleId);
        dest.writeTypedList(this.mAttributes);
        dest.writeLong(this.mId);
        // Null dates are written as -1 milliseconds and restored as null.
        dest.writeLong(mCreationDate != null ? mCreationDate.getTime() : -1);
        dest.writeLong(mStartDate != null ? mStartDate.getTime() : -1);
        dest.writeTypedList(this.mEngagements);
    }

    /**
     * Lets Article and other Parcel readers rebuild content item lists through
     * createTypedArrayList.
     */
    public static final Parcelable.Creator<ContentItem> CREATOR = new Parcelable.Creator<ContentItem>() {
        public ContentItem createFromParcel(Parcel source) {
            return new ContentItem(source);
        }

        public ContentItem[] newArray(int size) {
            return new ContentItem[size];
        }
    };

    /**
     * Compares the scalar ids first, then the lists and dates null-safely; lists compare in order,
     * and nested attributes compare by id only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ContentItem that = (ContentItem) o;

        if (mArticleId != that.mArticleId) {
            return false;
        }

        if (mId != that.mId) {
            return false;
        }

        if (mAttributes != null ? !mAttributes.equals(that.mAttributes) : that.mAttributes != null) {
            return false;
        }

        if (mCreationDate != null ? !mCreationDate.equals(that.mCreationDate) : that.mCreationDate != null) {
            return false;
        }

        if (mStartDate != null ? !mStartDate.equals(that.mStartDate) : that.mStartDate != null) {
            return false;
        }

        return !(mEngagements != null ? !mEngagements.equals(that.mEngagements) : that.mEngagements != null);
    }

    /**
     * Uses the same six fields as equals; the long id is folded to an int by XORing its high and
     * low halves.
     */
    @Override
    public int hashCode() {
        int result = mArticleId;
        result = 31 * result + (mAttributes != null ? mAttributes.hashCode() : 0);
        result = 31 * result + (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mCreationDate != null ? mCreationDate.hashCode() : 0);
        result = 31 * result + (mStartDate != null ? mStartDate.hashCode() : 0);
        result = 31 * result + (mEngagements != null ? mEngagements.hashCode() : 0);
        return result;
    }

    /**
     * Mirrors writeToParcel exactly; a list written as null is read back as null.
     */
    protected ContentItem(Parcel in) {
        this.mArticleId = in.readInt();
        this.mAttributes = in.createTypedArrayList(Attribute.CREATOR);
        this.mId = in.readLong();
        long tmpMCreationDate = in.readLong();
        this.mCreationDate = tmpMCreationDate == -1 ? null : new Date(tmpMCreationDate);
        long tmpMStartDate = in.readLong();
        this.mStartDate = tmpMStartDate == -1 ? null : new Date(tmpMStartDate);
        this.mEngagements = in.createTypedArrayList(EngagementGroup.CREATOR);
    }
}
