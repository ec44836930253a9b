// Stand-in for Facebook Login (a sign-in service, not rebuilt here). There is no account to sign in
// with, so a login answers onCancel, unless a test has given a user with setTestUser: then it succeeds
// with a new AccessToken for that user (made current). Answers come on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

import org.pmw.tinylog.Logger;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static String sTestUserId;
    private static String sTestUserName;

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook only: the user that the next logins sign in as (null id: nobody, logins cancel). */
    public static synchronized void setTestUser(String id, String name) {
        sTestUserId = id;
        sTestUserName = name;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /**
     * The activity and permissions are ignored: no login screen opens and no permission is asked
     * for, unlike the SDK.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String id;
        final String name;
        synchronized (LoginManager.class) {
            id = sTestUserId;
            name = sTestUserName;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null) {
                    Logger.info("Facebook login stand-in: no user, cancelled");
                    if (mCallback != null) {
                        mCallback.onCancel();
                    }
                    return;
                }
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), id, name);
                AccessToken.setCurrentAccessToken(token);
                if (mCallback != null) {
                    mCallback.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        // Only the stored token is cleared, while the SDK also clears its current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
