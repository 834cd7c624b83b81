/*
 * Three repeat settings: off, one track, or all tracks.
 */
package com.mivorio.dev245803.app275428;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
