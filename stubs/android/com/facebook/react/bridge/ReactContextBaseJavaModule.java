// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// base of the native modules that need the application context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    @Override
    public void onCatalystInstanceDestroy() {
    }
}
