/*
 * Cubic ease-out helper with no instances.
 */
package com.mivorio.dev245803.app275428;

/**
 * Ease-out: fast at first, slowing to a stop at the end.
 */
final class Easing {
    private Easing() {
    }

    /** How far of the total a movement is after current of duration milliseconds. */
    static float interpolate(float current, float total, float duration) {
        // Example: current 500 of duration 1000 leaves 0.5, which cubed is 0.125, so 0.875 of
        // total has been covered.
        float remaining = 1f - current / duration;
        return total * (1f - remaining * remaining * remaining);
    }
}
