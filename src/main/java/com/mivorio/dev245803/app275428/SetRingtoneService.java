/*
 * Copies one playlist item into the shared audio collection, makes it the system default for one
 * sound type, then broadcasts the outcome. onHandleIntent reads the item, an optional asset folder
 * and the type from extras. It opens the source from the app's assets or a URL and inserts a media
 * row flagged for the type. It streams the bytes into that row with copy, and only then sets the
 * default. Any IOException or RuntimeException along the way leaves the answer at ERROR.
 */
package com.mivorio.dev245803.app275428;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a playlist item the default ringtone, notification or alarm sound: copies it into the
 * media store's folder for that type and sets it as the default of that type. Answers RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix for the extra keys read here and for the result actions broadcast back, e.g. PREFIX +
     * "RINGTONE_SET".
     */
    static final String PREFIX = "com.mivorio.dev245803.app275428.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without a type extra the item becomes the phone ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "ERROR";
        try {
            // Any type other than alarm or notification is filed in the ringtones folder.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            // The file name is the text after the last slash, e.g. "sounds/bell.mp3" gives
            // "bell.mp3"; with no slash, lastIndexOf gives -1 and the whole URI is kept.
            String name = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
            // Asset paths are resolved under the folder extra when it is non-empty, e.g. folder
            // "tones" and URI "bell.mp3" open "tones/bell.mp3"; other items are read straight from
            // their URL.
            InputStream in = item.isAsset() ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri())
                    : new URL(item.getUri()).openStream();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // The MIME type is guessed from the file name's extension alone.
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            // Only the flag matching the type is true; a type other than the three sets none of
            // them.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            copy(in, getContentResolver().openOutputStream(uri));
            // The default is switched only after copy has returned, so a failed copy jumps to the
            // catch and never becomes the default.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = "RINGTONE_SET";
        } catch (IOException e) {
            // answered with ERROR
        } catch (RuntimeException e) {
            // answered with ERROR
        }
        // Sent on success and failure alike, so each request gets exactly one answer.
        sendBroadcast(new Intent(PREFIX + result).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * Streams the input in 8 KB chunks until read returns -1; both streams are closed even when a
     * read or write throws.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
