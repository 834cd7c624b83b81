/*
 * Adds touch handling to the image view. Pinch gestures go to a scale detector chosen by platform
 * version, and other gestures go to a GestureDetector. When a finger lifts, the scale is pulled
 * back into the range 1 to getMaxZoom. nextZoomStep gives stepped zoom targets that climb to the
 * maximum and then drop back to 1.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
	public ImageViewTouch (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	// Automatic double-tap zoom parameters.
    protected float zoomStep;
    /**
     * 1 while stepping up, -1 once the maximum has been returned.
     */
    protected int zoomDirection;
	
	protected boolean inDrag;
    protected int touchSlop;
    /**
     * Last scale reached outside a pinch; starts at 1.
     */
    protected float lastScale;
    protected GestureDetector gestureDetector;
    protected ZoomScaleListener touchCallback;
    protected ImageGestureListener gestureListener;
    ScaleDetector scaleDetector;
    
    @Override
    protected final void init() {
    	super.init();
    	
        touchSlop = ViewConfiguration.getTouchSlop();
        gestureListener = new ImageGestureListener(this);
        touchCallback = new ZoomScaleListener(this);
        Context context = getContext();
        // Pick the scale detector implementation by platform version.
        ScaleDetector detector;
        // Build.VERSION.SDK is a string, so it is parsed; Froyo and later get the Froyo detector.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            detector = new CupcakeScaleDetector(context);
        } else {
            detector = new FroyoScaleDetector(context);
        }
        detector.listener = touchCallback;
        scaleDetector = detector;
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        } else {
            gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        }
        lastScale = 1f;
        zoomDirection = 1;
        // A third of the range above 1, e.g. a max zoom of 4 gives a step of 1.
        zoomStep = (getMaxZoom() - 1f) / 3f;
    }
    
    /**
     * With max 4 and step 1: from 1 it returns 2, and from 2 it returns 3 because 2+2 is not over
     * 4. From 3 it returns 4 and flips direction, and the next call returns 1 and flips back.
     */
    protected final float nextZoomStep(float current, float max) {
		float actualZoomTo = 1;
		if (zoomDirection == 1) {
			if (current + 2 * zoomStep > max) {
				zoomDirection = -1;
				actualZoomTo = max;
			} 
			else {
				actualZoomTo = current + zoomStep;
			}
		}
		else {
			zoomDirection = 1;
		}
		return actualZoomTo;
	}

    @Override
    protected final void onZoom(float scale) {
    	super.onZoom(scale);
        if (!scaleDetector.isInProgress()) {
            lastScale = scale;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// The scale detector sees every event; the gesture detector is skipped during a pinch so a
    	// two-finger move is not also read as a scroll or tap.
    	scaleDetector.onTouchEvent(event);
    	
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:            	
            case MotionEvent.ACTION_POINTER_DOWN: 
                inDrag = false;
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A pinch can leave the scale out of range; on lift it snaps back to 1 with a
                // second argument of 50, or to the maximum with 500.
                if (getScale() < 1f) {
                    zoomTo(1f, 50f);
                }
                if (getScale() > getMaxZoom()) {
                    zoomTo(getMaxZoom(), 500f);
                } 
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }
}
