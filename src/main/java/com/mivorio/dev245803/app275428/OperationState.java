/*
 * Five stages; the shown PlaylistBuilder moves from PENDING to RUNNING, then to DONE or CANCELLED.
 */
package com.mivorio.dev245803.app275428;

/**
 * The state of a PlaylistBuilder's or PlaylistSerializer's work.
 */
public enum OperationState {
    PENDING, RUNNING, DONE, CANCELLED, FAILED
}
