/*
 * Holds one constant, which PlaylistSerializer stores and restores by its name.
 */
package com.mivorio.dev245803.app275428;

/**
 * Where a playlist came from: AUTOMATIC ones are built from the section's resource arrays.
 */
public enum PlaylistSource {
    AUTOMATIC
}
