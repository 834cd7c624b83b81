/*
 * Dispatches four playlist-manager broadcasts to the Radio34017 activity it was built with. A
 * loaded or expanded playlist arrives as a Parcelable extra, replaces radio.playlist, goes through
 * attachPlaylist and refreshList, and is pushed to the audio service when the check made before
 * the swap allows it; loaded ones are also saved and refresh progress. A missing saved playlist
 * triggers expansion, and an error is read from a status name.
 */
package com.mivorio.dev245803.app275428;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists loaded or expanded by the playlist manager. The repeat mode is forced to OFF,
 * and the current playback order is reapplied.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Read and written directly: its playlist and audioService fields are replaced and used on
     * every broadcast.
     */
    final Radio34017 radio;

    public PlaylistManagerReceiver(Radio34017 activity) {
        super();
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before radio.playlist is replaced, because afterwards the comparison would
            // be against the new list. True when the service has no playlist or holds one from the
            // same source.
            boolean wasPlaying = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSameSource(
                            radio.playlist));
            // Whatever repeat mode the parcel carried is discarded.
            RepeatMode repeatMode = RepeatMode.OFF;
            // Taken from the activity so the user's current order survives a reload.
            PlaybackOrder playbackOrder = radio.getPlaybackOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST");
            // A broadcast without the extra changes nothing in this branch.
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                // Setting the order after the items are in place rebuilds the shuffled indices for
                // the new list when shuffling.
                radio.playlist.setPlaybackOrder(playbackOrder);
                radio.attachPlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // A loaded playlist is written straight back to the JSON file.
                radio.savePlaylist();
                // wasPlaying is only true with a non-null audioService, so the calls below can
                // rely on it.
                if (wasPlaying) {
                    // setPlaylist comes before applyPlaylist, so the service applies this list and
                    // not the one it held.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.applyPlaylist();
                }

                // Force an update of all UI components
                radio.updateProgress();
                // Resumes the track cache when the service is paused on this playlist.
                if (radio.audioService != null && radio.isPlaylistPlaying()
                        && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
                    radio.startBlinking();
                }
            }
        } else if ("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // There was no playlist saved. Expand it now.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same check as for a loaded playlist, made before the swap for the same reason.
            boolean wasPlaying = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSameSource(
                            radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaybackOrder playbackOrder = radio.getPlaybackOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaybackOrder(playbackOrder);
                radio.attachPlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Unlike the loaded branch, an expanded playlist is not saved here and progress is
                // not refreshed.
                if (wasPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.applyPlaylist();
                }
            }
            // Runs even when the broadcast carries no playlist, so the spinner always stops.
            radio.hideRefreshing();
        } else if ("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.STATUS");
            // A missing status is ignored.
            if (statusString != null) {
                // valueOf throws if the status names no PlaylistStatus. Only ERROR_EXPANDING stops
                // the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
