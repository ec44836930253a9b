/*
 * Shows the splash layout and, while warm-up is on, starts a React application in its root view so
 * the shared React instance is primed early. The instance manager comes from the hosting context,
 * which must implement ArticleFragment.ReactServiceProvider. setReactWarmup only takes effect if
 * called before the view is created, and onDestroyView unmounts the root view again.
 */
package info.belvinex.peaksdk.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.abs.PeakFragment;
import info.belvinex.peaksdk.reactNative.InnerItemBridge;

public class SplashFragment extends PeakFragment {

    public void setReactWarmup(boolean warmup) {
        this.mReactWarmup = warmup;
    }

    /**
     * On by default; volatile, so a value set from another thread is seen when the view is
     * created.
     */
    private volatile boolean mReactWarmup = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View v = inflater.inflate(R.layout.splash, container, false);

        // warm up react app
        if (mReactWarmup) {
            ReactRootView reactRootView = v.findViewById(R.id.react_root_view);
            // Casts the host; a host without this interface throws ClassCastException here.
            ArticleFragment.ReactServiceProvider reactServiceProvider = (ArticleFragment.ReactServiceProvider) getContext();
            final ReactInstanceManager reactInstanceManager = reactServiceProvider.getReactInstance();

            Bundle props = InnerItemBridge.createDefaultProps(getContext(), false);

            reactRootView.startReactApplication(reactInstanceManager, "BelviNexEBaumInnerItem", props);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // The shared instance manager lets go of the warm-up root view and its React application
        // (nothing to let go of when none was started).
        ((ReactRootView) getView().findViewById(R.id.react_root_view)).unmountReactApplication();
        super.onDestroyView();
    }
}
