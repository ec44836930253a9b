// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// a HashMap-backed map; numbers are read as any Number (JS numbers are doubles).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {

    private final Map<String, Object> mBacking = new HashMap<>();

    /** of("key1", value1, "key2", value2, ...) */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        // An odd trailing key is dropped here without error, whereas React Native's JavaOnlyMap
        // throws IllegalArgumentException when keys and values don't pair up.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.mBacking.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public String getString(String name) {
        return (String) mBacking.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) mBacking.get(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) mBacking.get(name)).doubleValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) mBacking.get(name);
    }

    @Override
    public void putString(String key, String value) {
        mBacking.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mBacking.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mBacking.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mBacking.put(key, value);
    }

    @Override
    public String toString() {
        return mBacking.toString();
    }
}
