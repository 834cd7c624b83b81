/*
 * Calls the given runnable at once on start and then every 500 ms on the handler's thread, until
 * stop removes the pending callback.
 */
package com.mivorio.dev245803.app275428;

import android.os.Handler;

/**
 * Runs the runnable it is given every half second between start() and stop(), as the paused time
 * display blinks.
 */
final class BlinkTimer implements Runnable {
    private final Handler handler = new Handler();
    private final Runnable runnable;

    BlinkTimer(Runnable runnable) {
        this.runnable = runnable;
    }

    void start() {
        // Stopping first keeps repeated starts from running two chains.
        stop();
        handler.post(this);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        runnable.run();
        handler.postDelayed(this, 500);
    }
}
