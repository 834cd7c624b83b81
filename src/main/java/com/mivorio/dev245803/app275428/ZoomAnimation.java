/*
 * Zooms a view linearly from startScale around a fixed focus point. It reposts itself on the
 * view's handler until the duration has passed, then stops.
 */
package com.mivorio.dev245803.app275428;

final class ZoomAnimation implements Runnable {
	final ImageViewTouchBase view;
	final float duration;
	final long startTime;
	final float startScale;
	final float scaleDelta;
	final float focusX;
	final float focusY;

	ZoomAnimation(ImageViewTouchBase view, float durationMs, long startTime, float startScale, float scaleDelta, float focusX, float focusY) {
		this.view = view;
		this.duration = durationMs;
		this.startTime = startTime;
		this.startScale = startScale;
		this.scaleDelta = scaleDelta;
		this.focusX = focusX;
		this.focusY = focusY;
	}
	
    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // The elapsed time is clamped so the last step lands on the final scale instead of
        // overshooting.
        float currentMs = Math.min( duration, now - startTime );
        // scaleDelta is a per-millisecond rate. For example, start 1, delta 0.005 and duration 200
        // end at 1 + 0.005 × 200 = 2.
        float target = startScale + ( scaleDelta * currentMs );
        
        view.zoomTo( target, focusX, focusY );

        if ( currentMs < duration )
            view.handler.post( this );  // repost until the duration has elapsed
    }
}
