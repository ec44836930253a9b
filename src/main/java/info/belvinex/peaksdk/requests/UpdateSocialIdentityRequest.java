/*
 * Sends a social provider name and identifier to "Engagement/UpdateSocialIdentity" and reduces the
 * JSON reply to its "success" flag.
 */
package info.belvinex.peaksdk.requests;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSocialIdentityRequest extends BelvinexRequest<Boolean> {
    protected UpdateSocialIdentityRequest() {
        super("Engagement/UpdateSocialIdentity");
    }

    public UpdateSocialIdentityRequest(String providerTypeName, String identity) {
        this();
        addParam("socialProviderTypeName", providerTypeName);
        addParam("socialProviderIdentifier", identity);
    }

    @Override
    protected Boolean parse(byte[] input) {
        Boolean retVal;
        try {
            // Bytes are decoded with the platform's default charset. A missing "success" key gives
            // false through optBoolean, and a body that is not a JSON object gives false through
            // the catch, so this never returns null.
            final JSONObject json = new JSONObject(new String(input));
            retVal = json.optBoolean("success");
        } catch (JSONException e) {
            Log.e(getClass().getName(), "Failed parsing json", e);
            retVal = false;
        }
        return retVal;
    }



}
