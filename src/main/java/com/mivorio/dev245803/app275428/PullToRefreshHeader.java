package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header for pull-to-refresh with three states: pull, release and refreshing. Each state sets the
 * label from the matching field.
 */
public final class PullToRefreshHeader extends FrameLayout {

    private final Animation flipUpAnimation, flipDownAnimation;
    private final ImageView arrowView;
    private final TextView labelView;
    private final ProgressBar progressBar;
    private String pullLabel, releaseLabel, refreshingLabel;

    /**
     * Labels come in the order release, pull, refreshing, unlike the field declaration; callers
     * must match it.
     */
    public PullToRefreshHeader(final Context context, final int arrowDirection, final String releaseLabel,
            final String pullLabel, final String refreshingLabel) {
        super(context);

        // Inflate the view from our layout resource
        final ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        labelView = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        arrowView = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        progressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

        final LinearInterpolator animInterpolator = new LinearInterpolator();
        // Rotates half a turn about the arrow's own center.
        flipUpAnimation = new RotateAnimation (0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(animInterpolator);
        flipUpAnimation.setDuration(150);
        // fillAfter keeps the arrow flipped after the 150 ms animation ends, rather than snapping
        // back.
        flipUpAnimation.setFillAfter(true);

        // Reverses the flip, returning the arrow from -180 to 0 degrees.
        flipDownAnimation = new RotateAnimation (-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(animInterpolator);
        flipDownAnimation.setDuration(150);
        flipDownAnimation.setFillAfter(true);

        // Copy label values
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;

        // Use the correct image resource
        switch (arrowDirection) {
            case 2:
                arrowView.setImageResource(R.drawable.pulltorefresh_up_arrow);
                break;
            default:
                arrowView.setImageResource(R.drawable.pulltorefresh_down_arrow);
                break;
        }
    }

    /**
     * Called when the UI has been to be updated to be in the 'pull to refresh' state.
     */
    public final void showPullState() {
        labelView.setText(pullLabel);
        arrowView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called when the UI has been to be updated to be in the 'release to refresh' state.
     */
    public final void showReleaseState() {
        labelView.setText(releaseLabel);
        // Clearing first restarts the flip from its start even if one is still running.
        arrowView.clearAnimation();
        arrowView.startAnimation(flipUpAnimation);
    }

    /**
     * Called when the UI has been to be updated to be in the 'refreshing' state.
     */
    public final void showRefreshingState() {
        labelView.setText(refreshingLabel);
        // Drops the retained rotation so the arrow is upright when shown again.
        arrowView.clearAnimation();
        arrowView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the UI has been to be updated to be in the 'pull to refresh' state.
     */
    public final void showReleaseToPullState() {
        labelView.setText(pullLabel);
        // Reverses the flip to upright while the pull label is restored.
        arrowView.clearAnimation();
        arrowView.startAnimation(flipDownAnimation);
    }

    // Setters

    public final void setPullLabel(final String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public final void setRefreshingLabel(final String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public final void setReleaseLabel(final String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public final void setTextColor(final int color) {
        labelView.setTextColor(color);
    }

}
