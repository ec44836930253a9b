// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// an array from JS.
package com.facebook.react.bridge;

public interface ReadableArray {
    int getInt(int index);

    double getDouble(int index);
}
