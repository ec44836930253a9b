/*
 * Stores a child size and two offsets set from outside, and each setter requests a new layout.
 * onMeasure() then forces that size on every child, and onLayout() places each child at the
 * negative offsets; FrameLayout's own behaviour applies whenever no full size is set.
 */
package info.belvinex.peaksdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps its own size from its parent but, once setSize is given, lays every child out at that
 * size, shifted up and left by the negative margins and clipped to this view. Used to centre-crop
 * video into a thumbnail's bounds.
 */
public class FixedSizeFrameLayout extends FrameLayout {

    private int mChildWidth;
    private int mChildHeight;
    private int mNegativeLeftMargin;
    private int mNegativeTopMargin;

    public FixedSizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNegativeLeftMargin(int margin) {
        mNegativeLeftMargin = margin;
        requestLayout();
    }

    public void setNegativeTopMargin(int margin) {
        mNegativeTopMargin = margin;
        requestLayout();
    }

    /**
     * Children are measured at exactly width x height; 0 for either leaves them to FrameLayout.
     */
    public void setSize(int width, int height) {
        mChildWidth = width;
        mChildHeight = height;
        requestLayout();
    }

    private boolean hasFixedSize() {
        // Both sides must be positive; with only one set, the margins are ignored as well, since
        // onLayout falls back to FrameLayout.
        return mChildWidth > 0 && mChildHeight > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super first sets this view's own size from the parent's specs; the loop then re-measures
        // the children exactly, overriding what FrameLayout gave them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (hasFixedSize()) {
            int w = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
            int h = MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(w, h);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (hasFixedSize()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // E.g. a 300x100 child in a 200x100 view with a left margin of 50 spans -50..250,
                // so its middle 200 px show.
                child.layout(-mNegativeLeftMargin, -mNegativeTopMargin,
                        mChildWidth - mNegativeLeftMargin, mChildHeight - mNegativeTopMargin);
            }
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
