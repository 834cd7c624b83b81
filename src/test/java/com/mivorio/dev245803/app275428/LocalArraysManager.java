/*
 * Test subclasses of the two sections' playlist managers. Their getStringArray swaps the
 * placeholder host in every array entry for base, so playlists named in the resources are fetched
 * from a local test server. Tests set base before any manager reads an array.
 */
package com.mivorio.dev245803.app275428;

import android.content.res.Resources;

/**
 * The section's playlist manager with its resource arrays' placeholder host
 * (https://example.com/) pointed at a test server on this machine.
 */
public class LocalArraysManager extends Radio34017_PlaylistManager {
    static String base;

    /** The same for the other section's manager. */
    public static class Of34015 extends Radio34015_PlaylistManager {
        @Override
        public Resources getResources() {
            return local(super.getResources());
        }
    }

    @Override
    public Resources getResources() {
        return local(super.getResources());
    }

    /**
     * Builds on the real assets, display metrics and configuration. Only getStringArray differs:
     * it rewrites a clone of the array that the real lookup returns.
     */
    static Resources local(Resources real) {
        return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] values = super.getStringArray(id).clone();
                for (int i = 0; i < values.length; i++) {
                    values[i] = values[i].replace("https://example.com/", base);
                }
                return values;
            }
        };
    }
}
