/*
 * Stands in for the manifest's SdkApplication under Robolectric. It stores a device ANDROID_ID,
 * then resets static state by reflection: PeakSdk's sInstance field is cleared, and
 * FragmentTransitionHelper's running flag and animator are reset. Only then does it call the app's
 * own onCreate.
 */
package info.belvinex.peaksdk.logic;

import android.provider.Settings;

import java.lang.reflect.Field;

import info.belvinex.peaksdk.anim.transitions.FragmentTransitionHelper;

/**
 * The device's part that Robolectric leaves out. Robolectric creates this "Test" variant of the
 * manifest's SdkApplication in its place, once per test: a device always has an ANDROID_ID, and
 * each start is a new process, so PeakSdk's instance and the transition state (whose animator
 * Robolectric drops between tests) start afresh.
 */
public class TestSdkApplication extends SdkApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        try {
            Field instance = PeakSdk.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field transitions = FragmentTransitionHelper.class.getDeclaredField("sInstance");
            Field running = FragmentTransitionHelper.class.getDeclaredField("mRunning");
            transitions.setAccessible(true);
            running.setAccessible(true);
            // Requires FragmentTransitionHelper.sInstance to be non-null already: mRunning and
            // mAnimator are instance fields, so a null target throws NullPointerException, which
            // the catch below does not take.
            running.setBoolean(transitions.get(null), false);
            Field animator = FragmentTransitionHelper.class.getDeclaredField("mAnimator");
            animator.setAccessible(true);
            animator.set(transitions.get(null), null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops start-up here instead of leaving stale state
            // behind; wrapping is needed because onCreate cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
        // Runs last so the SDK's start-up sees the stored ANDROID_ID and the cleared singletons.
        super.onCreate();
    }
}
