/*
 * Exposes a native CountableTextView to React Native under the JS name PACountableText. The text
 * is set directly as a prop, while styling is routed through CountableTextShadowNode. That node
 * collects color, fontSize and fontFamily during layout and enqueues them as one
 * CountableStyleExtraData, which updateExtraData unpacks onto the view. A value of -1 for color or
 * size, or null for the font, stands for unset.
 */
package info.belvinex.peaksdk.reactNative.componets;

import android.content.Context;
import android.graphics.Typeface;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import info.belvinex.peaksdk.view.CountableTextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class CountableTextManager extends BaseViewManager<CountableTextView, CountableTextShadowNode> {
    private static final String PROPERTY_TEXT = "text";

    private static final String JS_NAME = "PACountableText";

    @Override
    public String getName() {
        return JS_NAME;
    }

    @Override
    public CountableTextShadowNode createShadowNodeInstance() {
        return new CountableTextShadowNode();
    }

    @Override
    public Class<? extends CountableTextShadowNode> getShadowNodeClass() {
        return CountableTextShadowNode.class;
    }
    @Override
    protected CountableTextView createViewInstance(ThemedReactContext reactContext) {
        return new CountableTextView(reactContext);
    }
    @Override
    public void updateExtraData(CountableTextView root, Object extraData) {
        root.setTextColor(((CountableStyleExtraData) extraData).color);

        // we might not wanna change the text size
        if (((CountableStyleExtraData) extraData).textSize != -1)
            root.setTextSize(((CountableStyleExtraData) extraData).textSize);
        // we might not bother about the font family
        if (((CountableStyleExtraData) extraData).fontFamily != null)
            root.setTypeface(getTypeface(root.getContext(),((CountableStyleExtraData) extraData).fontFamily));

    }

    private Typeface getTypeface(final Context context, String fontFamily) {
        // try to get the font from the given path
        return TypefaceUtils.load(context.getAssets(), "fonts/" + fontFamily + ".ttf");
    }

    @ReactProp(name = PROPERTY_TEXT)
    public void setText(CountableTextView view, String text) {
        view.setText(text);
    }

    /**
     *  Class that takes our extra data from our shadow nodes
     */
    static class CountableStyleExtraData {
        int color;
        float textSize;
        String fontFamily;
    }
}
