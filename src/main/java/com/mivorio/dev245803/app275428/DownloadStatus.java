/*
 * Status values shared by the cache and playback.
 */
package com.mivorio.dev245803.app275428;

/**
 * Where a track stands in the download cache and in playback.
 */
public enum DownloadStatus {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED;

    /**
     * True for READY only, not DOWNLOADED.
     */
    public boolean isReady() {
        return this == READY;
    }
}
