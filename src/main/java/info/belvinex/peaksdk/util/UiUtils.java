package info.belvinex.peaksdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import info.belvinex.peaksdk.anim.PeakAnimation;

/**
 *
 * UI helper class that could be used for conversions between devices' pixels
 * and standard density-independed dp
 *
 */
public class UiUtils {
    /**
     * Stays 1.0 until init runs, so earlier conversions treat dp as px.
     */
    private static float sDensity = 1.0f;

    /**
     * Initializes the UiUtils class. Just call it with one of
     * the context instances to populate the internal densities
     *
     * @param context - the context to get resources from
     */
    public static void init(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        res.getConfiguration();
        UiUtils.sDensity = metrics.density;
    }

    /**
     * Gets the global system window density.
     *
     * @return - the float representing the density of system windows
     */
    public static float getDensity() {
        return sDensity;
    }
    
    /**
     * Converts the DPS to current screen PXS
     * @param dPixels - the density independed cixel
     * @return - int - the size of the scren pixel
     */
    public static int dp2Px(int dPixels){
    	// Adding 0.5 rounds positive results to the nearest pixel. Example: 10 dp at density 2.625
    	// is 26.25, giving 26.
    	return (int) (dPixels * sDensity + 0.5f);
    }

    /**
     * Converts the PXS to current screen DPS
     * @param pixels - the screen pixels to convert
     * @return - int - the size of the density independed pixels
     */
    public static int px2Dp(int pixels) {
        return (int) ((pixels / sDensity) + 0.5f);
    }

    /**
     * Returns a new instance of the named class if it is a PeakAnimation with an accessible
     * no-argument constructor. Any failure returns null.
     */
    public static PeakAnimation getAnimationInstance(String name){
        PeakAnimation retVal = null;
        try{
            Class<?> tmp = Class.forName(name);
            if(PeakAnimation.class.isAssignableFrom(tmp)){
                retVal = (PeakAnimation) tmp.newInstance();
            }
        }catch (Throwable t){
        }
        return retVal;
    }
}
