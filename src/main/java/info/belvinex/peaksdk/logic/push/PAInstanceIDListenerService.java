package info.belvinex.peaksdk.logic.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import info.belvinex.peaksdk.util.SharedPref;

public class PAInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "PAInstanceIDLS";

    @Override
    public void onTokenRefresh() {

        // Cleared first so a failed re-registration leaves the token marked unsent. Only a
        // successful registration sets the flag back to true.
        SharedPref.putBooleanAndApply(SharedPref.KEY_GCM_TOKEN_SENT, false);

        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, PARegistrationIntentService.class);
        startService(intent);
    }
}
