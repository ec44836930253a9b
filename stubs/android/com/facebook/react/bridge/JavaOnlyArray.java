// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// an ArrayList-backed array; numbers are read as any Number (JS numbers are doubles).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {

    private final List<Object> mBacking = new ArrayList<>();

    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.mBacking.addAll(Arrays.asList(values));
        return array;
    }

    @Override
    public int getInt(int index) {
        return ((Number) mBacking.get(index)).intValue();
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mBacking.get(index)).doubleValue();
    }

    @Override
    public String toString() {
        return mBacking.toString();
    }
}
