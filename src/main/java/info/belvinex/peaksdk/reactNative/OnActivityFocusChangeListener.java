/*
 * Receives whether the hosting activity is both focused and active.
 */
package info.belvinex.peaksdk.reactNative;

public interface OnActivityFocusChangeListener {
    void onActivityFocusChange(boolean focusedAndActive);
}
