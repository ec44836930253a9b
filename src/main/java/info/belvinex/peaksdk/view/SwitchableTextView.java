/*
 * A TextSwitcher that, when built from XML attributes, slides new text in from the bottom and old
 * text out to the top, and skips switching when the same text is set again. The text views come
 * from a factory installed by setTypefaceAndTextAppearance, which applies the chosen typeface and
 * text appearance. mText holds the current text so it can be shown again after the views are
 * rebuilt.
 */
package info.belvinex.peaksdk.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.view.abs.SwitchableText;

public class SwitchableTextView extends TextSwitcher implements SwitchableText {

    private String mText;
    /**
     * -1 means no text appearance is applied.
     */
    private int mTextStyleResId = -1;
    private Typeface mTextTypeface = null;

    public SwitchableTextView(Context context) {
        super(context);
    }

    public SwitchableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    private void initAnimations() {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_with_fade));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top_and_fade));
    }

    private void init() {
        super.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView out = new TextView(getContext());
                if (mTextStyleResId > -1) {
                    out.setTextAppearance(getContext(), mTextStyleResId);
                }

                if (mTextTypeface != null) {
                    out.setTypeface(mTextTypeface);
                }
                return out;
            }
        });
    }

    @Override
    public void setText(String text) {

        // A null on either side always switches, so setting null twice animates twice; only equal
        // non-null text is ignored.
        if ((mText == null || text == null) || !mText.equals(text)) {
            mText = text;
            super.setText(text);
        }
    }

    @Override
    public CharSequence getText() {
        // Returns the stored string, not text read back from the child view.
        return mText;
    }

    /**
     * Installs the view factory, so call this before setting text. A later call makes both text
     * views again in the new style and keeps the shown text.
     */
    @Override
    public void setTypefaceAndTextAppearance(Typeface typeface, int styleResId) {
        mTextTypeface = typeface;
        mTextStyleResId = styleResId;
        removeAllViews();
        init();
        setCurrentText(mText);
    }
}
