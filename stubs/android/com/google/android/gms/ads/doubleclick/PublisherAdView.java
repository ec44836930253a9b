// Stand-in for Google Mobile Ads (Play services), which can't serve ads here: loadAd shows a plain
// placeholder (a solid-colour box with the word "Ad", of the first ad size) and reports onAdLoaded on
// the main looper; a click on it reports onAdOpened.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import org.pmw.tinylog.Logger;

public class PublisherAdView extends FrameLayout {
    private String mAdUnitId;
    private AdSize[] mAdSizes = {AdSize.BANNER};
    private AdListener mAdListener;
    private boolean mDestroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public AdSize getAdSize() {
        return mAdSizes[0];
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(final PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Without a listener, or after destroy, nothing is shown, whereas the SDK loads
                // even without a listener.
                if (mDestroyed || mAdListener == null) {
                    return;
                }
                // This is the only failure here; the SDK's view instead throws
                // IllegalStateException from loadAd when no unit id is set.
                if (TextUtils.isEmpty(mAdUnitId)) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                Logger.debug("placeholder ad for {} ({})", mAdUnitId, request);
                removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                addView(placeholder(getContext()), new LayoutParams(Math.round(getAdSize().getWidth() * density),
                        Math.round(getAdSize().getHeight() * density)));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdListener != null) {
                            mAdListener.onAdOpened();
                        }
                    }
                });
                mAdListener.onAdLoaded();
            }
        });
    }

    /** The placeholder creative, shared with the interstitial stand-in. */
    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    /**
     * Only logs, where the SDK reports the impression.
     */
    public void recordManualImpression() {
        Logger.debug("manual impression for {}", mAdUnitId);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
