/*
 * Reads and writes booleans in the default SharedPreferences, reached through SdkApplication's
 * application context, which must be set before any call. putBoolean returns an editor that is not
 * yet saved; the caller must apply or commit it, as putBooleanAndApply does with an asynchronous
 * apply.
 */
package info.belvinex.peaksdk.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.belvinex.peaksdk.logic.SdkApplication;

public class SharedPref {
    public final static String KEY_GCM_TOKEN_SENT="info.belvinex.conf.GCM_TOKEN_SENT";

    public static boolean getBoolean(String key, boolean defaultVal) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SdkApplication.getAppContext());
        return sharedPreferences.getBoolean(key, defaultVal);
    }

    public static SharedPreferences.Editor putBoolean(String key, boolean val) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SdkApplication.getAppContext());
        return sharedPreferences.edit().putBoolean(key, val);
    }

    public static void putBooleanAndApply(String key, boolean val) {
        putBoolean(key, val).apply();
    }
}
