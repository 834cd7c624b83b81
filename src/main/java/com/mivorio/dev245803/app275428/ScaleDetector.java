/*
 * Subclasses decide how touch events become pinch steps. listener is a plain field that the owner
 * sets before feeding events in.
 */
package com.mivorio.dev245803.app275428;

import android.view.MotionEvent;

/**
 * Reads pinches from touch events and reports them to its listener.
 */
abstract class ScaleDetector {
    ScaleListener listener;

    abstract boolean onTouchEvent(MotionEvent event);

    /** True while a pinch is going on. */
    abstract boolean isInProgress();
}
