/*
 * Launcher helpers; the only one asks the launcher, through its install broadcast, for a
 * home-screen shortcut to an activity, at most once while the default preferences keep the flag.
 */
package info.belvinex.peaksdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

public class PAToolKit {

    /**
     * Set after the broadcast is sent, so it records that the request went out, not that a
     * launcher acted on it.
     */
    private static final String PREF_SHORTCUT_CREATED = "info.belvinex.conf.SHORTCUT_CREATED";

    /**
     * Asks the launcher once (remembered in the default preferences) for a home screen shortcut
     * that starts activityClass.
     */
    public static void createAppShortCut(Context context, Class<?> activityClass) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(PREF_SHORTCUT_CREATED, false)) {
            return;
        }
        Intent launch = new Intent(context, activityClass);
        launch.setAction(Intent.ACTION_MAIN);
        // MAIN plus LAUNCHER makes the shortcut start the activity the way the app drawer does.
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        ApplicationInfo info = context.getApplicationInfo();
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        // The name and icon come from the application's own label and icon resource.
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.loadLabel(context.getPackageManager()).toString());
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, info.icon));
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
        prefs.edit().putBoolean(PREF_SHORTCUT_CREATED, true).apply();
    }
}
