/*
 * Draws the image through two matrices multiplied together: baseMatrix fits the drawable into the
 * view and is rebuilt on each layout or new drawable, while suppMatrix holds the user's zoom and
 * pan. Every change goes through getImageViewMatrix, which combines them into displayMatrix for
 * the view. After a zoom or scroll, getCenter measures how far the mapped image sits from where it
 * should be, and that translation is added back.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is fitted into the view and can then be zoomed from 1 to getMaxZoom()
 * and panned, through a matrix applied on top of the fitting one. Panning keeps the image over
 * the view, and centred where it is smaller than the view.
 */
public class ImageViewTouchBase extends ImageView {
    final Handler handler = new Handler();
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private float maxZoom = 4f;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setScaleType(ScaleType.MATRIX);
    }

    /** Called after a long press has been handled as a long click; nothing follows it here. */
    static void afterLongPress() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout because the view's size may have changed; the user's zoom in
        // suppMatrix is kept.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        suppMatrix.reset();
        fitImage();
    }

    /** Fits the image into the view, centred. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Before the first layout the width is 0, and a drawable without intrinsic size reports
        // -1; either way the base stays identity until a later call.
        if (drawable != null && getWidth() > 0 && drawable.getIntrinsicWidth() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(getImageViewMatrix());
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Only suppMatrix is read, so 1 means fitted to the view, not the image's pixel scale.
        return values[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /** Called with the new scale after each zoom step. */
    protected void onZoom(float scale) {
    }

    /** Zooms to the scale around the given point at once. */
    public void zoomTo(float scale, float centerX, float centerY) {
        // A relative factor: at scale 2 aiming for 3, delta is 1.5, applied about the given point.
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        onZoom(getScale());
        RectF center = getCenter();
        // The left and top of getCenter's result hold the needed shifts, not a rectangle's corner.
        suppMatrix.postTranslate(center.left, center.top);
        setImageMatrix(getImageViewMatrix());
    }

    /** Zooms to the scale around the view's centre over durationMs. */
    public void zoomTo(float scale, float durationMs) {
        animateZoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    public void animateZoomTo(float scale, float centerX, float centerY, float durationMs) {
        float start = getScale();
        // The rate is scale change per millisecond: from 1 to 3 over 300 ms gives 2/300 per ms.
        handler.post(new ZoomAnimation(this, durationMs, System.currentTimeMillis(), start, (scale - start) / durationMs, centerX, centerY));
    }

    public void animateScrollBy(float dx, float dy) {
        handler.post(new ScrollAnimation(this, System.currentTimeMillis(), dx, dy));
    }

    /** Pans by the distance, as far as the image still covers the view. */
    public void scrollBy(float dx, float dy) {
        // Pans first, then pulls back whatever getCenter reports as overshoot, so the net move can
        // be less than asked.
        panBy(dx, dy);
        RectF center = getCenter();
        panBy(center.left, center.top);
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * How far the image must move (left, top) to be centred where it is smaller than the view,
     * or to reach the view's edges where it is larger.
     */
    public RectF getCenter() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return new RectF();
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return new RectF(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()), 0, 0);
    }

    private static float offset(float start, float end, int size) {
        if (end - start < size) {
            // Smaller than the view: in width 100 an image from 10 to 70 gives (100 - 60) / 2 - 10
            // = 10, moving it to 20..80.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // Larger, but with a gap on the start side: from 30 to 230 in width 100 shifts by -30.
            return -start;
        }
        // Gap on the end side: from -50 to 80 in width 100 shifts by 20; an image covering both
        // edges needs no shift.
        return end < size ? size - end : 0;
    }
}
