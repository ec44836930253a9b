// Stand-in for Facebook Audience Network's native ad loader (an ad service, not rebuilt here): loadAds
// makes the requested number of placeholder ads (continuing the index across loads) and reports
// onAdsLoaded on the main looper; nextNativeAd hands them out in turn.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final String mPlacementId;
    private final int mNumAdsRequested;
    private final List<NativeAd> mAds = new ArrayList<>();
    private int mMade;
    private int mNext;
    private Listener mListener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        mPlacementId = placementId;
        mNumAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void loadAds() {
        // onAdError is never called: every load succeeds with exactly numAdsRequested ads, whereas
        // the SDK's loads can fail or return fewer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (NativeAdsManager.this) {
                    mAds.clear();
                    mNext = 0;
                    for (int i = 0; i < mNumAdsRequested; i++) {
                        mAds.add(new NativeAd(mPlacementId, mMade++));
                    }
                }
                if (mListener != null) {
                    mListener.onAdsLoaded();
                }
            }
        });
    }

    public synchronized int getUniqueNativeAdCount() {
        return mAds.size();
    }

    public synchronized NativeAd nextNativeAd() {
        return mAds.isEmpty() ? null : mAds.get(mNext++ % mAds.size());
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
