package info.belvinex.peaksdk.logic.push.FBA;

import android.content.Intent;

import info.belvinex.peaksdk.logic.push.PAInstanceIDListenerService;
import info.belvinex.peaksdk.util.SharedPref;

public class FBInstanceIDListenerService extends PAInstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

        // Reset the "sent" flag.
        SharedPref.putBooleanAndApply(SharedPref.KEY_GCM_TOKEN_SENT, false);

        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, FBRegistrationIntentService.class);
        // Overridden so refreshed tokens go through FBRegistrationIntentService, which also passes
        // them to Facebook app events.
        startService(intent);
    }
}
