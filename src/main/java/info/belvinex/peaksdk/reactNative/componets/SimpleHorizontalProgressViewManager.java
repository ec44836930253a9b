/*
 * Exposes SimpleHorizontalProgressView to React Native with progress and color props. Color can
 * arrive in two ways: directly through the color prop, or as an Integer enqueued by
 * SimpleHorizontalProgressViewShadowNode. In the second case, updateExtraData forwards the Integer
 * to the same setter.
 */
package info.belvinex.peaksdk.reactNative.componets;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class SimpleHorizontalProgressViewManager extends BaseViewManager<SimpleHorizontalProgressView, LayoutShadowNode> {
    private static final String PROPERTY_PROGRESS = "progress";
    private static final String PROPERTY_COLOR = "color";

    @Override
    public String getName() {
        return "SimpleHorizontalProgressView";
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new SimpleHorizontalProgressViewShadowNode();
    }

    @Override
    public Class<? extends LayoutShadowNode> getShadowNodeClass() {
        return SimpleHorizontalProgressViewShadowNode.class;
    }

    @Override
    protected SimpleHorizontalProgressView createViewInstance(ThemedReactContext reactContext) {
        return new SimpleHorizontalProgressView(reactContext);
    }

    @Override
    public void updateExtraData(SimpleHorizontalProgressView root, Object extraData) {
        // Only an Integer payload is treated as a color; any other extra data is ignored.
        if (extraData instanceof Integer) {
            setColor(root,(Integer)extraData);
        }
    }

    @ReactProp(name = PROPERTY_PROGRESS)
    public void setProgress(SimpleHorizontalProgressView view, final double progress) {
        // progress is a fraction of the view's maximum and is truncated toward zero; with a max of
        // 100, a progress of 0.425 gives 42.
        view.setProgress((int) (view.getMax() * progress));
    }

    @ReactProp(name = PROPERTY_COLOR)
    public void setColor(SimpleHorizontalProgressView view, int color) {
        view.setColor(color);
    }

}
