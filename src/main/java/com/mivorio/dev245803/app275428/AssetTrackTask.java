package com.mivorio.dev245803.app275428;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a track in the app's assets.
 */
final class AssetTrackTask extends TrackInfoTask<AssetFileDescriptor> {
    private final TrackInfoListener listener;

    AssetTrackTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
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
