/*
 * Keeps objects in a static, synchronized map so only a string key has to cross the Parcel; the
 * map holds each object until relinquish() is called.
 */
package info.belvinex.peaksdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that can't be parcelled across a Parcel within this process: place() keeps the
 * object under a new key, and relinquish() returns it once for that key.
 */
public class NoneParcelableHelper {

    private static final Map<String, Object> sObjects = new HashMap<>();
    private static long sNextKey;

    public static synchronized String place(Object object) {
        // Keys count up from "0" and are never reused while the process lives.
        String key = String.valueOf(sNextKey++);
        sObjects.put(key, object);
        return key;
    }

    /**
     * Null for an unknown or already relinquished key.
     */
    public static synchronized Object relinquish(String key) {
        return sObjects.remove(key);
    }
}
