/*
 * A single extra request, seeking to a position.
 */
package com.mivorio.dev245803.app275428;

/**
 * What a player can be asked to do beyond play, pause and stop.
 */
public enum PlayerAction {
    SEEK_TO
}
