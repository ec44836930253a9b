/*
 * Draws a short string glyph by glyph and, when the text changes, animates the switch one
 * character at a time: each new character slides in from below and fades in while the old one
 * slides up and fades out, sweeping from left to right. setText stores the target in
 * mAnimatingText and runs an ObjectAnimator on the step property, whose setter redraws each frame
 * and, at step 1, makes the target the current text. onMeasure sizes the view from both strings
 * and may shrink the paint's text size to fit a bounded height. Dots take a tint colour; other
 * characters take the text colour.
 */
package info.belvinex.peaksdk.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.SimpleConfiguration;
import info.belvinex.peaksdk.view.abs.SwitchableText;

public class CountableTextView extends View implements SwitchableText {

  private Paint mPaint;

  private String mText = null;

  private String mAnimatingText;

  private float mStep = 1;

  private float mDensity;

  private float mGlyphWidth;

  private float mTextSize;

  private Rect mTextRect;

  private float mSizeAndDensity;

  private int mTextColor = Color.WHITE;

  private int mShadowColor = Color.WHITE;

  private float mShadowDx = 0;

  private float mShadowDy = 0;

  private float mShadowRadius = 0;

  public CountableTextView(Context context) {
    super(context);
    init(null);
  }

  public CountableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public CountableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CountableTextView(Context context, AttributeSet attrs, int defStyle, int styleResId) {
    super(context, attrs, defStyle, styleResId);
    init(attrs);
  }

  public void setTypeface(Typeface tf) {
    mPaint.setTypeface(tf);
    requestLayout();
    invalidate();
  }

  private void init(AttributeSet attrs) {
    mPaint = new Paint();
    mTextRect = new Rect();
    mPaint.setAntiAlias(true);
    mPaint.setColor(Color.WHITE);

    Resources res = getContext().getResources();
    DisplayMetrics m = res.getDisplayMetrics();
    Configuration c = res.getConfiguration();
    float density = m.density;
    // Extra-large screens scale the base text size and the inter-glyph gap by 1.5, e.g. density 2
    // gives 19 * 3 = 57 px text and a 3 px gap.
    float sizeAndDensity = density;
    if (c.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
      sizeAndDensity *= 1.5f;
    }
    mDensity = density;
    mGlyphWidth = 19 * sizeAndDensity;
    mPaint.setTextSize(mGlyphWidth);
    mGlyphWidth = 1f;
    mSizeAndDensity = sizeAndDensity;

    // Shadow values come from android namespace attributes; the colour is read only as a resource
    // reference, resolved as a string and parsed as a colour, and absent float attributes come
    // back as -1.
    if (attrs != null) {
      String shadowColor = getStringAttribute(attrs, "shadowColor");
      if (!TextUtils.isEmpty(shadowColor)) {
        setShadowColor(Color.parseColor(shadowColor));
      }
      Float shadowDx = getFloatAttribute(attrs, "shadowDx");
      setShadowDx(shadowDx);
      Float shadowDy = getFloatAttribute(attrs, "shadowDy");
      setShadowDy(shadowDy);
      Float shadowRadius = getFloatAttribute(attrs, "shadowRadius");
      setShadowRadius(shadowRadius);
    }

    postInvalidate();
  }

  private String getStringAttribute(AttributeSet attrs, String attr) {
    String text = null;
    if (attrs != null) {
      int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", attr,
          -1);
      if (-1 != id) {
        text = getContext().getString(id);
      }
    }
    return text;
  }

  private Float getFloatAttribute(AttributeSet attrs, String attr) {
    Float value = null;
    if (attrs != null) {
      value = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/android", attr, -1);
    }
    return value;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    int wt = 0;
    int ht = 0;
    int wn = 0;
    int hn = 0;

    // With no text at all the view takes the full spec sizes; otherwise each string contributes
    // twice its bounds width and one text-size line plus 2 dp, and the larger of the two wins.
    if (TextUtils.isEmpty(mText) && TextUtils.isEmpty(mAnimatingText)) {
      wt = MeasureSpec.getSize(widthMeasureSpec);
      ht = MeasureSpec.getSize(heightMeasureSpec);
    }

    if (!TextUtils.isEmpty(mText)) {
      mPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
      wt = mTextRect.width() * 2;
      ht = (int) (((int) mPaint.getTextSize()) + 2 * mDensity);
    }
    if (!TextUtils.isEmpty(mAnimatingText)) {
      mPaint.getTextBounds(mAnimatingText, 0, mAnimatingText.length(), mTextRect);
      wn = mTextRect.width() * 2;
      hn = (int) (((int) mPaint.getTextSize()) + 2 * mDensity);
    }

    int w = Math.max(wt, wn) + getPaddingLeft() + getPaddingRight();
    int h = Math.max(ht, hn) + getPaddingBottom() + getPaddingTop();
    int hMode = MeasureSpec.getMode(heightMeasureSpec);
    int hSize = MeasureSpec.getSize(heightMeasureSpec);

    // A bounded height that is too small shrinks the paint by 0.5 px per try, at most 11 tries:
    // with density 2, 57 px text in a 50 px limit stops at 51.5 px. h was computed before
    // shrinking, so this pass still reports the larger height.
    if ((hMode == MeasureSpec.AT_MOST || hMode == MeasureSpec.EXACTLY) && h > hSize) {
      int i = 0;
      while (mPaint.getTextSize() + 2 * mDensity > hSize) {
        mPaint.setTextSize(mPaint.getTextSize() - .5f);
        if (++i > 10) {
          //Prevents infinite loop when the font size is too big to fit in view
          break;
        }
      }
    }
    setMeasuredDimension(w, h);
  }

  public float getStep() {
    return mStep;
  }

  public void setStep(float step) {
    mStep = step;
    // Reaching exactly 1, the animator's final value, commits the target with the left padding
    // from setText trimmed off and clears the animation state.
    if (mStep == 1 && mAnimatingText != null) {
      mText = mAnimatingText.trim();
      mAnimatingText = null;
    }
    invalidate();
  }

  @Override
  public void setText(String text) {
    // An empty current text is replaced at once without animation; a different value starts a 400
    // ms switch, and a repeat of the value already animating in is ignored so the running
    // animation is not restarted.
    if (TextUtils.isEmpty(mText)) {
      mText = text;
    } else if (!mText.equals(text)) {
      if (mAnimatingText != null && mAnimatingText.equals(text)) {
        return;
      }
      mAnimatingText = text;

      int lc = mText == null ? 0 : mText.length();
      int ln = mAnimatingText == null ? 0 : mAnimatingText.length();
      // A shorter target is left-padded with spaces to the current length so characters line up
      // from the right, e.g. "9" replacing "10" becomes " 9".
      if (ln < lc) {
        mAnimatingText = padLeft(mAnimatingText, lc);
      }
      setStep(0);
      // The animator reaches setStep through the property name "step", so that setter must keep
      // its name.
      ObjectAnimator.ofFloat(this, "step", new float[] { 0, 1 }).setDuration(400).start();
    }
    requestLayout();
    invalidate();
  }

  private static String padLeft(String s, int n) {
    return String.format("%1$" + n + "s", s);
  }

  @Override
  public CharSequence getText() {
    return mText;
  }

  @Override
  public void setTypefaceAndTextAppearance(Typeface typeface, int styleResId) {
    setTypeface(typeface);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int count = canvas.save();

    float tc = (mText == null ? 0 : mPaint.measureText(mText));
    float tn = (mAnimatingText == null ? 0 : mPaint.measureText(mAnimatingText));

    // White counts as no shadow; once set, the shadow layer stays on the paint for later draws.
    if (mShadowColor != Color.WHITE) {
      mPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
    }

    // Static path: each character of the current text is drawn at a running offset, starting at
    // the width minus the wider measured string so the text sits toward the right edge.
    if (mStep == 1 || mText == null || mAnimatingText == null) {

      if (mText != null) {
        int advance = 0;
        for (int i = 0; i < mText.length(); i++) {
          float x = (mGlyphWidth / 2) + (getWidth() - Math.max(tc, tn));
          mPaint.getTextBounds(mText, i, i + 1, mTextRect);
          int y = (int) mPaint.getTextSize();
          setPaintColor(mText.substring(i, i + 1));
          canvas.drawText(mText, i, i + 1, x + advance, y, mPaint);
          advance += (int) (mTextRect.width() + mSizeAndDensity);
        }
      }
    } else {

      mPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
      int h = getMeasuredHeight();

      int advance = 0;
      int n = Math.max(mText.length(), mAnimatingText.length());
      for (int i = 0; i < n; i++) {

        // Characters switch one after another from left to right as the step grows
        float alpha = mStep * n - i;
        // With n = 4 and step 0.6, alpha is 1, 1, 0.4 and 0 for positions 0–3: two characters have
        // switched, the third is mid-switch and the last still shows the old one.
        if (alpha > 1) {
          alpha = 1;
        } else if (alpha < 0) {
          alpha = 0;
        }

        Character cc, cnn;
        // Positions past the end of either string draw a space.
        if (mText.length() <= i) {
          cc = Character.valueOf(' ');
        } else {
          cc = mText.charAt(i);
        }

        if (mAnimatingText.length() <= i) {
          cnn = Character.valueOf(' ');
        } else {
          cnn = mAnimatingText.charAt(i);
        }

        String c = String.valueOf(cc);
        String nn = String.valueOf(cnn);

        mPaint.getTextBounds(c, 0, c.length(), mTextRect);
        float xc = mGlyphWidth / 2;

        mPaint.getTextBounds(nn, 0, nn.length(), mTextRect);
        float xn = mGlyphWidth / 2;

        if (alpha == 0) {
          mPaint.getTextBounds(c, 0, c.length(), mTextRect);
          int y = (int) mPaint.getTextSize();
          int x = (int) ((int) (advance + xc) + (getWidth() - tc));
          setPaintColor(c);
          canvas.drawText(c, 0, c.length(), x, y, mPaint);
        } else if (alpha > 0 && alpha < 1) {

          // The new glyph starts a full view height below the baseline and rises as alpha grows,
          // while the old one rises by the same fraction of the height; each is faded by its share
          // of alpha.
          float newOffset = h * (1 - alpha), oldOffset = h * alpha;

          canvas.save();
          {

            mPaint.getTextBounds(nn, 0, nn.length(), mTextRect);
            int y = (int) ((int) mPaint.getTextSize() + newOffset);
            int x = (int) ((int) (advance + xn) + (getWidth() - tn));
            setPaintColor(nn);
            mPaint.setAlpha((int) (255 * alpha));
            canvas.drawText(nn, 0, nn.length(), x, y, mPaint);

          }
          canvas.restore();
          canvas.save();
          {

            mPaint.getTextBounds(c, 0, c.length(), mTextRect);
            int y = (int) ((int) mPaint.getTextSize() - oldOffset);
            int x = (int) ((int) (advance + xc) + (getWidth() - tc));
            setPaintColor(c);
            mPaint.setAlpha((int) (255 * (1 - alpha)));
            canvas.drawText(c, 0, c.length(), x, y, mPaint);

          }
          canvas.restore();

          mPaint.setAlpha(255);
        } else {
          mPaint.getTextBounds(nn, 0, nn.length(), mTextRect);
          int y = (int) mPaint.getTextSize();
          int x = (int) ((int) (advance + xn) + (getWidth() - tn));
          setPaintColor(nn);
          canvas.drawText(nn, 0, nn.length(), x, y, mPaint);
        }

        // The advance uses the bounds measured last: the old character at alpha 0 and mid-switch,
        // the new one once it has switched.
        advance += (int) (mTextRect.width() + mSizeAndDensity);
      }
    }

    canvas.restoreToCount(count);
  }

  /**
   * Dots use the explicit text colour if one was set, else the configured tint when auto-tinting
   * is on, else a resource colour; other characters use the text colour or a white resource. White
   * as the text colour counts as unset.
   */
  private void setPaintColor(String s) {
    if (s.equals(".")) {
      int defaultTintColor = getResources().getColor(R.color.header_underline);
      int tintColor = SimpleConfiguration.isAutoTintingEnabled()? SimpleConfiguration.getTintColor() : defaultTintColor;
      mPaint.setColor(mTextColor != Color.WHITE? mTextColor : tintColor);
    } else {
      int defaultColor = getResources().getColor(R.color.white);
      mPaint.setColor(mTextColor == Color.WHITE ? defaultColor : mTextColor);
    }
  }

  public void setTextColor(int textColor) {
    mTextColor = textColor;
  }

  public void setTextSize(float textSize) {
    // Replaces the size seeded in init and remeasures; onMeasure may still shrink it.
    mTextSize = textSize;
    mPaint.setTextSize(textSize);
    requestLayout();
  }

  public void setShadowColor(int shadowColor) {
    mShadowColor = shadowColor;
  }

  public void setShadowDx(float shadowDx) {
    mShadowDx = shadowDx;
  }

  public void setShadowDy(float shadowDy) {
    mShadowDy = shadowDy;
  }

  public void setShadowRadius(float shadowRadius) {
    mShadowRadius = shadowRadius;
  }
}
