// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// creates and drives one kind of native view; createView makes the view and wires its emitters.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {

    public abstract String getName();

    public abstract C createShadowNodeInstance();

    public abstract Class<? extends C> getShadowNodeClass();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public abstract void updateExtraData(T root, Object extraData);

    public final T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        addEventEmitters(reactContext, view);
        return view;
    }

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public void onDropViewInstance(T view) {
    }

    public void receiveCommand(T root, int commandId, @Nullable ReadableArray args) {
    }

    public @Nullable Map<String, Integer> getCommandsMap() {
        return null;
    }

    public @Nullable Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
