// Stand-in for Google Play services' availability check: the stand-ins are always there, so SUCCESS
// (test hook: setTestResult makes it answer another status code, as a device lacking Play services would).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int sTestResult = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return sTestResult;
    }

    /** Test hook: the status isGooglePlayServicesAvailable answers from now on (set SUCCESS back after). */
    public static void setTestResult(int result) {
        sTestResult = result;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        // Always a plain message dialog, even for SUCCESS, and requestCode is ignored, whereas
        // Play services return null for codes a user can't resolve.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ")")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
