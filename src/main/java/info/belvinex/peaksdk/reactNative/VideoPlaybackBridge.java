/*
 * Native module named VideoPlaybackBridge that carries video playback events from JavaScript to a
 * native listener, and activity focus changes back to JavaScript. playbackStarted and
 * playbackEnded are posted to the main thread and reported to the provider as true or false.
 * onActivityFocusChange emits an appFocus event with the flag while a JS instance is active.
 */
package info.belvinex.peaksdk.reactNative;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class VideoPlaybackBridge extends ReactContextBaseJavaModule implements OnActivityFocusChangeListener
{
    public interface OnVideoPlaybackLifecycleProvider {
        void onPlaybackState(boolean started);
    }

    private final Handler mHandler;
    private OnVideoPlaybackLifecycleProvider mOnVideoPlaybackLifecycleProvider;

    public VideoPlaybackBridge(ReactApplicationContext reactContext, OnVideoPlaybackLifecycleProvider onVideoPlaybackLifecycleProvider) {
        super(reactContext);
        mOnVideoPlaybackLifecycleProvider = onVideoPlaybackLifecycleProvider;
        // Bound to the main looper, so the provider is called on the UI thread rather than on the
        // thread React uses for native module methods.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getName() {
        return "VideoPlaybackBridge";
    }

    @ReactMethod
    public void playbackStarted()
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mOnVideoPlaybackLifecycleProvider) {
                    mOnVideoPlaybackLifecycleProvider.onPlaybackState(true);
                }
            }
        });
    }

    @ReactMethod
    public void playbackEnded()
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mOnVideoPlaybackLifecycleProvider) {
                    mOnVideoPlaybackLifecycleProvider.onPlaybackState(false);
                }
            }
        });
    }


    // -- OnActivityFocusChangeListener --
    @Override
    public void onActivityFocusChange(boolean focusedAndActive) {
        // Focus changes that arrive while no JS instance is active are dropped.
        if (getReactApplicationContext().hasActiveCatalystInstance()) {
            DeviceEventManagerModule.RCTDeviceEventEmitter m =
                    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            m.emit("appFocus", focusedAndActive);
        }
    }
}
