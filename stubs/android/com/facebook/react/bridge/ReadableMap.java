// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// a map from JS.
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);
}
