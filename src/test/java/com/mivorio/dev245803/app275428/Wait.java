/*
 * Test helper that polls a condition, running Robolectric's main looper between polls so that work
 * posted there can finish.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits, running the main looper, for background work to make a condition true (5 s at most). */
final class Wait {
    private Wait() {
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // Runs the tasks already queued on the main looper, so results posted back to it can
            // land before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks once more after the last sleep, so a condition met during the final wait still
        // passes.
        assertTrue(condition.getAsBoolean());
    }
}
