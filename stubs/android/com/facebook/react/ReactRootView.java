// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// the root view renders nothing; it keeps the application it was asked to start and, as the host does, is
// attached to its instance manager until unmountReactApplication.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import javax.annotation.Nullable;

public class ReactRootView extends FrameLayout {

    private String mJSModuleName;
    private Bundle mLaunchOptions;
    private ReactInstanceManager mReactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            @Nullable Bundle launchOptions) {
        mJSModuleName = moduleName;
        mLaunchOptions = launchOptions;
        mReactInstanceManager = reactInstanceManager;
        // Attaches at once, while React Native waits for the view's first measure pass before
        // attaching it to the instance manager.
        reactInstanceManager.attachMeasuredRootView(this);
    }

    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public @Nullable Bundle getLaunchOptions() {
        return mLaunchOptions;
    }
}
