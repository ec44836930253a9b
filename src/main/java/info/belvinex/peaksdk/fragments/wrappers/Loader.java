/*
 * Holds one pending BelvinexRequest and moves it across a Parcel as a Bundle, built with asBundle
 * on write and rebuilt with BelvinexRequest.fromBundle on read.
 */
package info.belvinex.peaksdk.fragments.wrappers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import info.belvinex.peaksdk.requests.BelvinexRequest;

import org.pmw.tinylog.Logger;

public class Loader implements Parcelable{


    private BelvinexRequest<?> mPendingRequest;

    public Loader(BelvinexRequest<?> pendingRequest) {
        mPendingRequest = pendingRequest;
    }

    /**
     * The parcel holds a single Bundle from BelvinexRequest.asBundle, rebuilt here through
     * fromBundle.
     */
    protected Loader(Parcel in) {
        Bundle request = in.readBundle();
        mPendingRequest = BelvinexRequest.fromBundle(request);
    }

    /**
     * Returns the request rebuilt from the parcel when this Loader came from createFromParcel,
     * otherwise the one given to the constructor.
     */
    public BelvinexRequest<?> getPendingRequest() {
        return mPendingRequest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Logger.info("Loader is writing to parcel the request - " + mPendingRequest);
        // mPendingRequest must be non-null here, because asBundle is called on it directly.
        Bundle request = mPendingRequest.asBundle();
        dest.writeBundle(request);
    }

    public static final Creator<Loader> CREATOR = new Creator<Loader>() {
        @Override
        public Loader createFromParcel(Parcel in) {
            return new Loader(in);
        }

        @Override
        public Loader[] newArray(int size) {
            return new Loader[size];
        }
    };
}
