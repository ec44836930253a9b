// Stand-in for Google Mobile Ads (Play services), which can't serve ads here: a full-screen placeholder
// interstitial. loadAd reports onAdLoaded on the main looper; show() opens a dialog with the word "Ad"
// (onAdOpened); tapping it reports onAdLeftApplication and closes it, and any close reports onAdClosed.
package com.google.android.gms.ads.doubleclick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class PublisherInterstitialAd {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener = new AdListener() {
    };
    private boolean mLoaded;

    public PublisherInterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd(PublisherAdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty unit id fails with INVALID_REQUEST here, whereas the SDK throws
                // IllegalStateException from loadAd.
                mLoaded = !TextUtils.isEmpty(mAdUnitId);
                if (mLoaded) {
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /** Does nothing unless loaded; a shown ad must be loaded again. */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        // Without an Activity no dialog is shown: onAdOpened then onAdClosed fire at once, whereas
        // the SDK shows its own screen from any context.
        if (mContext instanceof Activity) {
            final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            View content = PublisherAdView.placeholder(mContext);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdListener.onAdLeftApplication();
                    dialog.dismiss();
                }
            });
            dialog.setContentView(content);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    mAdListener.onAdClosed();
                }
            });
            dialog.show();
            mAdListener.onAdOpened();
        } else {
            mAdListener.onAdOpened();
            mAdListener.onAdClosed();
        }
    }
}
