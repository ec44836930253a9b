/*
 * Frames a DFP PublisherAdView taken from a PADFPAd, scales the ad to the frame's width, and
 * reports the ad as displayed when it scrolls into view. Scroll changes are observed only while
 * the view is attached to a window. Each scroll change checks local visibility and fires the enter
 * or exit callback only when the visibility state changes. pause, resume and onDroppedView forward
 * lifecycle calls to the wrapped ad and tolerate a missing one.
 */
package info.belvinex.peaksdk.reactNative.componets.ads.dfp;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import info.belvinex.peaksdk.ads.adsimpl.PADFPAd;
import info.belvinex.peaksdk.util.UiUtils;

public class PADFPBannerView extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener{

    private PADFPAd mAd;
    private InViewportListener mInViewportListener;
    private boolean mInViewport;

    public PADFPBannerView(Context context) {
        super(context);
    }

    public PADFPBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PADFPBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PADFPBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PADFPBannerView(Context context, PADFPAd ad) {
        this(context);
        // A null ad, or an ad without a wrapped view, leaves an empty frame with no viewport
        // listener, so scrolling triggers nothing.
        if( ad == null)
            return;

        mAd = ad;
        if( mAd.getWrappedAd() == null)
            return;

        addView(mAd.getWrappedAd(),new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));

        // Lets the ad draw outside the frame's bounds when it is scaled above 1.
        setClipChildren(false);


        setInViewportListener(new InViewportListener() {
            @Override
            public void onViewportEnter(PADFPBannerView view) {
                if(mAd != null)
                    mAd.onAdDisplayed();
            }

            @Override
            public void onViewportExit(PADFPBannerView view) {
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if( mAd == null)
            return;

        PublisherAdView adv = mAd.getWrappedAd();
        if (adv == null)
            return;

        // Ratio of the frame width in dp to the ad width; for example, a 360 dp frame over a 320
        // dp ad gives 360 / 320.5, about 1.12.
        float scale = 1.0f * UiUtils.px2Dp(w) / (0.5f+ adv.getAdSize().getWidth());
        adv.setScaleX(scale);
        adv.setScaleY(scale);
    }

    public void setInViewportListener(InViewportListener listener) {
        mInViewportListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto != null)
            vto.addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto != null)
            vto.removeOnScrollChangedListener(this);
    }

    @Override
    public void onScrollChanged() {
        Rect bounds = new Rect();
        boolean inViewport = getLocalVisibleRect(bounds);
        // mInViewport starts false, so the first scroll that shows any part of the view counts as
        // an entry.
        if (mInViewportListener != null && mInViewport != inViewport) {
            if (inViewport)
                mInViewportListener.onViewportEnter(this);
            else
                mInViewportListener.onViewportExit(this);
        }
        mInViewport = inViewport;
    }

    //region -- Life Cycle Methods --
    public void pause() {
        // Catching Throwable also absorbs the NullPointerException raised when no ad was given or
        // after onDroppedView has cleared mAd.
        try{mAd.getWrappedAd().pause();}
        catch (Throwable e){ }
    }

    public void resume(){
        try{mAd.getWrappedAd().resume();}
        catch (Throwable e) {}
    }

    public void onDroppedView(){
        removeAllViews();
        try{mAd.getWrappedAd().destroy();}
        catch (Throwable e) {}

        mAd = null;
        System.gc();
    }
    //endregion

    private interface InViewportListener {
        void onViewportEnter(PADFPBannerView view);
        void onViewportExit(PADFPBannerView view);
    }
}
