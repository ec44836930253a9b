/*
 * Fills the view with a background color and draws a mask image over it in a shimmer color,
 * sliding the mask sideways as a step value runs from 0 to 1. init loads the mask resource as an
 * alpha-only bitmap and reads both colors from attributes. onSizeChanged or setShimmerColor fills
 * a one-pixel-high strip with the shimmer color and sets it as the paint's shader, so drawing the
 * mask through that paint tints it. startShimmering animates step over and over, and onDraw turns
 * step into an x offset that subtracts the view's screen x, which fixes the mask's position in
 * screen coordinates instead of within each view.
 */
package info.belvinex.peaksdk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import info.belvinex.peaksdk.app.R;

public class ShimmerView extends View {
    private Paint mPaint;
    private Matrix mMatrix;
    private Bitmap mBitmap;
    private ValueAnimator mValueAnimator;
    private Bitmap mShaderStrip;
    private BitmapShader mBitmapShader;
    /**
     * Sweep position: 0 puts the mask just off the left edge, and 1 puts its left edge at the
     * right edge of the sweep width.
     */
    private float mStep = 0;
    /**
     * Any value other than -1 replaces the measured width as the sweep distance.
     */
    private int mFakeWidth = -1;
    private int[] mLocation = new int[2];
    private int mShimmerBackgroundColor = Color.BLACK;
    private int mShimmerColor = Color.WHITE;


    public ShimmerView(Context context) {
        super(context);
        init(null);
    }

    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShimmerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShimmerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding as ALPHA_8 keeps only the mask's coverage.
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.shimmer_mask, options);
            mBitmap = convertToAlphaMask(bmp);
        } catch (Throwable e) {

        }

        mPaint = new Paint();
        mMatrix = new Matrix();

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShimmerView);
            if (typedArray.hasValue(R.styleable.ShimmerView_shimmerbackgroundcolor)) {
                // The default 0 is never used, because the color is read only when the attribute
                // is set; otherwise the field keeps its initial value.
                mShimmerBackgroundColor = typedArray.getColor(R.styleable.ShimmerView_shimmerbackgroundcolor, 0);
            }
            if (typedArray.hasValue(R.styleable.ShimmerView_shimmercolor)) {
                mShimmerColor = typedArray.getColor(R.styleable.ShimmerView_shimmercolor, 0);
            }
            typedArray.recycle();
        } else {
            mShimmerBackgroundColor = Color.BLACK;
            mShimmerColor = Color.WHITE;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0) {
            // The strip is one pixel high, so for any mask taller than one pixel the height test
            // differs and the strip is rebuilt on every nonzero size change.
            if (mShaderStrip == null || mShaderStrip.getWidth() != mBitmap.getWidth() || mShaderStrip.getHeight() != mBitmap.getHeight()) {
                try {
                    mShaderStrip = Bitmap.createBitmap(mBitmap.getWidth(), 1, Bitmap.Config.ARGB_8888);
                } catch (Throwable e) {
                    mBitmapShader = null;
                    return;
                }
                Canvas c = new Canvas(mShaderStrip);


                // A shimmer color of 0 is drawn as white here; recreateMask uses the color as it
                // is.
                c.drawColor(mShimmerColor == 0 ? Color.WHITE : mShimmerColor);
                // CLAMP stretches the one-pixel strip down the mask's full height, so the drawn
                // mask takes the strip's solid color.
                mBitmapShader = new BitmapShader(mShaderStrip, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mPaint.setShader(mBitmapShader);
                mBitmapShader.setLocalMatrix(mMatrix);
            }
        }

    }

    /**
     * Does the same as the block in onSizeChanged, but every time and without invalidating, so the
     * new color shows at the next draw.
     */
    private void recreateMask() {
        try {
            mShaderStrip = Bitmap.createBitmap(mBitmap.getWidth(), 1, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            mBitmapShader = null;
            return;
        }
        Canvas c = new Canvas(mShaderStrip);
        c.drawColor(mShimmerColor);
        mBitmapShader = new BitmapShader(mShaderStrip, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mBitmapShader);
        mBitmapShader.setLocalMatrix(mMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mShimmerBackgroundColor);
        if (mBitmapShader != null) {
            int saveCount = canvas.save();

            getLocationOnScreen(mLocation);
            // Example: width 300 and mask width 100 give translate = (100 + 300) * step - 100, so
            // step 0 gives -100, just off the left edge, and step 1 gives 300; a view at screen x
            // 50 then shifts it by a further -50.
            int width = mFakeWidth == -1 ? getMeasuredWidth() : mFakeWidth;
            float startOffset = -mBitmap.getWidth();
            float translate = (startOffset * -1 + width) * mStep + startOffset;
            translate -= mLocation[0];
            // Stretches the mask vertically to the view's height; the horizontal scale stays 1, so
            // the translate below is in pixels.
            canvas.scale(1, (float) getHeight() / mBitmap.getHeight());
            canvas.translate(translate, 0);
            // mMatrix is never changed, so the shader keeps an identity local matrix.
            mPaint.getShader().setLocalMatrix(mMatrix);
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Redraws b into a new ALPHA_8 bitmap of the same size, keeping only its alpha.
     */
    private static Bitmap convertToAlphaMask(Bitmap b) {
        Bitmap a = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(a);
        c.drawBitmap(b, 0.0f, 0.0f, null);
        return a;
    }

    public float getStep() {
        return mStep;
    }

    public void setStep(float step) {
        this.mStep = step;
        invalidate();
    }

    public int getFakeWidth() {
        return mFakeWidth;
    }

    /**
     * Does not invalidate; takes effect at the next draw.
     */
    public void setFakeWidth(int fakeWidth) {
        this.mFakeWidth = fakeWidth;
    }

    /**
     * Each call cancels the previous animator and starts a new one with one 1100 ms sweep per
     * repeat, forever, kept for stopShimmering.
     */
    public void startShimmering(int delay) {
        stopShimmering();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "step", 0, 1f);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(1100);
        animator.setStartDelay(delay);
        animator.start();
        mValueAnimator = animator;
    }

    /**
     * Cancelling leaves step at its last value.
     */
    public void stopShimmering() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }

    /**
     * Does not invalidate; shows at the next redraw.
     */
    public void setShimmerBackgroundColor(int shimmerBackgroundColor) {
        this.mShimmerBackgroundColor = shimmerBackgroundColor;
    }

    public void setShimmerColor(int shimmerColor) {
        this.mShimmerColor = shimmerColor;
        recreateMask();
    }
}
