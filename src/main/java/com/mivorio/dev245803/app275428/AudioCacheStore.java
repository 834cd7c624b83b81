/*
 * The contract AudioCacheMap fulfils: per-URI setters for progress, status, path and the cached
 * flag, a getter for each of these, a listener slot, and helpers that give the download folder and
 * a new file path in it. getItem returns a whole CacheItem, while the other getters return single
 * fields.
 */
package com.mivorio.dev245803.app275428;

/**
 * The download cache: per track URI, the file it was saved to, its mime type, download progress
 * and status, and whether the file is cached.
 */
public interface AudioCacheStore {
    CacheItem getItem(String audioUri);

    /** The folder downloads go to. */
    String getCachePath();

    void setListener(CacheListener listener);

    void setProgress(String audioUri, int progress);

    void setProgressAndStatus(String audioUri, int progress, DownloadStatus status);

    void setStatus(String audioUri, DownloadStatus status);

    void setPath(String audioUri, String path);

    void setCached(String audioUri, boolean value);

    boolean isCached(String audioUri);

    DownloadStatus getStatus(String audioUri);

    String getFilePath(String audioUri);

    String getMimeType(String audioUri);

    /** A new file path in the cache folder for the URI. */
    String createFilePath(String audioUri);

    boolean hasItem(String audioUri);
}
