/*
 * Forwards a refresh request to Rss39898.refresh(). It keeps no state beyond the activity it
 * calls.
 */
package com.mivorio.dev245803.app275428;

/**
 * Starts the news section's refresh when the list is pulled past its header.
 */
final class RefreshListener {
    private final Rss39898 activity;

    RefreshListener(Rss39898 activity) {
        this.activity = activity;
    }

    void onRefresh() {
        activity.refresh();
    }
}
