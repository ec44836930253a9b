/*
 * Pins down how EngDateUtils parses date strings and how it writes relative times in English.
 * Strings with no zone count as UTC and may carry milliseconds and an offset. Fixed UTC instants
 * are used, so the results do not depend on the clock.
 */
package info.belvinex.peaksdk.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EngDateUtilsTest {
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void parsesTheServerAndBridgeFormsAndGivesMinusOneOtherwise() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time's milliseconds that getInstance filled in, so t ends in
        // exactly 0 ms.
        utc.clear();
        utc.set(2016, Calendar.MARCH, 1, 10, 20, 30);
        long t = utc.getTimeInMillis();
        assertEquals(t, EngDateUtils.getDateTimeFromString("2016-03-01T10:20:30"));
        assertEquals(t + 500, EngDateUtils.getDateTimeFromString("2016-03-01T10:20:30.500"));
        // +0200 means the written time is two hours ahead of UTC, so the instant is t + 500 ms
        // minus two hours.
        assertEquals(t + 500 - 2 * HOUR, EngDateUtils.getDateTimeFromString("2016-03-01T10:20:30.500+0200"));
        assertEquals(-1, EngDateUtils.getDateTimeFromString("01.03.2016 10:20"));
        assertEquals(-1, EngDateUtils.getDateTimeFromString(null));
    }

    @Test
    public void relativeTimeSpanInEnglish() {
        long now = EngDateUtils.getDateTimeFromString("2016-06-15T12:00:00");
        assertEquals("5 minutes ago", span(now - 5 * MINUTE, now));
        assertEquals("1 hour ago", span(now - HOUR - MINUTE, now));
        assertEquals("in 3 days", span(now + 3 * DAY, now));
        assertEquals("Jun 1", span(now - 14 * DAY, now));
        // 380 days back falls in 2015, so the year is shown; 14 days back stays in the same year
        // and gives month and day only.
        assertEquals("Jun 1, 2015", span(now - 380 * DAY, now));
    }

    /** With the resolution ArticleHelper.getFormattedCreationDate passes. */
    private static String span(long time, long now) {
        return EngDateUtils.getRelativeTimeSpanString(time, now, 1000L, RuntimeEnvironment.getApplication()).toString();
    }
}
