/*
 * Checks that DateFormatUtils.parseDate reads RFC 822 and ISO 8601 style timestamps, with a zone
 * name, a numeric offset, fractional seconds or no seconds, as one instant, and returns null for
 * unreadable text or null.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DateFormatUtilsTest {
    @Test
    public void parsesRssAtomAndRdfDatesAndRejectsOthers() {
        long expected = 1749528000000L; // 2025-06-10T04:00:00Z
        assertEquals(expected, DateFormatUtils.parseDate("Tue, 10 Jun 2025 04:00:00 GMT").getTime());
        assertEquals(expected, DateFormatUtils.parseDate("Tue, 10 Jun 2025 06:00:00 +0200").getTime());
        assertEquals(expected, DateFormatUtils.parseDate("2025-06-10T04:00:00Z").getTime());
        assertEquals(expected, DateFormatUtils.parseDate("2025-06-10T01:00:00.000-03:00").getTime());
        // Outer spaces are tolerated, but the trailing word below makes parsing fail, so the whole
        // string must match and not just a prefix.
        assertEquals(expected, DateFormatUtils.parseDate(" 2025-06-10T05:00+01:00 ").getTime());
        assertNull(DateFormatUtils.parseDate("yesterday"));
        assertNull(DateFormatUtils.parseDate("2025-06-10T04:00:00Z trailing"));
        assertNull(DateFormatUtils.parseDate(null));
    }
}
