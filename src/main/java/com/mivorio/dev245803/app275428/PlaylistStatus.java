/*
 * The states cover loading, expanding and saving a playlist, each with its running and ending
 * outcomes.
 */
package com.mivorio.dev245803.app275428;

/**
 * A playlist manager's last status, kept in its preferences.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
