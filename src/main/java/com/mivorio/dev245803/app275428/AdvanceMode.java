/*
 * AudioService passes MANUAL from a skip request and AUTOMATIC from onTrackCompleted.
 */
package com.mivorio.dev245803.app275428;

/**
 * Why the playlist moves on: the user asked (MANUAL), or a track ended (AUTOMATIC), which repeats
 * a track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceMode {
    MANUAL, AUTOMATIC
}
