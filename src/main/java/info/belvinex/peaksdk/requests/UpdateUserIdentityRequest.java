/*
 * Calls "Engagement/UpdateUserIdentity" with only the common parameters and parses the JSON reply
 * into a PAResult. GetArticlesAndInitRequest starts it and marks the identity as reported when the
 * result is a success.
 */
package info.belvinex.peaksdk.requests;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import info.belvinex.peaksdk.model.PAResult;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class UpdateUserIdentityRequest extends BelvinexRequest<PAResult> {
    public UpdateUserIdentityRequest() {
        super("Engagement/UpdateUserIdentity");
    }

    @Override
    protected PAResult parse(byte[] input) {
        PAResult retVal = null;

        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final Gson gson = gsonBuilder.create();
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(input);

            JsonReader reader = new JsonReader(new InputStreamReader(bis, "UTF-8"));
            retVal = gson.fromJson(reader, PAResult.class);
            reader.close();
        } catch (Exception e) {
            Log.e(getClass().getName(), "exception caught during parse", e);
        }

        return retVal;
    }
}
