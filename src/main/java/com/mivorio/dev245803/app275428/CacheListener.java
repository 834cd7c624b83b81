/*
 * Callback taking a track URI and its new download status.
 */
package com.mivorio.dev245803.app275428;

/**
 * Told when a track's status in the cache changes.
 */
public interface CacheListener {
    void onStatusChanged(String audioUri, DownloadStatus status);
}
