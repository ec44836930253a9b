/*
 * Describes a single menu feed that can be read from JSON, compared, hashed and sent through a
 * Parcel. The params map is its only nested state, and all three paths treat a missing map as
 * empty, so a menu with no params equals one with an empty map.
 */
package info.belvinex.peaksdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * One feed of the menu: its label and the request (type name, sort mode, params) that loads it.
 * Equal menus have equal values.
 */
public class FeedMenu implements Parcelable {

    public String label;

    /**
     * The request type name, e.g. "GetArticlesByCategory", handed to ArticleRequestFactory.
     */
    public String getArticlesType;

    public int sortMode;

    @SerializedName("params")
    private Map<String, String> mParams;

    /**
     * Creates the map lazily, so callers always get a live, mutable map and their writes through
     * it are kept.
     */
    public Map<String, String> paramsAsMap() {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        return mParams;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedMenu that = (FeedMenu) o;
        // Goes through paramsAsMap() on both sides, so a null map on one side still equals an
        // empty map on the other; hashCode() does the same to stay consistent.
        return sortMode == that.sortMode && StringUtils.isEqual(label, that.label)
                && StringUtils.isEqual(getArticlesType, that.getArticlesType)
                && paramsAsMap().equals(that.paramsAsMap());
    }

    @Override
    public int hashCode() {
        int result = label != null ? label.hashCode() : 0;
        result = 31 * result + (getArticlesType != null ? getArticlesType.hashCode() : 0);
        result = 31 * result + sortMode;
        return 31 * result + paramsAsMap().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order label, type, sort mode, params must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(getArticlesType);
        dest.writeInt(sortMode);
        Map<String, String> params = paramsAsMap();
        // The entry count is written before the pairs; the Parcel constructor reads it back as its
        // loop bound.
        dest.writeInt(params.size());
        for (Map.Entry<String, String> e : params.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    public static final Creator<FeedMenu> CREATOR = new Creator<FeedMenu>() {
        public FeedMenu createFromParcel(Parcel source) {
            return new FeedMenu(source);
        }

        public FeedMenu[] newArray(int size) {
            return new FeedMenu[size];
        }
    };

    protected FeedMenu(Parcel in) {
        label = in.readString();
        getArticlesType = in.readString();
        sortMode = in.readInt();
        mParams = new HashMap<>();
        // Counts down the stored size, reading the key and then the value for each entry, in
        // writeToParcel's order.
        for (int i = in.readInt(); i > 0; i--) {
            mParams.put(in.readString(), in.readString());
        }
    }
}
