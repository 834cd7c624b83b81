/*
 * Immutable holder of three text tags, read once from a MediaMetadataRetriever in the constructor;
 * missing tags become empty strings, so the getters never return null.
 */
package com.mivorio.dev245803.app275428;

import android.media.MediaMetadataRetriever;

/**
 * A track's tags: artist, album and year, "" where the file has none.
 */
public final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    /** Reads the tags of the retriever's data source. */
    TrackInfo(MediaMetadataRetriever retriever) {
        artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        // extractMetadata returns null for an absent key; the retriever must already have its data
        // source set.
        String value = retriever.extractMetadata(key);
        return value == null ? "" : value;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
