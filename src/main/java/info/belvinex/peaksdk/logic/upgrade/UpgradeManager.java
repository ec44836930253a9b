/*
 * Offers to uninstall an older app package when it is still installed alongside this one, and
 * reports the outcome to AnalyticsBoss. onStart checks the running package name and whether the
 * old package is present, then shows a dialog whose OK button starts the system uninstall flow for
 * a result. The calling activity must pass its onActivityResult arguments to onActivityResult
 * here, which matches the request code and tracks whether the user confirmed. Both entry points
 * log or swallow exceptions instead of throwing.
 */
package info.belvinex.peaksdk.logic.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;

import java.util.List;

import org.pmw.tinylog.Logger;

public class UpgradeManager {
    /**
     * Request code that ties the uninstall result back to onActivityResult; any other code is
     * ignored there.
     */
    private static final int REQUEST_UNINSTALL = 16661;

    public static void onStart(final Activity caller) {
        try {
            // Runs only in one specific package, and only when the old package still has a
            // launchable activity.
            if ("info.belvinex.ebaumsworld2".equalsIgnoreCase(caller.getApplicationContext().getPackageName())
                    && isPackageInstalled(caller.getApplicationContext(), "info.belvinex.ebaumsworld"))
            {
                // show dialog
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(caller);
                dlgAlert.setMessage("You still have the old eBaum's World app installed.\nNo need to keep it.\nPress OK to uninstall the old version.");
                dlgAlert.setTitle("Old version detected");
                dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // submit actual uninstall request
                        Uri packageURI = Uri.parse("package:info.belvinex.ebaumsworld");
                        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                        // Asks the uninstaller to report back, so resultCode shows whether the
                        // removal happened.
                        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        caller.startActivityForResult(uninstallIntent, REQUEST_UNINSTALL);
                    }
                });
                dlgAlert.create().show();
            }
        }
        catch(Exception e) {
            Logger.error("Failed to detect old version", e);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UNINSTALL) {
            try {
                Logger.debug("Uninstall response: " + (resultCode == Activity.RESULT_OK));
                AnalyticsBoss.getInstance().trackOldVersionUninstallResult((resultCode == Activity.RESULT_OK));
            } catch (Exception ignore) {
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        // A package without a launcher activity counts as not installed, because no launch intent
        // is returned for it.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);

        if (intent == null) {
            return false;
        }

        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return (list.size() > 0);
    }
}
