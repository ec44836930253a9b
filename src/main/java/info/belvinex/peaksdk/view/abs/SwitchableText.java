/*
 * Lets callers drive any text-switching view through its text, typeface and visibility without
 * knowing its concrete class.
 */
package info.belvinex.peaksdk.view.abs;

import android.graphics.Typeface;

/**
 * A text view that animates from its current text to a new one.
 */
public interface SwitchableText {
    void setText(String text);

    CharSequence getText();

    void setTypefaceAndTextAppearance(Typeface typeface, int styleResId);

    void setVisibility(int visibility);
}
