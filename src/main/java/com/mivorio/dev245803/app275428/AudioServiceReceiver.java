/*
 * Reacts to playback broadcasts from the audio service by updating the Radio34017 screen: play
 * buttons, title, seek bar, time text and list rows. onReceive compares the intent action against
 * four action strings. STATE_CHANGED is turned into a PlaybackState and switched on,
 * POSITION_CHANGED moves the seek bar and time, and NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title. All changes go through fields and methods of the activity given to the constructor, so
 * the receiver shares that activity's state and null checks its optional views and service.
 */
package com.mivorio.dev245803.app275428;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles audio service broadcasts registered in onStart. Every broadcast is ignored unless the
 * service holds this activity's playlist.
 */
public class AudioServiceReceiver extends BroadcastReceiver {
    final Radio34017 radio;

    /**
     * The activity is kept for the receiver's life. Its seekBar, statusText and audioService
     * fields are read directly and may be null, hence the checks below.
     */
    public AudioServiceReceiver(Radio34017 activity) {
        super();
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (radio.isPlaylistPlaying()) {
            // The literal comes first in each equals, so a null action matches no branch and the
            // broadcast is dropped.
            if ("com.mivorio.dev245803.app275428.broadcast.STATE_CHANGED".equals(action)) {
                // Get the state
                String newState = intent.getStringExtra(
                        "com.mivorio.dev245803.app275428.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev245803.app275428.extra.PLAYER_TYPE", 0);
                // valueOf throws when the STATE extra is missing (NullPointerException) or names
                // no PlaybackState (IllegalArgumentException).
                PlaybackState newPlaybackState = PlaybackState.valueOf(newState);
                switch (newPlaybackState) {
                    case Preparing:
                        if (radio.audioService != null) {
                            // The title comes from the service rather than from the intent.
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        // Preparing and Playing show the buttons in their playing state, while
                        // Stopped and Paused pass false.
                        radio.updatePlayButtons(true);
                        radio.showCurrentTime();
                        // Rewind the seek bar
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        // The time text is reset even when there is no seek bar.
                        radio.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayButtons(false);
                        radio.showCurrentTime();
                        // The title is blanked only when a status text exists and differs from the
                        // no_track string, so the placeholder stays up after a stop.
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(com.mivorio.dev245803.app275428.R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Update progress - this will start the progress updater
                        radio.updateProgress();
                        radio.updatePlayButtons(true);
                        radio.showCurrentTime();
                        break;
                    case Paused:
                        radio.updatePlayButtons(false);
                        // Paused does not touch the seek bar or call showCurrentTime; it starts
                        // the blinking of the time display instead.
                        radio.startBlinking();
                        break;
                    default:
                        break;
                }
                // Update status in current list row
                BaseAdapter adapter = (BaseAdapter) radio
                        .getListAdapter();
                if (adapter != null) {
                    // This runs after every STATE_CHANGED, including states the switch ignores, so
                    // rows redraw with the new status.
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev245803.app275428.broadcast.POSITION_CHANGED".equals(action)) {
                // Position of playback changed, update UI
                if (radio.seekBar != null) {
                    // Update seek position
                    int seekPos = intent.getIntExtra(
                            "com.mivorio.dev245803.app275428.extra.SEEK_POSITION", 0);
                    // A missing SEEK_POSITION extra reads as 0, which moves the bar to its start.
                    radio.seekBar.setProgress(seekPos);
                    // Update time
                    radio.setCurrentTime(DurationFormatter.formatDuration(seekPos));
                } else {
                    // Update time
                    int seekPos = intent.getIntExtra(
                            "com.mivorio.dev245803.app275428.extra.SEEK_POSITION", 0);
                    // Without a seek bar, only the time text follows the position.
                    radio.setCurrentTime(DurationFormatter.formatDuration(seekPos));
                }
            } else if ("com.mivorio.dev245803.app275428.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Show the title
                String message = intent.getStringExtra(
                        "com.mivorio.dev245803.app275428.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder. While stopped and already showing a
                // track-specific message, the title is blanked instead.
                if (message == null || message.length() == 0) {
                    message = radio.getString(com.mivorio.dev245803.app275428.R.string.no_track);
                } else if (radio.audioService != null
                        && radio.audioService.getPlaybackState() == PlaybackState.Stopped
                        && radio.statusText != null
                        && !radio.statusText.equals(radio.getString(com.mivorio.dev245803.app275428.R.string.no_track))) {
                    // Do not show it, we are stopped and already showing a track-specific message
                    message = "";
                }
                // For example, a null or empty text shows the no_track string, and any other text
                // is shown as sent unless the stopped case above blanks it.
                radio.setTrackTitle(message);
            } else if ("com.mivorio.dev245803.app275428.broadcast.ERROR".equals(action)) {
                // Show an error message
                String message = intent.getStringExtra(
                        "com.mivorio.dev245803.app275428.extra.ERROR_MESSAGE");
                // A null error message leaves the current title unchanged.
                if (message != null) {
                    // An empty message is not null, so it does replace the title with nothing.
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
