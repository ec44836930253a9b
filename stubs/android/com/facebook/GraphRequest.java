// Stand-in for the Facebook Graph API (a service, not rebuilt): only "me" is known, answered on the main
// looper with the token's user id and name; anything else (or no token) answers a null object.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken mToken;
    private final String mGraphPath;
    private final Callback mCallback;

    private GraphRequest(AccessToken token, String graphPath, Callback callback) {
        mToken = token;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                // Only "me" with a token gives an object, built from the token alone, while the
                // Graph API is queried over the network for any path.
                if (mToken != null && "me".equals(mGraphPath)) {
                    try {
                        answer = new JSONObject().put("id", mToken.getUserId()).put("name", mToken.mUserName);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (mCallback != null) {
                    mCallback.onCompleted(new GraphResponse(answer));
                }
            }
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
