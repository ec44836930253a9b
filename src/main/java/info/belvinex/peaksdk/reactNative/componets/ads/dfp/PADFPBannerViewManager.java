/*
 * Registers PADFPBannerView with React Native as PARCTDFPBannerView and pairs each new view with
 * the next ad from the injected banner provider. Created views are kept as weak references, so
 * pause and resume can reach every live banner without keeping dropped ones in memory.
 * onDropViewInstance removes a view's reference and destroys its ad.
 */
package info.belvinex.peaksdk.reactNative.componets.ads.dfp;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import info.belvinex.peaksdk.ads.BelviNexAd;
import info.belvinex.peaksdk.ads.adsimpl.PADFPAd;
import info.belvinex.peaksdk.ads.jsbridge.InnerItemBannerProviderJS;
import info.belvinex.peaksdk.util.WeakRefUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PADFPBannerViewManager extends SimpleViewManager<PADFPBannerView> {
    public static final String REACT_CLASS = "PARCTDFPBannerView";
    List<WeakReference<PADFPBannerView>> mTrackedAdViews = new ArrayList<>();
    private final InnerItemBannerProviderJS.InnerItemBannerBridgeProvider mAdsProvider;

    public PADFPBannerViewManager(InnerItemBannerProviderJS.InnerItemBannerBridgeProvider adsProvider) {
        super();
        mAdsProvider = adsProvider;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected PADFPBannerView createViewInstance(ThemedReactContext reactContext) {
        // Each view consumes one ad; a result that is not a PADFPAd, including null, yields an
        // empty banner.
        BelviNexAd ad = mAdsProvider.getInnerItemAdsProvider().getBannerAdsProvider().poll();
        PADFPAd dfpAd = null;
        if( ad instanceof PADFPAd)
            dfpAd = (PADFPAd) ad;
        PADFPBannerView retVal = new PADFPBannerView(reactContext,dfpAd);

        WeakRefUtils.addWeakReference(mTrackedAdViews,retVal);

        return retVal;
    }

    @Override
    public void onDropViewInstance(PADFPBannerView view) {
        super.onDropViewInstance(view);
        // The view is untracked before it is destroyed, so a later pause or resume no longer
        // reaches it.
        WeakRefUtils.removeWeakReference(mTrackedAdViews,view);
        view.onDroppedView();
    }

    public void pause() {
        for( WeakReference<PADFPBannerView> viewRef : mTrackedAdViews){
            // A reference whose view has been collected yields null and is skipped.
            PADFPBannerView view = viewRef.get();
            if( view != null)
                view.pause();
        }
    }

    public void resume(){
        for( WeakReference<PADFPBannerView> viewRef : mTrackedAdViews){
            PADFPBannerView view = viewRef.get();
            if( view != null)
                view.resume();
        }
    }
}
