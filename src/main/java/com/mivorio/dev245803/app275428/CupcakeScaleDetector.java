/*
 * A ScaleDetector that never reports a scale gesture.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.view.MotionEvent;

/**
 * For platforms before multitouch scaling (API 8): there are no pinches to read.
 */
final class CupcakeScaleDetector extends ScaleDetector {
    CupcakeScaleDetector(Context context) {
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        // False means the event is not consumed, so callers handle every touch themselves.
        return false;
    }

    @Override
    boolean isInProgress() {
        return false;
    }
}
