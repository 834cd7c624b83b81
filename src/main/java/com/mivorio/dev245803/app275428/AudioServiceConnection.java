/*
 * Links the activity to its bound AudioService. On connect it stores the service unwrapped from
 * the binder, refreshes the playback UI, and reconciles the activity's playlist with the one the
 * service already holds. On disconnect it only clears the bound flag.
 */
package com.mivorio.dev245803.app275428;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection
{

    final Radio34015 activity;

    AudioServiceConnection(Radio34015 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a WeakBinder, or this cast throws; the service instance is taken from
        // its target.
        activity.audioService = (AudioService)((WeakBinder)binder).getTarget();
        activity.serviceBound = true;
        activity.updatePlaybackUi();
        // Replays the paused state to the activity when it reconnects to a service that was paused
        // during a playlist.
        if (activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getState() == PlaybackState.Paused)
        {
            Radio34015.onPlaybackPaused(activity);
        }
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist that matches is adopted, so activity and service share
            // one instance. A non-empty one that does not match is left alone, and the activity
            // keeps its own.
            if (servicePlaylist != null && servicePlaylist.getCount() != 0)
            {
                if (activity.playlist.matches(servicePlaylist))
                {
                    activity.playlist = servicePlaylist;
                    activity.audioService.syncPlaylist();
                    activity.audioService.setClientTag(Radio34015.getTag());
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else
            {
                // The service holds no playlist or an empty one, so the activity's playlist is
                // handed over, synced and tagged.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setClientTag(Radio34015.getTag());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }
}
