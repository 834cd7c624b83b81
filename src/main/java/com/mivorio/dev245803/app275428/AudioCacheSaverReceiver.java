/*
 * Handles the SAVED, CANCELLED and ERROR broadcasts from AudioCacheSaver for the AudioCacheService
 * it was built with. Each branch acts only when FILENAME equals service.savingFile. It
 * rebroadcasts the outcome, clears saving and savingFile, and then starts any load that was
 * deferred in pendingLoadFile, so a save and a load run one after the other.
 */
package com.mivorio.dev245803.app275428;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results for the name in savingFile. Results for a save that a newer name
 * replaced are ignored.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app275428.AudioCacheSaver.broadcast.SAVED".equals(action)) {

            String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {

                // SAVED is rebroadcast while saving is still true; the saving state is cleared
                // just after.
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";

                // Any outcome of the save, including failure, releases the deferred load, so a
                // failed save never blocks it.
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.startLoad(service.pendingLoadFile);
                    // Cleared here as well, because startLoad leaves it alone when it skips a file
                    // already loading.
                    service.pendingLoadFile = "";
                }

            }

        } else if ("com.mivorio.dev245803.app275428.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

            String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {

                // A cancelled save is reported by file name through broadcastCancelled, the same
                // method the loader receiver uses for a cancelled load.
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";

                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.startLoad(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }

            }

        } else if ("com.mivorio.dev245803.app275428.AudioCacheSaver.broadcast.ERROR".equals(action)) {

            String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile)) {

                // A save error goes out through broadcastError without the file name, just as a
                // load error does.
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";

                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.startLoad(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }

            }

        }

    }

}
