// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// maps for JS are plain JavaOnlyMaps.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
