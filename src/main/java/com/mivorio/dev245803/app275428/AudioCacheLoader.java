/*
 * An IntentService that reads the file named by the FILENAME extra from the app's private files,
 * turns its bytes back into an AudioCacheMap through a Parcel, and broadcasts the result. The
 * broadcast carries the same FILENAME, so AudioCacheLoaderReceiver can match it to the load it
 * started. The answer intent begins as ERROR and is switched to LOADED only on success.
 */
package com.mivorio.dev245803.app275428;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a map written by AudioCacheSaver from the app's file FILENAME and answers LOADED with it
 * as AUDIO_CACHE (an empty map while no such file exists), or ERROR.
 */
public class AudioCacheLoader extends IntentService {
    static final String BROADCAST = "com.mivorio.dev245803.app275428.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheSaver.EXTRA + "FILENAME");
        Intent answer = new Intent(BROADCAST + "ERROR").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheSaver.EXTRA + "FILENAME", filename);
        // The parcel is obtained before the try so that the finally block recycles it on every
        // outcome.
        Parcel parcel = Parcel.obtain();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = openFileInput(filename);
            try {
                byte[] buffer = new byte[4096];
                int read;
                // The file is read in 4096-byte chunks until end of stream, because its length is
                // not known in advance.
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            byte[] data = bytes.toByteArray();
            // unmarshall copies the raw bytes into the parcel, and the position is reset to 0 so
            // that CREATOR reads from the start.
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            answer.setAction(BROADCAST + "LOADED").putExtra(AudioCacheSaver.EXTRA + "AUDIO_CACHE",
                    AudioCacheMap.CREATOR.createFromParcel(parcel));
        } catch (FileNotFoundException e) {
            // a cache file not written yet holds nothing
            answer.setAction(BROADCAST + "LOADED").putExtra(AudioCacheSaver.EXTRA + "AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException e) {
            // answered with ERROR
        } catch (RuntimeException e) {
            // a file that is no saved cache: ERROR
        } finally {
            parcel.recycle();
        }
        // This is sent on every path, so a load always gets an answer, either LOADED or ERROR.
        sendBroadcast(answer);
    }
}
