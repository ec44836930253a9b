// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// sp to pixels with the system display metrics.
package com.facebook.react.uimanager;

import android.content.res.Resources;
import android.util.TypedValue;

public class PixelUtil {
    public static float toPixelFromSP(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                Resources.getSystem().getDisplayMetrics());
    }
}
