/*
 * A soundboard flavour of AudioService: it supplies its own action strings, service type and
 * notification id, and dispatches start commands by their action. Pressing play while a sound is
 * playing rewinds it to the start before the normal play handling runs. Audio focus is asked for
 * on the music stream only when it is not already held. The track-completed, pause, skip, stop and
 * stream hooks are left empty, so those events do nothing here.
 */
package com.mivorio.dev245803.app275428;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    public IBinder onBind(Intent unused) {
        // Each bind returns a new WeakBinder wrapping this service.
        return new WeakBinder(this);
    }

    @Override
    final int getServiceType() {
        return 1;
    }

    @Override
    final int getNotificationId() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev245803.app275428.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev245803.app275428.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev245803.app275428.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev245803.app275428.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev245803.app275428.soundboard.action.REWIND";
    }

    /**
     * A null intent and any action not listed below are ignored. The URL action has no getter
     * among the action methods.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev245803.app275428.soundboard.action.PLAY".equals(action)) {
                this.handlePlay(intent);
            } else if ("com.mivorio.dev245803.app275428.soundboard.action.PAUSE".equals(action)) {
                this.handlePause(true);
            } else if ("com.mivorio.dev245803.app275428.soundboard.action.SKIP".equals(action)) {
                this.handleSkip();
            } else if ("com.mivorio.dev245803.app275428.soundboard.action.STOP".equals(action)) {
                this.handleStop();
            } else if ("com.mivorio.dev245803.app275428.soundboard.action.REWIND".equals(action)) {
                this.handleRewind();
            } else if ("com.mivorio.dev245803.app275428.soundboard.action.URL".equals(action)) {
                this.handleUrl(intent);
            }

        }

        // START_NOT_STICKY means that if the system kills the service, it is not recreated unless
        // more start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        setPlaybackState(PlaybackState.Playing);

        // The status is the track title with " (playing)" appended, for example "Bell (playing)".
        updateStatus(getTrackTitle() + " (playing)");
        configAndStartPlayer();
    }

    @Override
    final void handlePlay(Intent intent) {
        // Restart a sound that is already playing from the beginning
        if (this.playbackState == PlaybackState.Playing && this.player != null) {
            // The rewind only happens when the player supports seeking. Otherwise, and whenever
            // nothing is playing, control goes straight to the superclass.
            if (this.player.supports(PlayerAction.SEEK_TO)) {
                this.player.seekTo(0);
            }
        }

        super.handlePlay(intent);
    }

    @Override
    final void tryToGetAudioFocus() {
        // When the helper is missing or the request is refused, focusState stays as it was, so a
        // later call tries again.
        if (this.focusState != FocusState.Focused) {
            if (this.audioFocusHelper != null) {
                if (this.audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
                    this.focusState = FocusState.Focused;
                }
            }
        }
    }

    // Don't do anything on these events.
    @Override
    protected final void onTrackCompleted() {
    }

    @Override
    protected final void onPlayerPaused() {

    }

    @Override
    protected final void onSkipRequested() {
    }

    @Override
    protected final void onPlayerStopped() {

    }

    /**
     * The streaming hooks are empty too, so any URL or seek position passed in is ignored.
     */
    @Override
    protected final void startStream(final String url) {
    }

    @Override
    protected final void resumeStream(final String url, final long seek) {

    }
}
