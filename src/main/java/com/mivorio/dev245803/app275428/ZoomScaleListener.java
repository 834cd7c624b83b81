/*
 * Applies pinch gestures to an ImageViewTouch. The incoming factor is multiplied by the view's
 * lastScale, clamped between 0.9 and the max zoom, applied around the focus point and stored back
 * as lastScale.
 */
package com.mivorio.dev245803.app275428;

final class ZoomScaleListener implements ScaleListener {
	final ImageViewTouch view;
	ZoomScaleListener(ImageViewTouch view) {
		this.view = view;
	}
	
    /**
     * Applies a pinch scale factor around the given focus point.
     */
    @Override
    public final boolean onScale( float scaleFactor, float focusX, float focusY ) {
        // While this flag is set, ImageGestureListener skips the long-press click.
        view.inDrag = true;

        float lastScale = view.lastScale;

        // The factor becomes absolute: 1.5 on a lastScale of 2 targets 3, unless the max zoom is
        // lower.
        scaleFactor *= lastScale;

        float targetScale = Math.min( view.getMaxZoom(), Math.max( scaleFactor, 0.9F ) );

        view.zoomTo( targetScale, focusX, focusY );
        
        view.lastScale = Math.min( view.getMaxZoom(), Math.max( targetScale, 0.9F ) );
        
        view.zoomDirection = 1;
        
        view.invalidate();
        
        return true;
    }

}
