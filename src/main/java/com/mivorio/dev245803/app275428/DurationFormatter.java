package com.mivorio.dev245803.app275428;

public final class DurationFormatter {

    static final long[] UNIT_SIZES = { 1024L * 1024L * 1024L * 1024L, 1024L * 1024L * 1024L, 1024L * 1024L, 1024L, 1 };

    static final String[] UNIT_NAMES = { "TB", "GB", "MB", "KB", "bytes" };

    /**
     * Formats as h:mm:ss from one hour up, otherwise m:ss. For example, 3725000 gives "1:02:05"
     * and 65000 gives "1:05".
     */
    public final static String formatDuration(int milliseconds) {
        // Integer division drops any partial second.
        final int totalSeconds = milliseconds / 1000;
        if (totalSeconds >= 3600) { // Time is greater than or equal to an hour
            return String.format("%d:%02d:%02d", totalSeconds / 3600, totalSeconds % 3600 / 60, totalSeconds % 60);
        } else if (totalSeconds > 0) { // Time is less than an hour but greater than zero
            return String.format("%d:%02d", totalSeconds / 60, totalSeconds % 60);
        } else { // Less than one second
            // Also reached for negative input.
            return "0:00";
        }
    }

}
