/*
 * Reads the player type from the preferences file named after AudioActivity; a stored name that
 * matches no PlayerType constant makes valueOf throw.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;

/**
 * The audio sections' settings.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** The PLAYER_TYPE setting, STREAM unless set. */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(context.getSharedPreferences("com.mivorio.dev245803.app275428.AudioActivity", Context.MODE_PRIVATE)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
