/*
 * Adds a CommentsFragment straight to a bare FragmentActivity's content and drags a finger from
 * near the top of the sheet's parent, checking how far the sheet follows. A drag of a tenth of the
 * sheet's height must move it by exactly that much, and a drag of half a tenth must move it by
 * less.
 */
package info.belvinex.peaksdk;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.CommentsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comments sheet pulled down by a finger, hosted without a parent fragment. */
@RunWith(RobolectricTestRunner.class)
public class CommentsFragmentTest {

    @Test
    public void aShortPullMovesTheSheetALittle() {
        View sheet = pull(0.5f);
        // For a 1000 px sheet the finger moves 50 px, and the sheet must end strictly between 0
        // and 50.
        assertTrue(sheet.getTranslationY() > 0 && sheet.getTranslationY() < sheet.getHeight() / 20);
    }

    @Test
    public void aPullOfATenthOfTheHeightMovesTheSheetByThatTenth() {
        View sheet = pull(1);
        // Zero tolerance: the same 1000 px sheet pulled 100 px must sit at translationY 100.
        assertEquals(sheet.getHeight() / 10, sheet.getTranslationY(), 0);
    }

    /** Shows the sheet and drags from above it by that share of a tenth of its height; returns the sheet. */
    private static View pull(float tenths) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommentsFragment()).commitNow();
        // Runs the work queued on the main looper so the sheet has a size before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = activity.findViewById(R.id.comments_container);
        View root = (View) sheet.getParent();
        // The integer division makes a tenth a whole number of pixels, so a 1234 px sheet gives
        // 123 px per tenth; y = 2 starts just inside the parent's top.
        float x = root.getWidth() / 2f, y = 2, to = y + tenths * (sheet.getHeight() / 10);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // No ACTION_UP follows, so the sheet is read while the finger is still down.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        return sheet;
    }
}
