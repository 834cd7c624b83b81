/*
 * Animation callback for SlidingPanel that makes the panel visible when an animation starts; the
 * end and repeat callbacks do nothing, so the panel stays visible after the animation.
 */
package com.mivorio.dev245803.app275428;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the panel while its animation runs.
 */
final class SlideAnimationListener implements Animation.AnimationListener {
    private final SlidingPanel panel;

    SlideAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
