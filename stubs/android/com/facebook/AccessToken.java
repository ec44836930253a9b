// Stand-in for the Facebook SDK's access token: the current one is kept in SharedPreferences (as the
// real SDK caches it), so it survives a restart until logOut.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {
    private final String mToken;
    private final String mUserId;
    /** The signed-in user's name, which the Graph stand-in answers for "me". */
    final String mUserName;

    public AccessToken(String token, String userId, String userName) {
        mToken = token;
        mUserId = userId;
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    private static SharedPreferences prefs() {
        Context context = FacebookSdk.getApplicationContext();
        return context == null ? null : context.getSharedPreferences("facebook-stand-in", Context.MODE_PRIVATE);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = prefs();
        if (prefs == null || prefs.getString("token", null) == null) {
            return null;
        }
        // A new object is built from the stored strings on every call, whereas the SDK returns the
        // same cached current token.
        return new AccessToken(prefs.getString("token", null), prefs.getString("userId", null),
                prefs.getString("userName", null));
    }

    public static void setCurrentAccessToken(AccessToken token) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            throw new FacebookException("The SDK has not been initialized");
        }
        if (token == null) {
            prefs.edit().clear().commit();
        } else {
            prefs.edit().putString("token", token.mToken).putString("userId", token.mUserId)
                    .putString("userName", token.mUserName).commit();
        }
    }
}
