/*
 * Adapts the platform pinch detector to the ScaleDetector interface: touch events go straight to
 * it, and each scale step reaches the inherited listener as a factor and a focal point.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Reads pinches with the platform's ScaleGestureDetector.
 */
final class FroyoScaleDetector extends ScaleDetector {
    private final ScaleGestureDetector detector;

    FroyoScaleDetector(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // Returning the listener's result lets it decide whether the platform treats this
                // step as handled.
                return listener.onScale(gesture.getScaleFactor(), gesture.getFocusX(), gesture.getFocusY());
            }
        });
    }

    @Override
    boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    boolean isInProgress() {
        return detector.isInProgress();
    }
}
