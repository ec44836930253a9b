/*
 * Shadow node that holds the shimmer's color and backgroundColor props. Each setter stores its
 * value and marks the node updated, so onCollectExtraUpdates runs. That method hands both colors
 * to ShimmerViewManager.updateExtraData through the UI operation queue.
 */
package info.belvinex.peaksdk.reactNative.componets.widgets;

import android.graphics.Color;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class ShimmerViewShadowClass extends LayoutShadowNode {

  private Integer mColor = Color.WHITE;
  private Integer mBackgroundColor = Color.WHITE;

  @ReactProp(name = "color")
  public void setColor(@Nullable Integer color) {
    // A null prop, as sent when JS removes it, resets the color to white instead of keeping the
    // previous one.
    mColor = color != null ? color : Color.WHITE;
    markUpdated();
  }

  @ReactProp(name = "backgroundColor")
  public void setBackgroundColor(@Nullable Integer color) {
    mBackgroundColor = color != null ? color : Color.WHITE;
    markUpdated();
  }

  /**
   * Both colors are sent together each time, so changing one prop also re-applies the other.
   */
  @Override
  public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
    super.onCollectExtraUpdates(uiViewOperationQueue);
    ShimmerViewManager.ShimmerExtraData data = new ShimmerViewManager.ShimmerExtraData();
    data.color = mColor;
    data.backgroundColor = mBackgroundColor;
    uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), data);
  }
}
