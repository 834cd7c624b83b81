/*
 * Four player states; a Playlist parcels its state by constant name and reads it back with
 * valueOf.
 */
package com.mivorio.dev245803.app275428;

/**
 * What the audio service's player is doing. Broadcast by name in STATE_CHANGED.
 */
public enum PlaybackState {
    Preparing, Stopped, Playing, Paused
}
