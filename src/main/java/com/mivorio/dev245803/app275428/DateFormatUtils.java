/*
 * Parses feed date text by trying a fixed list of SimpleDateFormat patterns, and renders a date as
 * relative text using one plural resource per unit.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as feeds carry them: RFC 822 in RSS 2.0, ISO 8601 in Atom and in RDF's dc:date.
 */
final class DateFormatUtils {
    /**
     * Tried in order; the first pattern that consumes the whole trimmed text wins.
     */
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm z", "d MMM yyyy HH:mm:ss z",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd"
    };

    /** The date the text holds, or null when it is in none of the known forms. */
    static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            ParsePosition position = new ParsePosition(0);
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(trimmed, position);
            // Requiring the whole text to be consumed keeps a shorter pattern from matching a
            // prefix, so a date-time is never accepted as just its date.
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * How long ago the date was: seconds, minutes or hours under a day, days (with the time) under
     * three days, else the full date and time. A date after now gets the full form too.
     */
    static String formatRelative(Context context, Date date, Date now) {
        long elapsed = now.getTime() - date.getTime();
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        if (elapsed < 0 || elapsed >= 3 * DAY) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " - " + time;
        }
        for (int i = 0; i < UNITS.length; i++) {
            if (elapsed < LIMITS[i]) {
                // Example: 90 minutes is 5,400,000 ms, past the second and minute limits but under
                // a day, so count is 5,400,000 / 3,600,000 = 1 with the hours plural.
                int count = (int) (elapsed / UNITS[i]);
                String text = context.getResources().getQuantityString(PLURALS[i], count, count);
                return UNITS[i] == DAY ? text + " - " + time : text;
            }
        }
        // Never reached: past the check above, elapsed is under 3 * DAY, which is the last limit.
        return null;
    }

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * UNITS, LIMITS and PLURALS are parallel arrays. Each limit equals the next unit, and the last
     * limit is three days.
     */
    private static final long[] UNITS = { 1000L, 60 * 1000L, 60 * 60 * 1000L, DAY };
    private static final long[] LIMITS = { 60 * 1000L, 60 * 60 * 1000L, DAY, 3 * DAY };
    private static final int[] PLURALS = { R.plurals.seconds_ago, R.plurals.minutes_ago, R.plurals.hours_ago, R.plurals.days_ago };
}
