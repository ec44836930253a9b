/*
 * Base fragment with an onBackPressed hook that returns false unless a subclass overrides it.
 */
package info.belvinex.peaksdk.fragments.abs;

import android.support.v4.app.Fragment;

public class PeakFragment extends Fragment {
    public boolean onBackPressed() {
        return false;
    }
}
