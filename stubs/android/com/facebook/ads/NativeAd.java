// Stand-in for a Facebook Audience Network native ad (an ad service, not rebuilt here): a plain
// placeholder whose texts come from its placement id and index. A registered view forwards clicks to
// the AdListener's onAdClicked, and its first display logs the impression (onLoggingImpression) once.
package com.facebook.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final String mPlacementId;
    private final int mIndex;
    private final List<View> mRegisteredViews = new ArrayList<>();
    private AdListener mAdListener;
    private boolean mImpressionLogged;

    NativeAd(String placementId, int index) {
        mPlacementId = placementId;
        mIndex = index;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public String getAdTitle() {
        // Fixed text derived from the index, e.g. index 0 gives "Sponsored 1", where the SDK gives
        // the advertiser's text.
        return "Sponsored " + (mIndex + 1);
    }

    public String getAdSubtitle() {
        return "Ad " + (mIndex + 1) + " of " + mPlacementId;
    }

    public String getAdBody() {
        return "Sponsored message " + (mIndex + 1) + " for placement " + mPlacementId;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    /** Placeholders have no icon. */
    public Image getAdIcon() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        mRegisteredViews.add(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(NativeAd.this);
                }
            }
        });
        // Runs once the view is attached (at once if it already is).
        view.post(new Runnable() {
            @Override
            public void run() {
                // The impression is logged as soon as the posted runnable runs, with no check that
                // the view is visible, while the SDK waits until the view shows on screen.
                if (!mImpressionLogged && mRegisteredViews.contains(view) && mAdListener != null) {
                    mImpressionLogged = true;
                    mAdListener.onLoggingImpression(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        for (View view : mRegisteredViews) {
            view.setOnClickListener(null);
        }
        mRegisteredViews.clear();
    }

    public static class Image {
        private final String mUrl;

        public Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
