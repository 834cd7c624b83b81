/*
 * Callback for a track's tags; implementations must handle a null argument.
 */
package com.mivorio.dev245803.app275428;

/**
 * Receives a track's tags, or null when they could not be read.
 */
public interface TrackInfoListener {
    void onInfoLoaded(TrackInfo trackInfo);
}
