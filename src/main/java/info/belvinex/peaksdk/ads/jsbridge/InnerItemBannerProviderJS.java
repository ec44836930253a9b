/*
 * Exposes to React Native, under the module name "BannerProvider", how many banner ads are queued
 * for inner item screens. Each call looks the provider up again through the supplied bridge
 * provider, so the count reflects whichever InnerItemAdsProvider is current.
 */
package info.belvinex.peaksdk.ads.jsbridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import info.belvinex.peaksdk.ads.provider.FeedAdsProvider;
import info.belvinex.peaksdk.ads.provider.InnerItemAdsProvider;

import org.pmw.tinylog.Logger;

public class InnerItemBannerProviderJS extends ReactContextBaseJavaModule {

    public interface InnerItemBannerBridgeProvider {
        InnerItemAdsProvider getInnerItemAdsProvider();
    }

    private final String KEY_ADCOUNT = "adCount";

    private final InnerItemBannerBridgeProvider mAdsProvider;

    public InnerItemBannerProviderJS(final ReactApplicationContext reactContext, final InnerItemBannerBridgeProvider adsProvider) {
        super(reactContext);
        mAdsProvider = adsProvider;
    }

    @ReactMethod
    public void getAvailableAdCount(final Promise promise) {
        // Either level may be null, and then the count stays 0 instead of the promise being
        // rejected.
        final InnerItemAdsProvider innerItemAdsProvider = mAdsProvider.getInnerItemAdsProvider();
        int ads = 0;
        if (innerItemAdsProvider != null) {
            final FeedAdsProvider feedAdsProvider = innerItemAdsProvider.getBannerAdsProvider();

            if (feedAdsProvider != null) {
                // For a FeedAdsProvider this sums the queued counts of all its child providers.
                ads = feedAdsProvider.getAvailableAdCount();
            }
        }

        WritableMap map = Arguments.createMap();
        map.putInt(KEY_ADCOUNT, ads);
        // JS receives an object such as { adCount: 3 }.
        promise.resolve(map);
    }

    @ReactMethod
    public void test() {
        Logger.debug("Test passed!!");
    }

    @Override
    public String getName() {
        return "BannerProvider";
    }
}
