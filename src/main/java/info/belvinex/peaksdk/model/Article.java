/*
 * Holds one article as parsed by Gson from the field names in the SerializedName annotations, and
 * lets it travel between Android components as a Parcelable. Its attribute, content item and
 * engagement lists follow the same Parcelable pattern in their own classes, so a whole article
 * tree is written and rebuilt recursively. Equality and hashing cover only the id, the attributes,
 * the content items, the two dates and the engagements.
 */
package info.belvinex.peaksdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Article implements Parcelable {

    @SerializedName("articleId")
    private int mId;

    @SerializedName("attributes")
    private List<Attribute> mAttributes;

    @SerializedName("authorId")
    private int mAuthorId;

    @SerializedName("authorImageUrl")
    private String mAuthorImageUrl;

    @SerializedName("authorName")
    private String mAuthorName;

    @SerializedName("categoryId")
    private int mCategoryId;

    @SerializedName("categoryName")
    private String mCategoryName;

    @SerializedName("contentItems")
    private List<ContentItem> mContentItems;

    @SerializedName("dateCreated")
    private Date mCreatedDate;

    @SerializedName("dateStartShow")
    private Date mStartDate;

    @SerializedName("isVideoInnerItem")
    private boolean mIsVideoInnerItem;

    @SerializedName("engagementGroups")
    private List<EngagementGroup> mEngagements;

    @SerializedName("sortValue")
    private String mSortValue;

    /**
     * Getters return the stored lists themselves, so callers share them with this object.
     */
    public List<Attribute> getAttributes() {
        return mAttributes;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public List<ContentItem> getContentItems() {
        return mContentItems;
    }

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public List<EngagementGroup> getEngagements() {
        return mEngagements;
    }

    public String getSortValue() {
        return mSortValue;
    }

    public int getId() {
        return mId;
    }

    public int getAuthorId() {
        return mAuthorId;
    }

    public String getAuthorImageUrl() {
        return mAuthorImageUrl;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public boolean getIsVideoInnerItem() {
        return mIsVideoInnerItem;
    }

    /**
     * Lists are compared with List.equals, so element order matters, and attributes inside them
     * compare by id only. Author, category, sort value and the video flag do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Article article = (Article) o;

        if (mId != article.mId) {
            return false;
        }

        if (mAttributes != null ? !mAttributes.equals(article.mAttributes) : article.mAttributes != null) {
            return false;
        }

        if (mContentItems != null ? !mContentItems.equals(article.mContentItems) : article.mContentItems != null) {
            return false;
        }

        if (mCreatedDate != null ? !mCreatedDate.equals(article.mCreatedDate) : article.mCreatedDate != null) {
            return false;
        }

        if (mStartDate != null ? !mStartDate.equals(article.mStartDate) : article.mStartDate != null) {
            return false;
        }

        return !(mEngagements != null ? !mEngagements.equals(article.mEngagements) : article.mEngagements != null);

    }

    /**
     * Uses the same fields as equals, so equal articles hash alike; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        int result = (mAttributes != null ? mAttributes.hashCode() : 0);
        result = 31 * result + mId;
        result = 31 * result + (mContentItems != null ? mContentItems.hashCode() : 0);
        result = 31 * result + (mCreatedDate != null ? mCreatedDate.hashCode() : 0);
        result = 31 * result + (mStartDate != null ? mStartDate.hashCode() : 0);
        result = 31 * result + (mEngagements != null ? mEngagements.hashCode() : 0);
        return result;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is a contract with the Parcel constructor below; adding or reordering a
     * field must change both in the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mAttributes);
        dest.writeInt(this.mId);
        dest.writeInt(this.mAuthorId);
        dest.writeString(this.mAuthorImageUrl);
        dest.writeString(this.mAuthorName);
        dest.writeInt(this.mCategoryId);
        dest.writeString(this.mCategoryName);
        dest.writeTypedList(this.mContentItems);
        // A null date is written as -1 milliseconds and read back as null.
        dest.writeLong(mCreatedDate != null ? mCreatedDate.getTime() : -1);
        dest.writeLong(mStartDate != null ? mStartDate.getTime() : -1);
        dest.writeTypedList(this.mEngagements);
        dest.writeString(this.mSortValue);
        // The flag is stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.mIsVideoInnerItem ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by Parcel readers, including createTypedArrayList in ArticlesAndConfiguration, to
     * rebuild articles.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; any mismatch would shift
     * every later value.
     */
    protected Article(Parcel in) {
        // Rebuilds the list through each element's CREATOR; a list written as null comes back as
        // null.
        mAttributes = in.createTypedArrayList(Attribute.CREATOR);
        this.mId = in.readInt();
        this.mAuthorId = in.readInt();
        this.mAuthorImageUrl = in.readString();
        this.mAuthorName = in.readString();
        this.mCategoryId = in.readInt();
        this.mCategoryName = in.readString();
        this.mContentItems = in.createTypedArrayList(ContentItem.CREATOR);
        long tmpMCreatedDate = in.readLong();
        this.mCreatedDate = tmpMCreatedDate == -1 ? null : new Date(tmpMCreatedDate);
        long tmpMStartDate = in.readLong();
        this.mStartDate = tmpMStartDate == -1 ? null : new Date(tmpMStartDate);
        this.mEngagements = in.createTypedArrayList(EngagementGroup.CREATOR);
        this.mSortValue = in.readString();
        this.mIsVideoInnerItem = in.readByte() != 0;
    }
}
