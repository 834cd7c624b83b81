/*
 * Checks formatDuration: milliseconds become h:mm:ss from an hour up and m:ss below, partial
 * seconds are dropped (65999 ms is 65 s, so 1:05), and sub-second or negative input shows 0:00.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {
    @Test
    public void formatsHoursMinutesAndNothing() {
        assertEquals("1:02:05", DurationFormatter.formatDuration(3725000));
        assertEquals("1:05", DurationFormatter.formatDuration(65999));
        assertEquals("0:00", DurationFormatter.formatDuration(999));
        assertEquals("0:00", DurationFormatter.formatDuration(-5000));
    }
}
