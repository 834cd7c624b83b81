/*
 * An IntentService that takes an AudioCacheMap from the AUDIO_CACHE extra, marshals it through a
 * Parcel, and writes it to the app's private file named by FILENAME. It then broadcasts SAVED or
 * ERROR with that file name, for AudioCacheSaverReceiver to match. EXTRA is also the prefix
 * AudioCacheLoader uses for its extras.
 */
package com.mivorio.dev245803.app275428;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE map to the app's file FILENAME and answers SAVED, or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    static final String BROADCAST = "com.mivorio.dev245803.app275428.AudioCacheSaver.broadcast.";
    static final String EXTRA = "com.mivorio.dev245803.app275428.extra.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
        // The result stays ERROR unless the write completes, which includes the case where no map
        // was sent.
        String result = "ERROR";
        if (cache != null) {
            Parcel parcel = Parcel.obtain();
            try {
                cache.writeToParcel(parcel, 0);
                // MODE_PRIVATE replaces any earlier contents of the file.
                OutputStream out = openFileOutput(filename, MODE_PRIVATE);
                try {
                    out.write(parcel.marshall());
                } finally {
                    out.close();
                }
                result = "SAVED";
            } catch (IOException e) {
                // reported as ERROR
            } finally {
                parcel.recycle();
            }
        }
        sendBroadcast(new Intent(BROADCAST + result).addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA + "FILENAME", filename));
    }
}
