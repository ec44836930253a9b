package info.belvinex.peaksdk.logic;

import android.provider.Settings;

/**
 * The device's part that Robolectric leaves out: a device always has an ANDROID_ID. Robolectric
 * creates this "Test" variant of the manifest's SdkApplication in its place.
 */
public class TestSdkApplication extends SdkApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        super.onCreate();
    }
}
