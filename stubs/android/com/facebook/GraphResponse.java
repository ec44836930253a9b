// Stand-in for a Facebook Graph API response.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;

    GraphResponse(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    /** Null when the request failed. */
    public JSONObject getJSONObject() {
        return mJSONObject;
    }
}
