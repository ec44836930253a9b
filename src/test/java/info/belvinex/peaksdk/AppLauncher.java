/*
 * Runs the app once as a single Robolectric test. It launches through AppHarness and lets a few
 * more seconds of looper time pass. It then prints the feed name, the edition label, the visible
 * tile titles and any open dialog's message, renders the decor view into a bitmap and saves it as
 * a PNG.
 */
package info.belvinex.peaksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.view.abs.SwitchableText;

/**
 * The start: does the host's part (content server on this machine, Robolectric launching the app from its
 * manifest), prints what the screen shows and writes a PNG of the window to target/screen.png.
 * Not part of the test suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeMemoryChunk.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Activity activity = AppHarness.launch().get();
        View root = activity.getWindow().getDecorView();
        // An extra three seconds after the first tiles appear, so images requested by the feed can
        // arrive before the screenshot.
        final long imagesDue = System.currentTimeMillis() + 3000;
        AppHarness.idleUntil(() -> System.currentTimeMillis() > imagesDue);
        System.out.println("Feed: " + ((TextView) activity.findViewById(R.id.text_feed_type)).getText());
        // The edition view is read through SwitchableText, the interface it implements.
        System.out.println("Edition: " + ((SwitchableText) activity.findViewById(R.id.text_edition_identifier)).getText());
        for (String title : AppHarness.tileTitles(root)) {
            System.out.println("Tile: " + title);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + Shadows.shadowOf(dialog).getMessage());
        }
        // Uses the decor view's laid-out size; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into this bitmap relies on the NATIVE graphics mode set on the class to produce
        // real pixels.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
