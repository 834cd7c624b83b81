/*
 * Holds the seven values of a stream server's stats line. parse strips HTML tags, splits the
 * remaining text into at most seven comma-separated fields and feeds each one to accept under its
 * FIELDS label. A short list or a non-number yields the shared EMPTY instance, whose numbers are
 * all zero and whose song title is empty.
 */
package com.mivorio.dev245803.app275428;

/**
 * A stream server's stats, as a SHOUTcast server's /7.html gives them: current listeners, status,
 * peak listeners, max listeners, unique listeners, bitrate and song title, comma-separated.
 */
public final class StreamInfo implements StringPairListener {
    /** The order of the fields on the stats page. */
    static final String[] FIELDS = { "current", "status", "peak", "max", "unique", "bitrate", "song" };
    /**
     * Shared zero-valued instance; parse and StreamStatsTask hand out this same object for every
     * failure.
     */
    private static final StreamInfo EMPTY = new StreamInfo();

    private int status;
    private int currentListeners;
    private int uniqueListeners;
    private int peakListeners;
    private int maxListeners;
    private int bitrate;
    private String songTitle = "";

    /** The one instance that stands for no stats. */
    public static StreamInfo empty() {
        return EMPTY;
    }

    /** Reads the stats page's text; a page that is no such list gives empty(). */
    static StreamInfo parse(String page) {
        // Tags are removed first, e.g. "<body>3,1,10,100,2,128,Song</body>" becomes
        // "3,1,10,100,2,128,Song".
        String text = page.replaceAll("<[^>]*>", "").trim();
        // The limit of seven keeps any commas inside the song title, e.g. "...,128,Artist, Live"
        // leaves "Artist, Live" whole in the last field.
        String[] values = text.split(",", FIELDS.length);
        if (values.length < FIELDS.length) {
            return EMPTY;
        }
        StreamInfo info = new StreamInfo();
        try {
            for (int i = 0; i < FIELDS.length; i++) {
                // Each value is trimmed so that spaces around the commas don't break
                // Integer.parseInt.
                info.accept(FIELDS[i], values[i].trim());
            }
        } catch (NumberFormatException e) {
            return EMPTY;
        }
        return info;
    }

    @Override
    public void accept(String label, String value) {
        if ("song".equals(label)) {
            songTitle = value;
            return;
        }
        // Every label but song is parsed as an int before it is matched, so even an unmatched
        // label throws NumberFormatException on a non-numeric value.
        int number = Integer.parseInt(value);
        if ("current".equals(label)) {
            currentListeners = number;
        } else if ("status".equals(label)) {
            status = number;
        } else if ("peak".equals(label)) {
            peakListeners = number;
        } else if ("max".equals(label)) {
            maxListeners = number;
        } else if ("unique".equals(label)) {
            uniqueListeners = number;
        } else if ("bitrate".equals(label)) {
            bitrate = number;
        }
    }

    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /** The song title, under the name the Radio34017 dialog reads it by. */
    public String getDescription() {
        return songTitle;
    }
}
