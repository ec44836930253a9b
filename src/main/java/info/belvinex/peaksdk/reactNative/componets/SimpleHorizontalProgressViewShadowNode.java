/*
 * Mirrors the color prop on the layout side. On each collection pass it enqueues the color as
 * extra data for SimpleHorizontalProgressViewManager.updateExtraData, as long as the color is not
 * -1. A null prop resets it to -1, which stops the enqueueing.
 */
package info.belvinex.peaksdk.reactNative.componets;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class SimpleHorizontalProgressViewShadowNode extends LayoutShadowNode {
    private Integer mColor = -1;
    @ReactProp(name = "color")
    public void setColor(@Nullable Integer color) {
        // a removed color prop comes in as null and falls back to "unset"
        mColor = color != null ? color : -1;
        markUpdated();
    }

    @Override
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
        super.onCollectExtraUpdates(uiViewOperationQueue);

        if (mColor != -1) {
            uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), mColor);
        }
    }

}
