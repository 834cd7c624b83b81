/*
 * Listens for FileDownloader's four broadcasts (downloading, downloaded, cancelled and error) on
 * behalf of AudioCacheService. Each branch reads the FROM_URI extra, checks that it is non-empty
 * and held by service.cache, and sets the store status. Except for a cancel, it then calls one of
 * the service's broadcast methods so AudioCache listeners hear of the change.
 */
package com.mivorio.dev245803.app275428;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader broadcasts into store status changes and AudioCache broadcasts. URIs the
 * store does not hold are ignored.
 */
public class FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null action matches none of the literal comparisons, so such an intent does nothing.
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app275428.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

            String audioUri = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FROM_URI");
            // The store is used without a null check. onCreate sets it before registering this
            // receiver, and onDestroy unregisters the receiver before clearing it.
            if (audioUri != null && audioUri.length() > 0 && service.cache.hasItem(audioUri)) {
                // TO_PATH is passed on as read, even if it is missing.
                String path = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.TO_PATH");
                // The status is stored before the broadcast, so a listener that reads the store
                // sees DOWNLOADING.
                service.cache.setStatus(audioUri, DownloadStatus.DOWNLOADING);
                service.broadcastDownloading(audioUri, path);
            }

        }

        // This is a new if rather than else-if, but the actions are distinct, so at most one
        // branch runs.
        if ("com.mivorio.dev245803.app275428.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

            final String audioUri = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FROM_URI");
            // Same guard as above: a null, empty or unknown URI skips the branch.
            if (audioUri != null && audioUri.length() > 0 && service.cache.hasItem(audioUri)) {
                String path = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.TO_PATH");

                // Marking the entry cached makes download() serve the file later instead of
                // fetching it again.
                service.cache.setCached(audioUri, true);
                // Both the cached flag and DOWNLOADED are stored before the broadcast goes out.
                service.cache.setStatus(audioUri, DownloadStatus.DOWNLOADED);
                // AUTOPLAY defaults to false when the downloader leaves it out.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev245803.app275428.extra.AUTOPLAY", false);
                service.broadcastDownloaded(audioUri, path, autoplay);

            }
        } else if ("com.mivorio.dev245803.app275428.FileDownloader.broadcast.CANCELLED".equals(action)) {

            String audioUri = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FROM_URI");
            if (audioUri != null && audioUri.length() > 0 && service.cache.hasItem(audioUri)) {
                // A cancel only updates the status; no AudioCache broadcast is sent.
                service.cache.setStatus(audioUri, DownloadStatus.CANCELLED);
            }


        } else if ("com.mivorio.dev245803.app275428.FileDownloader.broadcast.ERROR".equals(action)) {

            String audioUri = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FROM_URI");
            if (audioUri != null && audioUri.length() > 0 && service.cache.hasItem(audioUri)) {
                // The status becomes ERROR whether or not a message came with the broadcast.
                service.cache.setStatus(audioUri, DownloadStatus.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.ERROR_MESSAGE");
                // An empty message is treated like a missing one.
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastFileError(errorMessage);
                } else {
                    // With no error message, a general error with FILE set to "" is sent.
                    service.broadcastError();
                }

            }

        }

    }

}
