// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// the layout-side node of a view (tag, updated flag, extra updates for its view).
package com.facebook.react.uimanager;

public class ReactShadowNode {

    private int mReactTag;
    private boolean mNodeUpdated;

    public final int getReactTag() {
        return mReactTag;
    }

    public void setReactTag(int reactTag) {
        mReactTag = reactTag;
    }

    public void markUpdated() {
        mNodeUpdated = true;
    }

    public final boolean hasUpdates() {
        return mNodeUpdated;
    }

    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
    }
}
