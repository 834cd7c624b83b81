/*
 * Receives the result of a FileDeleteTask for one track.
 */
package com.mivorio.dev245803.app275428;

/**
 * Updates the cache once a cached track's file is deleted: the entry is no longer cached, as when
 * its file was already gone, and DELETED is broadcast.
 */
final class FileDeleteCallback {
    private final AudioCacheService service;
    private final String audioUri;
    private final String path;

    FileDeleteCallback(AudioCacheService service, String audioUri, String path) {
        this.service = service;
        this.audioUri = audioUri;
        this.path = path;
    }

    void onFileDeleted(boolean deleted) {
        if (deleted) {
            service.setCached(audioUri, false);
            // The status goes back to READY, not NONE.
            service.setStatus(audioUri, DownloadStatus.READY);
            service.broadcastDeleted(audioUri, path);
        } else {
            // On failure the cache entry is left as it was, and only an error naming the path is
            // broadcast.
            service.broadcastErrorMessage(audioUri, "Unable to delete " + path);
        }
    }
}
