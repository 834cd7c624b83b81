package com.mivorio.dev245803.app275428;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns taps, flings, scrolls and long presses into zoom, pan and click actions on the given
 * ImageViewTouch.
 */
final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	ImageGestureListener(ImageViewTouch view) {
		this.view = view;
	}
	
    final ImageViewTouch view;
    
    /**
     * Zooms to the next zoom step around the tapped point.
     */
    @Override 
    public final boolean onDoubleTap(MotionEvent e) {
        float scale = view.getScale();
        float targetScale = scale;
        // Advance from the current scale, capped by the view's maximum zoom.
        targetScale = this.view.nextZoomStep(targetScale, this.view.getMaxZoom());
        
        // Clamp to [0.9, maxZoom], the same range pinch zoom uses, so both gestures agree.
        targetScale = Math.min( this.view.getMaxZoom(), Math.max(targetScale, 0.9F) );
        
        // Store the target before animating so a following pinch scales from it rather than from
        // an intermediate frame.
        view.lastScale = targetScale;

        this.view.animateZoomTo( targetScale, e.getX(), e.getY(), 200 );

        this.view.invalidate();

        return super.onDoubleTap(e);
    }
    
    /**
     * e1 The first down motion event that started the fling.
     * e2 The move motion event that triggered the current onFling.
     */
    @Override
    public final boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
    	// GestureDetector can report a fling without a recorded down event.
    	if ( e1 == null || e2 == null ) return false;

        // Multi-finger flings belong to pinch zoom, not panning.
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
    	        
        if ( this.view.scaleDetector.isInProgress() ) return false;
        
        // Pans by a third of the fling velocity, e.g. 900 px/s becomes 300.
        this.view.animateScrollBy( velocityX / 3, velocityY / 3 );
        this.view.invalidate();
        
        return super.onFling( e1, e2, velocityX, velocityY );
    }
    
    @Override
    public final void onLongPress( MotionEvent e )
    {
        super.onLongPress(e);
    	// inDrag is set by pinch zoom, so a pinch does not also trigger a long click.
    	if ( !view.inDrag ) {
	    	view.performLongClick();
	    	ImageViewTouch.afterLongPress();
    	}
    }

    /**
     * e1 The first down motion event that started the scroll.
     * e2 The move motion event that triggered the current onScroll.
     */
    @Override
    public final boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
    	// GestureDetector can report a scroll without a recorded down event.
    	if ( e1 == null || e2 == null ) return false;

    	if ( e1.getPointerCount() > 1 || e2.getPointerCount() > 1 ) return false;
    	
        if ( this.view.scaleDetector.isInProgress() ) return false;        

        float scale = this.view.getScale();

        // At exactly 1x the gesture is left unhandled and nothing scrolls.
        if ( scale == 1f ) return false;
        
        // GestureDetector reports the distance as previous minus current position, so it is
        // negated to follow the finger.
        this.view.scrollBy( -distanceX, -distanceY );
        this.view.invalidate();
        
        return super.onScroll( e1, e2, distanceX, distanceY );
    }

    @Override
    public final boolean onSingleTapConfirmed( MotionEvent e )
    {
        // A click listener that handles the tap consumes the event.
        if (view.performClick()) {
        	return true;
        }

        return super.onSingleTapConfirmed(e);
    }
}
