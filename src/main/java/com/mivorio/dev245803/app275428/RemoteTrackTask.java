package com.mivorio.dev245803.app275428;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track at a URL.
 */
final class RemoteTrackTask extends TrackInfoTask<String> {
    private final TrackInfoListener listener;

    RemoteTrackTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return new TrackInfo(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing held
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        listener.onInfoLoaded((TrackInfo) result);
    }
}
