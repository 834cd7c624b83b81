/*
 * Base for the app's AsyncTasks, whose result type is left as Object, plus a helper that reads a
 * track's tags with a short-lived MediaMetadataRetriever.
 */
package com.mivorio.dev245803.app275428;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.function.Consumer;

/**
 * A background fetch of what can be told about a track, cancelled when its activity goes.
 */
abstract class TrackInfoTask<Params> extends AsyncTask<Params, Void, Object> {
    /** The tags of the source that setSource gives the retriever, or null when it cannot be read. */
    static TrackInfo readTags(Consumer<MediaMetadataRetriever> setSource) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any RuntimeException from setting the source or reading the tags gives null instead
            // of propagating.
            setSource.accept(retriever);
            return new TrackInfo(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The retriever is released on every path, and a failure to release is ignored so that
            // it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing held
            }
        }
    }
}
