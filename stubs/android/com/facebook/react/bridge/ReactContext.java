// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// holds the native modules the host registered and one recorder per JS module class
// (e.g. DeviceEventManagerModule.RCTDeviceEventEmitter, RCTEventEmitter) that keeps what native code sends.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    private final Map<Class<?>, JavaScriptModule> mJSModules = new HashMap<>();
    private List<NativeModule> mNativeModules = new ArrayList<>();
    private boolean mActive;

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the host once the modules exist. */
    public void initializeWithInstance(List<NativeModule> nativeModules) {
        mNativeModules = nativeModules;
        mActive = true;
    }

    /** Called by the host on teardown: every module gets onCatalystInstanceDestroy. */
    public void destroy() {
        for (NativeModule module : mNativeModules) {
            module.onCatalystInstanceDestroy();
        }
        mActive = false;
    }

    public boolean hasActiveCatalystInstance() {
        return mActive;
    }

    /** The registered module of that class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        // Searches even before initializeWithInstance, giving null, where React Native throws when
        // no catalyst instance is set.
        for (NativeModule module : mNativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    /** The recorder for that JS module; throws without an active instance, like the host. */
    public synchronized <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (!hasActiveCatalystInstance()) {
            throw new IllegalStateException("Trying to invoke JS without an active CatalystInstance");
        }
        JavaScriptModule module = mJSModules.get(jsInterface);
        if (module == null) {
            try {
                module = jsInterface.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            mJSModules.put(jsInterface, module);
        }
        return jsInterface.cast(module);
    }
}
