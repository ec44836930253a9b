/*
 * Converts server timestamps to epoch milliseconds and turns time differences into fixed English
 * phrases such as "3 days ago". Locale.US is used for both parsing and month names, so the output
 * does not follow the device language.
 */
package info.belvinex.peaksdk.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and relative times in English, whatever the device locale.
 */
public class EngDateUtils {

    /**
     * Unit lengths in milliseconds, each built on the one before; WEEK is the cutoff past which a
     * date is printed instead of a count.
     */
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    /**
     * Same patterns as InnerItemBridge, longest first, read as UTC unless the text has an offset.
     * Returns epoch ms, or -1 when no pattern matches.
     */
    public static long getDateTimeFromString(String date) {
        if (date == null) {
            return -1;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
        // SimpleDateFormat.parse may stop before the end of the text, so a shorter pattern would
        // accept a longer timestamp and drop its fraction or offset; trying the longest first
        // keeps them.
        for (String pattern : patterns) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return sdf.parse(date).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return -1;
    }

    /**
     * Like android.text.format.DateUtils.getRelativeTimeSpanString, e.g. "5 minutes ago" or
     * "in 2 hours"; a week or more away gives the date ("Mar 3", or "Mar 3, 2015" in another year).
     */
    public static CharSequence getRelativeTimeSpanString(long time, long now, long minResolution, Context context) {
        boolean past = now >= time;
        long duration = Math.abs(now - time);
        long count;
        String unit;
        // Each branch needs the span to be below the unit's upper bound and minResolution to be
        // below it too, so a larger minResolution skips the finer units. Counts truncate: 119 s
        // with minResolution 0 gives "1 minute ago".
        if (duration < MINUTE && minResolution < MINUTE) {
            count = duration / SECOND;
            unit = "second";
        } else if (duration < HOUR && minResolution < HOUR) {
            count = duration / MINUTE;
            unit = "minute";
        } else if (duration < DAY && minResolution < DAY) {
            count = duration / HOUR;
            unit = "hour";
        } else if (duration < WEEK && minResolution < WEEK) {
            count = duration / DAY;
            unit = "day";
        } else {
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(time);
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(now);
            // Years are compared in the default time zone, the same one the formatter uses.
            String pattern = then.get(Calendar.YEAR) == current.get(Calendar.YEAR) ? "MMM d" : "MMM d, yyyy";
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
        }
        String amount = count + " " + unit + (count == 1 ? "" : "s");
        return past ? amount + " ago" : "in " + amount;
    }
}
