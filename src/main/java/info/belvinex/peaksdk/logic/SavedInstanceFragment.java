/*
 * Finds or creates one tagged, retained fragment and lets the activity hand it a Bundle with
 * pushData and take it back with popData. If the tag lookup fails, a static reference to the last
 * created instance is reused, but only while it is attached to no activity. That covers the gap
 * between a configuration change and the framework restoring fragments.
 */
package info.belvinex.peaksdk.logic;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Headless retained fragment that keeps an activity's saved state in memory, so the state never
 * has to fit in a Parcel.
 */
public class SavedInstanceFragment extends Fragment {

    private static final String TAG = "SavedInstanceFragment";

    /**
     * A recreated activity asks before super.onCreate has restored its fragments, so the retained
     * instance, detached between the two activities, is also reachable here until it is destroyed.
     */
    private static SavedInstanceFragment sRetained;

    private Bundle mData;

    public SavedInstanceFragment() {
        // Retained instances outlive activity recreation, which keeps mData across it.
        setRetainInstance(true);
    }

    public static SavedInstanceFragment getInstance(FragmentManager fragmentManager) {
        SavedInstanceFragment fragment = (SavedInstanceFragment) fragmentManager.findFragmentByTag(TAG);
        // getActivity() == null means detached, so an instance still attached to another activity
        // is never handed out here.
        if (fragment == null && sRetained != null && sRetained.getActivity() == null) {
            fragment = sRetained;
        }
        if (fragment == null) {
            fragment = new SavedInstanceFragment();
            // Allowing state loss: onSaveInstanceState may be the first caller.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Only freshly created instances are recorded; an instance found by tag leaves
            // sRetained unchanged.
            sRetained = fragment;
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a finished activity destroys a retained fragment; its state must not reach the next one.
        if (sRetained == this) {
            sRetained = null;
        }
    }

    public void pushData(Bundle data) {
        mData = data;
    }

    /**
     * Returns the pushed bundle once, then null until the next push.
     */
    public Bundle popData() {
        Bundle data = mData;
        mData = null;
        return data;
    }

    public Bundle safePopData() {
        // Still clears the stored data, and returns an empty Bundle instead of null.
        Bundle data = popData();
        return data != null ? data : new Bundle();
    }
}
