/*
 * Checks SimpleConfiguration's static parsing of server configuration. This covers filling its
 * fields from a list and deriving the tint, reading the feed menu structure, and computing when
 * the next edition is due. fromConfigurationList changes static state that isAutoTintingEnabled
 * and getTintColor read. Each call therefore replaces what the previous one set, which is why the
 * first test's second call changes the tint.
 */
package info.belvinex.peaksdk.logic;

import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import info.belvinex.peaksdk.model.Configuration;
import info.belvinex.peaksdk.requests.RequestSupport;
import info.belvinex.peaksdk.util.FeedMenuStructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimpleConfigurationTest {
    @Test
    public void serverListFillsTheFieldsAndItsAccentColourSwitchesTheTint() {
        List<Configuration> server = RequestSupport.serverConfigurations();
        SimpleConfiguration.fromConfigurationList(server);
        assertTrue(SimpleConfiguration.isAutoTintingEnabled());
        // SdkMainActivity's form of the tint flag.
        assertEquals("#e53935", "#" + Integer.toHexString(SimpleConfiguration.getTintColor()).substring(2));

        List<Configuration> withoutAccent = new ArrayList<>();
        // The same server list without its AccentColor entries.
        for (Configuration c : server) {
            if (!c.getTypeName().equals("AccentColor")) {
                withoutAccent.add(c);
            }
        }
        // Without an accent colour, tinting is off and the tint falls back to 0xFF1E88E5.
        assertNull(SimpleConfiguration.fromConfigurationList(withoutAccent).getAccentColor());
        assertFalse(SimpleConfiguration.isAutoTintingEnabled());
        assertEquals(0xFF1E88E5, SimpleConfiguration.getTintColor());
    }

    @Test
    public void feedMenuStructureValueParses() {
        FeedMenuStructure menu = RequestSupport.feedMenuOf(RequestSupport.serverConfigurations());
        // The server list yields five menu entries.
        assertEquals(5, menu.feedMenu.size());
        assertEquals("Top stories", menu.feedMenu.get(0).label);
        assertEquals("GetArticlesByCategory", menu.feedMenu.get(1).getArticlesType);
        // Entry parameters are parsed into a map whose values are strings.
        assertEquals("2", menu.feedMenu.get(1).paramsAsMap().get("categoryId"));
        assertEquals(4, menu.feedMenu.get(4).sortMode);
    }

    @Test
    public void timeOfNextEditionIsTheNextOccurrenceOfThatUtcTime() {
        // The time is taken before parsing, so the next edition must fall strictly after it.
        long now = System.currentTimeMillis();
        Calendar next = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // "06:00" is read as a UTC time. The result is its next occurrence, more than zero but no
        // more than one day from now.
        next.setTime(SimpleConfiguration.parseTimeOfNextEdition("06:00"));
        assertEquals(6, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));
        assertTrue(next.getTimeInMillis() > now && next.getTimeInMillis() <= now + DateUtils.DAY_IN_MILLIS);

        // Text that cannot be parsed falls back to one day from now, allowing a minute of
        // tolerance.
        long fallback = SimpleConfiguration.parseTimeOfNextEdition("soon").getTime();
        assertTrue(Math.abs(fallback - (now + DateUtils.DAY_IN_MILLIS)) < 60000);
    }
}
