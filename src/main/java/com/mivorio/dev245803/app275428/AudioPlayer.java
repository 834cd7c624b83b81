/*
 * A MediaPlayer that records at creation whether it plays a stream; supports refuses SEEK_TO for a
 * stream and allows every other action.
 */
package com.mivorio.dev245803.app275428;

import android.media.MediaPlayer;

/**
 * The service's MediaPlayer, knowing whether it plays a live stream, which cannot seek.
 */
final class AudioPlayer extends MediaPlayer {
    final boolean stream;

    AudioPlayer(boolean stream) {
        this.stream = stream;
    }

    boolean supports(PlayerAction action) {
        return action != PlayerAction.SEEK_TO || !stream;
    }
}
