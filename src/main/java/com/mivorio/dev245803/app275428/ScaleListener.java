/*
 * Assigned to ScaleDetector.listener, which reports each pinch step through onScale.
 */
package com.mivorio.dev245803.app275428;

/**
 * Told of each step of a pinch: the scale factor since the last step, around the focus point.
 */
interface ScaleListener {
    boolean onScale(float scaleFactor, float focusX, float focusY);
}
