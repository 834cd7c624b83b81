/*
 * Pairs a component with a float weight; both fields are final and read directly, so an entry
 * cannot change once built.
 */
package com.mivorio.dev245803.app275428;

import android.content.ComponentName;

/**
 * One record of an app's use, with how much it counts.
 */
final class UsageEntry {
    final ComponentName component;
    final float weight;

    UsageEntry(ComponentName component, float weight) {
        this.component = component;
        this.weight = weight;
    }
}
