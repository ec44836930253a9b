/*
 * Native module, exposed to JavaScript as PASessionModule, that reports the SDK's sign-in state
 * and starts login. It subscribes to SessionManager when constructed and unsubscribes when the
 * React instance is destroyed. In between, it forwards each session state change to JavaScript as
 * a sessionChanged event. isLoggedIn answers through a callback, and login asks the user to
 * confirm before calling SessionManager.login.
 */
package info.belvinex.peaksdk.reactNative;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.SdkApplication;
import info.belvinex.peaksdk.logic.SessionManager;

public class PeakSessionModule extends ReactContextBaseJavaModule implements
        SessionManager.OnSessionStateChangeListener {

    public static final String JS_NAME = "PASessionModule";

    public PeakSessionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Paired with the removal in onCatalystInstanceDestroy, so a discarded module stops
        // receiving session changes.
        SessionManager.getInstance().addOnSessionStateChangeListener(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        SessionManager.getInstance().removeOnSessionStateChangeListener(this);
    }

    @Override
    public String getName() {
        return JS_NAME;
    }

    @ReactMethod
    public void isLoggedIn(Callback callback) {
        // The callback arguments are positional: the signed-in flag, the session id, then the
        // social provider name.
        callback.invoke(SessionManager.getInstance().isSignedIn(), SessionManager.getInstance().getId(), SessionManager.getInstance().getSocialProviderName());
    }

    @ReactMethod
    public void login() {
        // Uses the current activity as the dialog context. Login starts only after the user
        // confirms. React methods run off the main thread, so the dialog is created and shown on
        // the activity's UI thread.
        final AlertDialog.Builder bld = new AlertDialog.Builder(SdkApplication.getCurrentActivity());
        bld.setMessage(R.string.sign_in_dlg_msg);
        bld.setPositiveButton(R.string.sign_in_dlg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SessionManager.getInstance().login();
            }
        });
        bld.setNegativeButton(R.string.sign_in_dlg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        SdkApplication.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bld.create().show();
            }
        });
    }

    @Override
    public void onSessionStateChange(SessionManager manager, SessionManager.State state) {
        // Emitting needs a live JS instance, so changes while none is active are dropped.
        if (getReactApplicationContext().hasActiveCatalystInstance()) {
            DeviceEventManagerModule.RCTDeviceEventEmitter m =
                    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            // The payload is the string form of the new state.
            m.emit("sessionChanged", state.toString());
        }
    }
}
