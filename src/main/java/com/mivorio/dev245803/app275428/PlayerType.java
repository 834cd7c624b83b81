/*
 * Two delivery modes for tracks, with no fields or behaviour of their own.
 */
package com.mivorio.dev245803.app275428;

/**
 * How tracks reach the player: streamed, or downloaded to the cache first.
 */
public enum PlayerType {
    STREAM, DOWNLOAD
}
