/*
 * Exposes ShimmerView to React Native as PAShimmerView. ShimmerViewShadowClass is its shadow node,
 * so the color props are handled on the layout side. The shadow node packs the colors into a
 * ShimmerExtraData and queues it, and updateExtraData then applies both colors to the view and
 * redraws it. JS can also send startShimmering and stopShimmering commands, which receiveCommand
 * matches by their numeric ids.
 */
package info.belvinex.peaksdk.reactNative.componets.widgets;

import android.graphics.Color;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import info.belvinex.peaksdk.view.ShimmerView;

import java.util.Map;

import javax.annotation.Nullable;

public class ShimmerViewManager extends ViewManager<ShimmerView, ShimmerViewShadowClass> {

  private static final String JS_NAME = "PAShimmerView";

  @Override
  public String getName() {
    return JS_NAME;
  }

  @Override
  public ShimmerViewShadowClass createShadowNodeInstance() {
    return new ShimmerViewShadowClass();
  }

  @Override
  public Class<? extends ShimmerViewShadowClass> getShadowNodeClass() {
    return ShimmerViewShadowClass.class;
  }

  @Override
  protected ShimmerView createViewInstance(ThemedReactContext reactContext) {
    return new ShimmerView(reactContext);
  }

  private static final int COMMAND_START_SHIMMERING = 1;
  private static final int COMMAND_STOP_SHIMMERING = 2;
  /**
   * These ids are what JS sends back to receiveCommand, so the two maps must stay in step.
   */
  @Nullable @Override public Map<String, Integer> getCommandsMap() {
    return MapBuilder.of("startShimmering", COMMAND_START_SHIMMERING, "stopShimmering",
        COMMAND_STOP_SHIMMERING);
  }

  @Override public void receiveCommand(ShimmerView root, int commandId,
      @Nullable ReadableArray args) {
    super.receiveCommand(root, commandId, args);
    if (commandId == COMMAND_START_SHIMMERING) {
      // Command arguments are not read here, and the start call always passes 0.
      root.startShimmering(0);
    } else if (commandId == COMMAND_STOP_SHIMMERING) {
      root.stopShimmering();
    }
  }

  @Override
  public void updateExtraData(ShimmerView root, Object extraData) {
    // The cast expects the ShimmerExtraData queued by ShimmerViewShadowClass; another type would
    // throw ClassCastException.
    root.setShimmerColor(((ShimmerExtraData) extraData).color);
    root.setShimmerBackgroundColor(((ShimmerExtraData) extraData).backgroundColor);
    // Setting the colors alone does not redraw, so invalidate forces the next draw to use them.
    root.invalidate();
  }

  static class ShimmerExtraData {
    int color = Color.WHITE; // This is the shimmer color
    int backgroundColor = Color.WHITE;
  }
}
