// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// the layout-side node of a view (tag, extra updates for its view).
package com.facebook.react.uimanager;

public class ReactShadowNode {

    private int mReactTag;

    public final int getReactTag() {
        return mReactTag;
    }

    public void setReactTag(int reactTag) {
        mReactTag = reactTag;
    }

    /**
     * Empty here; React Native marks the node dirty for relayout.
     */
    public void markUpdated() {
    }

    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
    }
}
