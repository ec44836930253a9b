// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// build() creates the application's ReactApplicationContext at once and asks every package for its
// native modules and view managers, adding a UIManagerModule itself; no JS ever runs. It keeps the root views
// whose applications run, as the host does.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ReactInstanceManager {

    private final boolean mUseDeveloperSupport;
    private final String mJSMainModuleName;
    private final String mBundle;
    private LifecycleState mLifecycleState;
    private ReactApplicationContext mCurrentReactContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    private ReactInstanceManager(Builder b) {
        mUseDeveloperSupport = b.mUseDeveloperSupport;
        mJSMainModuleName = b.mJSMainModuleName;
        // mBundle serves only the dev dialog's text; nothing is loaded from it, while the library
        // runs this bundle in its JS engine.
        mBundle = b.mJSBundleFile != null ? b.mJSBundleFile : "assets://" + b.mBundleAssetName;
        mLifecycleState = b.mInitialLifecycleState;
        // The context and all modules are made at once in the constructor, whereas the library
        // creates its context in the background after createReactContextInBackground.
        ReactApplicationContext context = new ReactApplicationContext(b.mApplication);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : b.mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        modules.add(new UIManagerModule(context, viewManagers));
        context.initializeWithInstance(modules);
        mCurrentReactContext = context;
    }

    /** Null once onDestroy ran. */
    public @Nullable ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void attachMeasuredRootView(ReactRootView rootView) {
        // Only added to the list; the library would also start the root view's JS application.
        mAttachedRootViews.add(rootView);
    }

    public void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    /** Stand-in only: the root views whose applications run. */
    public List<ReactRootView> getAttachedRootViews() {
        return mAttachedRootViews;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public void onResume(Activity activity, @Nullable DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mLifecycleState = LifecycleState.RESUMED;
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
    }

    public void onPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
    }

    /** Tears the instance down: every module gets onCatalystInstanceDestroy. */
    public void onDestroy() {
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
        mCurrentActivity = null;
    }

    /**
     * As the host does: with a live instance JS gets "hardwareBackPress" (and decides); without one
     * the default handler given to onResume, if any, runs.
     */
    public void onBackPressed() {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("hardwareBackPress", null);
        } else if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /** Developer support only: a dialog on the resumed activity saying what would be served. */
    public void showDevOptionsDialog() {
        if (mUseDeveloperSupport && mCurrentActivity != null) {
            // A plain alert naming the module and bundle, where the library's dev menu offers
            // reload and debugging actions.
            new AlertDialog.Builder(mCurrentActivity)
                    .setTitle("React Native dev options")
                    .setMessage(mJSMainModuleName + " (" + mBundle + "): no JS engine here")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public static class Builder {
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private Application mApplication;
        private String mBundleAssetName;
        private String mJSMainModuleName;
        private String mJSBundleFile;
        private boolean mUseDeveloperSupport;
        private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_CREATE;

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            mBundleAssetName = bundleAssetName;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            mJSMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder setJSBundleFile(@Nullable String jsBundleFile) {
            mJSBundleFile = jsBundleFile;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            mInitialLifecycleState = initialLifecycleState;
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
