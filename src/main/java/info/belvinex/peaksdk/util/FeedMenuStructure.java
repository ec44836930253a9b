/*
 * Wraps the list of FeedMenu entries so the whole menu can be passed in one Parcel, with each
 * entry written and rebuilt through FeedMenu's own Parcelable code.
 */
package info.belvinex.peaksdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The feed menu sent as the "FeedMenuStructure" configuration; entry 0 is the main feed.
 */
public class FeedMenuStructure implements Parcelable {

    public List<FeedMenu> feedMenu;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(feedMenu);
    }

    public static final Creator<FeedMenuStructure> CREATOR = new Creator<FeedMenuStructure>() {
        public FeedMenuStructure createFromParcel(Parcel source) {
            return new FeedMenuStructure(source);
        }

        public FeedMenuStructure[] newArray(int size) {
            return new FeedMenuStructure[size];
        }
    };

    protected FeedMenuStructure(Parcel in) {
        // Pairs with writeTypedList above; a null list written there reads back as null here.
        feedMenu = in.createTypedArrayList(FeedMenu.CREATOR);
    }
}
