/*
 * Registers the SDK's native modules and view managers with React Native, and passes the hosting
 * SdkMainActivity to the ones that need it. React Native calls createNativeModules and
 * createViewManagers when it builds its instance. Each call stores the new VideoPlaybackBridge or
 * banner view manager so the activity can reach them through the getters. The getters return null
 * until the matching create method has run, and a later call replaces the stored instance.
 */
package info.belvinex.peaksdk.reactNative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.ads.jsbridge.InnerItemBannerProviderJS;
import info.belvinex.peaksdk.reactNative.componets.CountableTextManager;
import info.belvinex.peaksdk.reactNative.componets.SimpleHorizontalProgressViewManager;
import info.belvinex.peaksdk.reactNative.componets.ads.dfp.PADFPBannerViewManager;
import info.belvinex.peaksdk.reactNative.componets.video.PeakVideoViewManager;
import info.belvinex.peaksdk.reactNative.componets.widgets.SeekBarNativeManager;
import info.belvinex.peaksdk.reactNative.componets.widgets.ShimmerViewManager;
import info.belvinex.peaksdk.reactNative.componets.youtube.YoutubeVideoViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InnerItemReactPackage implements ReactPackage {

    /**
     * Handed to the bridge modules and the banner manager when they are created; onDestroy clears
     * only this field, not the copies those objects already hold.
     */
    private SdkMainActivity mMainFeedActivity;
    private VideoPlaybackBridge mVideoPlaybackBridge;
    private PADFPBannerViewManager mPADFPBannerViewManager;


    public InnerItemReactPackage(SdkMainActivity mainFeedActivity) {
        mMainFeedActivity = mainFeedActivity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {

        // The activity is passed as the bridge's playback listener, so SdkMainActivity has to
        // implement VideoPlaybackBridge.OnVideoPlaybackLifecycleProvider; the instance is kept for
        // getVideoPlaybackBridge.
        mVideoPlaybackBridge = new VideoPlaybackBridge(reactApplicationContext, mMainFeedActivity);
        return Arrays.asList(
                new PAShareModule(reactApplicationContext),
                new InnerItemBridge(reactApplicationContext, mMainFeedActivity),
                new InnerItemBannerProviderJS(reactApplicationContext, mMainFeedActivity),
                new PeakSessionModule(reactApplicationContext),
                mVideoPlaybackBridge
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        PADFPBannerViewManager bannerViewManager = new PADFPBannerViewManager(mMainFeedActivity);
        mPADFPBannerViewManager = bannerViewManager;
        return Arrays.asList(
                new PeakVideoViewManager(),
                new SeekBarNativeManager(),
                new YoutubeVideoViewManager(),
                new CountableTextManager(),
                new ShimmerViewManager(),
                new SimpleHorizontalProgressViewManager(),
                bannerViewManager
        );
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // The package declares no JavaScript modules.
        return new ArrayList<>();
    }


    public VideoPlaybackBridge getVideoPlaybackBridge() {
        return mVideoPlaybackBridge;
    }


    public PADFPBannerViewManager getPADFPBannerViewManager() {
        return mPADFPBannerViewManager;
    }

    /**
     * After this, any later create call passes null as the activity to the modules and managers it
     * builds.
     */
    public void onDestroy(){
        mMainFeedActivity = null;
    }
}
