/*
 * Pairs the configuration list and the article list from one Gson-parsed response and makes them
 * Parcelable together. Both lists are written and read as typed lists in the same order, each
 * element through its own CREATOR. Equality is null-safe over both lists.
 */
package info.belvinex.peaksdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticlesAndConfiguration implements Parcelable {

    @SerializedName("configurations")
    private List<Configuration> mConfigurations;

    @SerializedName("articles")
    private List<Article> mArticles;

    public List<Configuration> getConfigurations() {
        return mConfigurations;
    }

    public List<Article> getArticles() {
        return mArticles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Configurations go first, so the constructor must read them first too.
        dest.writeTypedList(this.mConfigurations);
        dest.writeTypedList(this.mArticles);
    }

    public static final Parcelable.Creator<ArticlesAndConfiguration> CREATOR = new Parcelable.Creator<ArticlesAndConfiguration>() {
        public ArticlesAndConfiguration createFromParcel(Parcel source) {
            return new ArticlesAndConfiguration(source);
        }

        public ArticlesAndConfiguration[] newArray(int size) {
            return new ArticlesAndConfiguration[size];
        }
    };

    /**
     * A list that was null when written is rebuilt as null rather than empty.
     */
    protected ArticlesAndConfiguration(Parcel in) {
        this.mConfigurations = in.createTypedArrayList(Configuration.CREATOR);
        this.mArticles = in.createTypedArrayList(Article.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ArticlesAndConfiguration that = (ArticlesAndConfiguration) o;

        // Lists compare element by element in order, so the same articles in a different order are
        // not equal.
        if (mConfigurations != null ? !mConfigurations.equals(that.mConfigurations) : that.mConfigurations != null) {
            return false;
        }
        if (mArticles != null ? !mArticles.equals(that.mArticles) : that.mArticles != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two list hashes as 31 * configurations + articles, with 0 for a null list,
        // matching the fields used in equals.
        int result = mConfigurations != null ? mConfigurations.hashCode() : 0;
        result = 31 * result + (mArticles != null ? mArticles.hashCode() : 0);
        return result;
    }
}
