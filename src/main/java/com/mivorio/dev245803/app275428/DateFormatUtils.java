package com.mivorio.dev245803.app275428;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as feeds carry them: RFC 822 in RSS 2.0, ISO 8601 in Atom and in RDF's dc:date.
 */
final class DateFormatUtils {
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
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }
}
