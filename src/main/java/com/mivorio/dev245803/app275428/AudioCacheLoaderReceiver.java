/*
 * Handles the LOADED, CANCELLED and ERROR broadcasts from AudioCacheLoader by updating fields of
 * the AudioCacheService it was built with and rebroadcasting through that service. Each branch
 * acts only when the intent's FILENAME equals service.loadingFile, and then clears loading and
 * loadingFile. LOADED also installs the loaded map as service.cache, with a new
 * LoaderCacheListener.
 */
package com.mivorio.dev245803.app275428;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results. Only results for the file named in loadingFile count; any
 * others are dropped.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app275428.AudioCacheLoader.broadcast.LOADED".equals(action)) {

            String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FILENAME");
            // A broadcast whose name differs from loadingFile, such as one for an older load,
            // leaves the service untouched.
            if (filename != null && filename.equals(service.loadingFile)) {
                // The loaded file becomes the save target for queueLoad and onDestroy.
                service.pendingSaveFile = filename;

                AudioCacheMap destination = intent.getParcelableExtra("com.mivorio.dev245803.app275428.extra.AUDIO_CACHE");
                // Replaces the whole store. The old store's listener is not moved to the new one.
                service.cache = destination;

                // check if new cache is marked as loading
                if (filename.equals(service.pendingLoadFile)) {
                    // This load satisfies the deferred load of the same file, so the deferred load
                    // is cleared; otherwise AudioCacheSaverReceiver would start the same load
                    // again after a save.
                    service.pendingLoadFile = "";
                }

                // The listener is attached to the new map, so status changes from now on reach
                // LoaderCacheListener.
                destination.setListener(new LoaderCacheListener(this));

                // LOADED is broadcast while loading is still marked active; the state is cleared
                // just after.
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";

            }

        } else if ("com.mivorio.dev245803.app275428.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

            String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {

                // A cancelled load is rebroadcast by file name and the loading state is cleared,
                // while cache and pendingSaveFile stay as they were.
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";

            }

        } else if ("com.mivorio.dev245803.app275428.AudioCacheLoader.broadcast.ERROR".equals(action)) {

            String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {

                // A load error is reported as a general error with FILE set to "", not the file
                // name.
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";

            }

        }

    }

}
