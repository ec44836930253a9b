/*
 * Inflates a welcome view whose root and dismiss button share one click listener, and on the first
 * click passes itself to the parent fragment through OnWelcomeFragmentDismissedListener. A boolean
 * latch makes that report happen at most once per fragment instance. The fragment does not remove
 * itself, so the parent must do that.
 */
package info.belvinex.peaksdk.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.abs.PeakFragment;

/**
 * Welcome screen shown over the feed as a child fragment. A tap on it or on its dismiss button
 * tells the parent fragment, which fades it out and removes it.
 */
public class WelcomeFragment extends PeakFragment {

    /**
     * Set on the first successful report to the parent and never cleared, so the parent hears
     * about this instance at most once.
     */
    private boolean mDismissed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.welcome, container, false);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        // The clickable root also keeps taps from reaching the feed below.
        v.setOnClickListener(dismiss);
        v.findViewById(R.id.welcome_dismiss).setOnClickListener(dismiss);
        return v;
    }

    /**
     * Reports the dismissal once; further taps during the fade are ignored.
     */
    private void dismiss() {
        Fragment parent = getParentFragment();
        // With no parent, or a parent that does not implement the listener, nothing is reported
        // and the flag stays false, so a later tap tries again.
        if (!mDismissed && parent instanceof OnWelcomeFragmentDismissedListener) {
            mDismissed = true;
            ((OnWelcomeFragmentDismissedListener) parent).onWelcomeFragmentDismissed(this);
        }
    }

    public interface OnWelcomeFragmentDismissedListener {
        void onWelcomeFragmentDismissed(WelcomeFragment fragment);
    }
}
