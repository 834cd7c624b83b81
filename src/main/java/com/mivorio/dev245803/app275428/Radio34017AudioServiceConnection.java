/*
 * Connects Radio34017 to the playback service and reconciles playlists once it is bound. On
 * connect it stores the service, marks it bound and refreshes progress. It restarts blinking for a
 * paused playlist, then makes the service and the activity agree on one playlist. A service with
 * no playlist takes the activity's. A service already holding a different playlist keeps it, and
 * the activity and its list adapter switch over. Disconnect only clears serviceBound and leaves
 * audioService set.
 */
package com.mivorio.dev245803.app275428;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio34017AudioServiceConnection
	implements ServiceConnection
{

	Radio34017AudioServiceConnection(Radio34017 radio34017)
	{
		radio = radio34017;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder must be a WeakBinder whose target is the AudioService. Any other binder type
		// throws ClassCastException here.
		radio.audioService = (AudioService)((WeakBinder)ibinder).getTarget();
		radio.serviceBound = true;
		// Runs after audioService and serviceBound are assigned, so the service is already in
		// place when updateProgress is called.
		radio.updateProgress();
		// startBlinking runs only when the service exists, isPlaylistPlaying is true and playback is
		// Paused.
		if(radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
			radio.startBlinking();
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			// A service with a null or empty playlist is given this activity's playlist and
			// reloaded.
			if(playlist == null || playlist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reload();
				radio.audioService.setClientTag(Radio34017.getTag());
			} else
			if(radio.playlist.differsFrom(playlist))
			{
				// The reverse of the empty case: here the service's playlist replaces the
				// activity's, so the list on screen matches what the service holds.
				radio.playlist = playlist;
				radio.audioService.reload();
				radio.audioService.setClientTag(Radio34017.getTag());
				// With no list adapter set yet the swap is skipped, and only radio.playlist
				// changes.
				PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
				if(playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		radio.serviceBound = false;
	}

	final Radio34017 radio;
}
