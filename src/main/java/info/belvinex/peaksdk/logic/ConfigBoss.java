/*
 * Gathers device and app facts once per construction and keeps them for the rest of the SDK to
 * read through getters. The constructor fills most values synchronously. The advertising ID
 * arrives later from a background task: on the main thread, its completion stores the ID and then
 * calls the registered OnConfigFinishListener. A listener set before that completion runs is the
 * one called, and until then getAdvertisingId returns null. The base URL stays null until
 * setBaseUrl runs. The reported-identity flag starts from a resource value and callers can change
 * it afterwards.
 */
package info.belvinex.peaksdk.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import info.belvinex.peaksdk.R;

import java.util.Locale;
import java.util.UUID;

/**
 * Maintains configuration that needs to be used throughout the SDK
 *
 */
public class ConfigBoss {
    private String mBaseUrl;
    private String mDeviceId;
    private String mAdvertisingId;
    private String mOperatingSystemVersion;
    private String mOperatingSystemLanguage;
    private String mProviderId;
    private String mAppVersion;
    private String mDeviceType;
    private boolean mHasReportedUserIdentity;

    /**
     * Called once, on the main thread, after the advertising ID lookup ends, whether or not an ID
     * was found.
     */
    public interface OnConfigFinishListener {
        void onConfigFinish();
    }

    private OnConfigFinishListener mOnConfigFinishListener;

    ConfigBoss(final Context applicationContext, String providerId) {

        // Get Some non-changing stuff first

        // Device ID
        String deviceId = Settings.Secure.getString(applicationContext.getContentResolver(),
                                                    Settings.Secure.ANDROID_ID);
        // Hashes the ANDROID_ID bytes (platform default charset) into a name-based UUID, so the
        // same ID always yields the same string and only the hashed form is stored.
        UUID deviceUUID = UUID.nameUUIDFromBytes(deviceId.getBytes());
        mDeviceId = deviceUUID.toString();

        // AAID
        //  - Fetched in the background; the listener is notified once it is known.
        //  - Never call getAdvertisingIdInfo on the main thread.
        // onPostExecute runs on the main thread, so the field write and the listener call below
        // happen there.
        AsyncTask<Void, Void, String> aaid = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays null when Play Services is missing, when the info is null or when any
                // other exception is thrown; that null is what gets stored.
                String aaidStr = null;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                    if (adInfo != null) {
                        aaidStr = adInfo.getId();
                    }
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.e(getClass().getName(), "Google Play Services not available");
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Error getting AAID", e);
                }

                return aaidStr;
            }

            @Override
            protected void onPostExecute(String aaidStr) {
                // Assigned before the listener fires, so onConfigFinish can read
                // getAdvertisingId().
                mAdvertisingId = aaidStr;

                if (mOnConfigFinishListener != null) {
                    mOnConfigFinishListener.onConfigFinish();
                }

            }
        };
        // Starts the lookup and returns at once; the constructor does not wait for the result.
        aaid.execute();

        // Other stuff
        mOperatingSystemVersion = String.valueOf(Build.VERSION.SDK_INT);
        mOperatingSystemLanguage = Locale.getDefault().getLanguage();
        // Fallback kept when the package lookup below throws anything, including a null
        // versionName failing inside concat.
        mAppVersion = "Unknown";

        try {
            PackageInfo pInfo = applicationContext.getPackageManager()
                                                  .getPackageInfo(applicationContext.getPackageName(), 0);
            // Joins name and code with a dash: versionName "1.2" and versionCode 7 give "1.2-7".
            mAppVersion = pInfo.versionName.concat("-").concat(String.valueOf(pInfo.versionCode));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Same text as Build.MANUFACTURER.
        mDeviceType = String.format("%s", Build.MANUFACTURER);

        mProviderId = providerId;
        // Inverted resource flag: when backend_caches_init is true, the identity counts as not yet
        // reported; otherwise it counts as already reported.
        mHasReportedUserIdentity = !applicationContext.getResources().getBoolean(R.bool.backend_caches_init);
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Package-private, so only code in this package sets the URL; getBaseUrl returns null until
     * this runs.
     */
    void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    public String getOperatingSystemVersion() {
        return mOperatingSystemVersion;
    }

    public String getOperatingSystemLanguage() {
        return mOperatingSystemLanguage;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Only the listener held when onPostExecute runs is called; setting a new one replaces the
     * earlier one.
     */
    public void setOnConfigFinishListener(OnConfigFinishListener onConfigFinishListener) {
        mOnConfigFinishListener = onConfigFinishListener;
    }

    public boolean hasReportedUserIdentity() {
        return mHasReportedUserIdentity;
    }

    public void setReportedUserIdentity(boolean reportedUserIdentity) {
        mHasReportedUserIdentity = reportedUserIdentity;
    }

}
