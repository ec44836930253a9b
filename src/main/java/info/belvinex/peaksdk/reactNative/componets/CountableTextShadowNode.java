/*
 * Holds the styling props of a PACountableText node on the layout side and hands them to
 * CountableTextManager.updateExtraData as a single extra-data object. Each setter stores its value
 * and calls markUpdated, which flags the node as changed. When at least one value is set,
 * onCollectExtraUpdates enqueues all current values together.
 */
package info.belvinex.peaksdk.reactNative.componets;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class CountableTextShadowNode extends LayoutShadowNode {

    private int mColor = -1;
    private float mTextSize = -1;
    private String mFontFamily = null;

    @ReactProp(name = "color")
    public void setColor(@Nullable Integer color) {
        // a removed color prop comes in as null and falls back to "unset"
        mColor = color != null ? color : -1;
        markUpdated();
    }


    @ReactProp(name = "fontSize", defaultFloat = -1)
    public void setFontSize(float fontSize) {
        // Converts sp to pixels, rounds up and keeps a whole number; for example, 14 sp at a font
        // scale of 2 gives 28. The value -1 is the default when the prop is absent, and it is kept
        // as the unset marker.
        mTextSize =
                (int) (fontSize != -1 ? (float) Math.ceil(PixelUtil.toPixelFromSP(fontSize)) : fontSize);
        markUpdated();

    }

    @ReactProp(name = "fontFamily")
    public void setFontFamily(@Nullable String fontFamily) {
        mFontFamily = fontFamily;
        markUpdated();
    }

    @Override
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
        super.onCollectExtraUpdates(uiViewOperationQueue);

        // if one of our properties is set, send the entire extra data with all values
        if ((mColor != -1) || (mTextSize != -1) || (mFontFamily != null)) {
            CountableTextManager.CountableStyleExtraData data =
                    new CountableTextManager.CountableStyleExtraData();

            data.color = mColor;
            data.textSize = mTextSize;
            data.fontFamily = mFontFamily;

            uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), data);
        }
    }
}
