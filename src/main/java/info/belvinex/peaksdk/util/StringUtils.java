/*
 * Null-aware string helpers: isEqual treats two nulls as equal and a single null as unequal, and
 * isEmpty counts null as empty. safeParseInt logs an error and returns the fallback for null or
 * non-numeric input.
 */
package info.belvinex.peaksdk.util;

import org.pmw.tinylog.Logger;

public class StringUtils {
    private StringUtils() {
    }

    public static final boolean isEqual(String a, String b) {
        return a == null && b == null || a != null && b != null && a.equals(b);
    }

    public static final boolean isEmpty(String a) {
        return a == null || a.length() == 0;
    }

    public static final int safeParseInt(String data, int fallBack) {
        try {
            return Integer.parseInt(data);
        } catch (Exception ex) {
            Logger.error("Error parsing to int: " + data);
            return fallBack;
        }
    }
}
