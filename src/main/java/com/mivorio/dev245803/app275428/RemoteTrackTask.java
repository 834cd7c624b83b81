/*
 * Runs readTags off the UI thread with the retriever's data source set to the first URI, using an
 * empty header map. It then passes the result to the listener on the UI thread. A null result
 * reaches the listener as null.
 */
package com.mivorio.dev245803.app275428;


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
        final String uri = uris[0];
        return readTags(retriever -> retriever.setDataSource(uri, new HashMap<String, String>()));
    }

    @Override
    protected void onPostExecute(Object result) {
        listener.onInfoLoaded((TrackInfo) result);
    }
}
