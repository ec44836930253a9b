// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// a map sent to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);
}
