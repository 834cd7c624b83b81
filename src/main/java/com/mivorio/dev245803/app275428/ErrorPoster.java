/*
 * A runnable carrying one message, to be posted to the UI thread.
 */
package com.mivorio.dev245803.app275428;

import android.widget.Toast;

/**
 * Shows an RssService error on the UI thread.
 */
final class ErrorPoster implements Runnable {
    private final RssService service;
    private final String message;

    ErrorPoster(RssService service, String message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        // The service serves as the toast's context, and the toast uses the long duration.
        Toast.makeText(service, message, Toast.LENGTH_LONG).show();
    }
}
