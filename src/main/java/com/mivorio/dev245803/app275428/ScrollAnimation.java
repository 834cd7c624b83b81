/*
 * Pans a view by a total of (targetX, targetY) over 500 ms and reposts itself on the view's
 * handler until that time has passed. Each run eases the cumulative offset and pans only the
 * change since the last run, so the steps add up to the target. At the end it scrolls by the
 * center rect's offset if that offset is nonzero.
 */
package com.mivorio.dev245803.app275428;

import android.graphics.RectF;

final class ScrollAnimation implements Runnable {
	final ImageViewTouchBase base;
	final float durationMs;
	final long startTime;
	final float targetX;
	final float targetY;
	float lastX;
	float lastY;

	ScrollAnimation(ImageViewTouchBase base, long now, float targetX, float targetY) {
		this.base = base;
		this.durationMs = 500;
		this.startTime = now;
		this.targetX = targetX;
		this.targetY = targetY;
		
		this.lastX = 0;
		this.lastY = 0;
	}
	
    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // The clamp makes the final run use exactly durationMs, so the eased offset reaches the
        // full target.
        float currentMs = Math.min( durationMs, now - startTime );
        float newX = Easing.interpolate( currentMs, targetX, durationMs );
        float newY = Easing.interpolate( currentMs, targetY, durationMs );

        base.panBy( newX - lastX, newY - lastY );

        lastX = newX;
        lastY = newY;

        if ( currentMs < durationMs ) {
        	base.handler.post(this);
        } else {
            RectF centerRect = base.getCenter();

            if ( centerRect.left != 0 || centerRect.top != 0 ) base.scrollBy( centerRect.left, centerRect.top );
        }
    }
}
