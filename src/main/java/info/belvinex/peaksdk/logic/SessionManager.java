/*
 * Tracks a Facebook-based sign-in through one lazily created instance. appStarted must run first:
 * it sets up the callback manager and the activity that login and onActivityResult use, and
 * restores a saved session when Facebook still holds an access token. A successful Facebook login
 * fetches the user's name and id from the Graph "me" path, registers them with the backend through
 * UpdateSocialIdentityRequest, then saves them in the "sso" preferences. Each state change is
 * announced as a State to weakly held listeners through notifyListeners.
 */
package info.belvinex.peaksdk.logic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import info.belvinex.peaksdk.activities.AbstractActivity;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.requests.AbsBelvinexRequest;
import info.belvinex.peaksdk.requests.OnResultListener;
import info.belvinex.peaksdk.requests.BelvinexError;
import info.belvinex.peaksdk.requests.UpdateSocialIdentityRequest;
import info.belvinex.peaksdk.util.WeakRefUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.pmw.tinylog.Logger;

public class SessionManager {

    public enum State {SignedOut, Loading, SignedIn};

    private static final String SOCIAL_PROVIDER_NAME = "Facebook";

    private static SessionManager sInstance;

    /**
     * Activity handed to the Facebook login screen, held weakly so the manager does not keep it
     * alive.
     */
    private WeakReference<AbstractActivity> mActivityWeakReference;
    private CallbackManager mCallbackManager;
    /**
     * Holds only weak references, so a listener with no other strong reference can be collected
     * and is then skipped.
     */
    private List< WeakReference<OnSessionStateChangeListener> > mOnSessionStateChangeListeners = new ArrayList<>();
    private String mUsername;
    private boolean mSignedIn;
    private String mId;
    /**
     * Null until the first notification, so isLoading returns false until then.
     */
    private State mState;


    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public void appStarted(AbstractActivity mainActivity) {
        mActivityWeakReference = new WeakReference<>(mainActivity);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, mFacebookCallback);

        // A token Facebook kept from an earlier run restores the saved name and id without any
        // network call; either may be null if nothing was stored.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            mId = getSavedId();
            mUsername = getSavedName();
            mSignedIn = true;
            notifyListeners(State.SignedIn);
        }
    }

    public void login() {
        AnalyticsBoss.getInstance().trackSocialIdentityLogin(SOCIAL_PROVIDER_NAME);
        // The result comes back through the host activity's onActivityResult, which must be
        // forwarded to this manager's onActivityResult for mFacebookCallback to fire.
        LoginManager.getInstance().logInWithReadPermissions(this.mActivityWeakReference.get(), Collections.singletonList("public_profile"));
    }

    public void logout() {
        AnalyticsBoss.getInstance().trackSocialIdentityLogout( SOCIAL_PROVIDER_NAME );
        LoginManager.getInstance().logOut();
        // Only the state changes here; mUsername and mId keep their last values.
        notifyListeners(State.SignedOut);
    }

    public void removeOnSessionStateChangeListener(OnSessionStateChangeListener onSessionStateChangeListener) {
        WeakRefUtils.removeWeakReference(mOnSessionStateChangeListeners, onSessionStateChangeListener);
    }

    public void addOnSessionStateChangeListener(OnSessionStateChangeListener onSessionStateChangeListener) {
        WeakRefUtils.addWeakReference(mOnSessionStateChangeListeners, onSessionStateChangeListener);
    }

    public interface OnSessionStateChangeListener {
        void onSessionStateChange(SessionManager sessionManager, State state);
    }

    /**
     * Every state change goes through here. Loading and SignedOut both make isSignedIn() false.
     * Listeners run on the calling thread, over a copy of the list, so one may remove itself.
     */
    private void notifyListeners(State state) {
        mState = state;

        mSignedIn = mState == State.SignedIn;

        for (WeakReference<OnSessionStateChangeListener> weakListener : new ArrayList<>(mOnSessionStateChangeListeners)) {
            OnSessionStateChangeListener listener = weakListener.get();

            if (listener != null) {
                listener.onSessionStateChange(this, state);
            }
        }
    }

    public boolean isSignedIn() {
        return mSignedIn;
    }

    private void getUserDetails() {
        // Loading is announced first, so isSignedIn is false for the whole fetch even if a session
        // existed.
        notifyListeners(State.Loading);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(accessToken, "me",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        JSONObject jsonObject = graphResponse.getJSONObject();

                        if (jsonObject != null) {
                            // optString returns an empty string for a missing key, so the
                            // emptiness check treats a missing or blank name or id alike and ends
                            // in SignedOut.
                            String name = jsonObject.optString("name");
                            String id = jsonObject.optString("id");

                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                                setLoginDetails(name, id);
                            } else {
                                notifyListeners(State.SignedOut);
                            }
                        } else {
                            notifyListeners(State.SignedOut);
                        }
                    }
                });
        graphRequest.executeAsync();
    }

    private void setLoginDetails(final String name, final String id) {
        // The backend must confirm the id before anything is stored; an error or a false result
        // ends in SignedOut and leaves the saved details untouched.
        UpdateSocialIdentityRequest request = new UpdateSocialIdentityRequest(SOCIAL_PROVIDER_NAME, id);

        request.setOnResultListener(new OnResultListener<Boolean>() {
            @Override
            public void onResult(AbsBelvinexRequest<Boolean> tRequest, Boolean result, BelvinexError error) {
                if (error == null && result) {
                    mSignedIn = true;
                    mUsername = name;
                    mId = id;
                    saveLoginDetails(name, id);
                    notifyListeners(State.SignedIn);
                } else {
                    notifyListeners(State.SignedOut);
                }
            }
        });

        request.execute();
    }

    public String getId() {
        return mId;
    }

    public String getSocialProviderName() {
        return SOCIAL_PROVIDER_NAME;
    }

    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Logger.info("login onSuccess");
            getUserDetails();
        }

        @Override
        public void onCancel() {
            Logger.info("login cancel");
        }

        @Override
        public void onError(FacebookException error) {
            Logger.info("login error - {}", error);
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs appStarted to have created the callback manager first.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public String getLoggedInName() {
        return mUsername;
    }

    public String getLoggedInProfilePictureUrl() {
        // For an id of "42" the id goes into the path before /picture; a null id appears as the
        // text "null".
        return String.format("https://graph.facebook.com/%s/picture?type=normal", mId);
    }

    public boolean isLoading() {
        return mState == State.Loading;
    }

    private void saveLoginDetails(String name, String id) {
        SharedPreferences sharedPreferences = SdkApplication.getAppContext().getSharedPreferences( "sso", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("name", name);
        editor.putString("id", id);

        // commit writes the values before returning, so appStarted on a later launch can restore
        // them.
        editor.commit();
    }

    private String getSavedName() {
        SharedPreferences sharedPreferences = SdkApplication.getAppContext().getSharedPreferences( "sso", Context.MODE_PRIVATE );

        return sharedPreferences.getString("name", null);
    }

    private String getSavedId() {
        SharedPreferences sharedPreferences = SdkApplication.getAppContext().getSharedPreferences( "sso", Context.MODE_PRIVATE );

        return sharedPreferences.getString("id", null);
    }
}
