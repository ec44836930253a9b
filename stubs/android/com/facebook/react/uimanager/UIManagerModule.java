// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// the host adds it with every package's view managers; its EventDispatcher hands events to the
// context's RCTEventEmitter.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.List;

import javax.annotation.Nullable;

public class UIManagerModule extends ReactContextBaseJavaModule {

    private final EventDispatcher mEventDispatcher;
    private final List<ViewManager> mViewManagers;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        mEventDispatcher = new EventDispatcher(reactContext);
        mViewManagers = viewManagers;
    }

    @Override
    public String getName() {
        return "RKUIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    /** The registered view manager whose getName() is name, or null. */
    public @Nullable ViewManager getViewManager(String name) {
        for (ViewManager viewManager : mViewManagers) {
            if (viewManager.getName().equals(name)) {
                return viewManager;
            }
        }
        return null;
    }
}
