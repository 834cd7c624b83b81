/*
 * Reads track tags from an asset file descriptor in doInBackground, then casts the result to
 * TrackInfo and passes it to the listener in onPostExecute.
 */
package com.mivorio.dev245803.app275428;

import android.content.res.AssetFileDescriptor;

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
        // Only the first descriptor is read; a call with no arguments throws
        // ArrayIndexOutOfBoundsException.
        final AssetFileDescriptor file = files[0];
        // The start offset and length are passed because an asset descriptor points at a region
        // inside the packaged file rather than at a file of its own.
        return readTags(retriever -> retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()));
    }

    @Override
    protected void onPostExecute(Object result) {
        listener.onInfoLoaded((TrackInfo) result);
    }
}
