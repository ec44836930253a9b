// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// a native module JS can call by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void onCatalystInstanceDestroy();
}
