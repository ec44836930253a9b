/*
 * Turns system connectivity broadcasts into a single boolean callback. init() registers this
 * receiver, every broadcast re-reads the active network, and only a change from the last reported
 * state reaches the listener.
 */
package info.belvinex.peaksdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity broadcasts between init() and destroy() and reports each change of the
 * connected state.
 */
public class NetworkStateListener extends BroadcastReceiver {

    public interface OnNetworkStateChangedListener {
        void onNetworkStateChanged(boolean connected);
    }

    private final Context mContext;
    private final OnNetworkStateChangedListener mListener;
    /**
     * Null until the first broadcast, so the first reading is always reported, whatever it is.
     */
    private Boolean mConnected;
    /**
     * Guards init() and destroy() so neither registers twice nor unregisters a receiver that is
     * not registered, which the platform rejects with an exception.
     */
    private boolean mRegistered;

    public NetworkStateListener(Context context, OnNetworkStateChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void init() {
        if (!mRegistered) {
            mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mRegistered = true;
        }
    }

    public void destroy() {
        if (mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        boolean connected = info != null && info.isConnected();
        if (mConnected == null || mConnected != connected) {
            mConnected = connected;
            mListener.onNetworkStateChanged(connected);
        }
    }
}
