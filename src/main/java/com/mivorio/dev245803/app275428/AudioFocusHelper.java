/*
 * Wraps AudioManager focus requests for AudioService. requestFocus asks for full focus on a stream
 * and reports whether it was granted. The focus-change callback marks the service as unfocused and
 * pauses it on any loss.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for audio focus for the service and pauses it when another app takes the focus away.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final AudioService service;

    AudioFocusHelper(Context context, AudioService service) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    boolean requestFocus(int streamType) {
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss codes are negative (loss, transient loss, and transient loss with ducking), so each
        // of them pauses; gains are ignored, so playback never resumes by itself.
        if (focusChange < 0) {
            service.focusState = FocusState.NoFocus;
            // Passing false skips abandoning focus, since focusState already marks it as lost.
            service.handlePause(false);
        }
    }
}
