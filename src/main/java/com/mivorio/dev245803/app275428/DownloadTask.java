/*
 * Ties a download to its URL so that progress reports reach FileDownloader.
 */
package com.mivorio.dev245803.app275428;

/**
 * One running download of FileDownloader: its progress is broadcast, and it stops once cancelled.
 */
final class DownloadTask {
    private final FileDownloader downloader;
    private final String url;
    /**
     * Volatile so that a cancel set on one thread is seen by the download thread.
     */
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    void onProgress(long bytes, long total) {
        downloader.broadcastProgress(url, bytes, total);
    }
}
