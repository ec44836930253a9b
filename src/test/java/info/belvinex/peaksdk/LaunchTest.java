package info.belvinex.peaksdk;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import info.belvinex.peaksdk.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsTheServersFirstPageUnderTheFirstMenuLabel() {
        Activity activity = AppHarness.launch().get();
        List<String> titles = AppHarness.tileTitles(activity.getWindow().getDecorView());
        assertEquals("Harbour bridge reopens after storm repairs", titles.get(0));
        TextView label = (TextView) activity.findViewById(R.id.text_feed_type);
        assertEquals("Top stories", label.getText().toString());
    }
}
