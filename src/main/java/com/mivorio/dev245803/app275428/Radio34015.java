/*
 * Screen for this radio section. It shows its playlist in a list with play, pause and stop
 * controls, drives AudioService through start intents and follows its broadcasts. The playlist
 * comes from Radio34015_PlaylistManager: onCreate asks it to LOAD the saved file, a
 * PLAYLIST_NOT_LOADED reply makes it EXPAND a new playlist, and onStop asks it to SAVE. Both
 * services are bound from onStart to onStop, and each received broadcast starts a CacheRefreshTask
 * pass against the bound cache. A long-press on a track runs a fetch of its details behind dialog
 * 3 and shows them in dialog 2, whose fields and scroll position are kept in the saved instance
 * state.
 */
package com.mivorio.dev245803.app275428;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;

/**
 * List activity for the second radio playlist. Like Radio34017 it plays through AudioService and
 * loads, expands and saves its playlist through its playlist manager; it also binds the download
 * cache, whose rows' cached flags and statuses CacheRefreshTask keeps in line.
 */
public class Radio34015 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Prefix of the manager's action and broadcast names; startManager appends "action." to it and
     * onStart appends "broadcast.".
     */
    private static final String MANAGER = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.";
    /**
     * Prefix for every extra the manager reads or sends, such as FILENAME and PLAYLIST.
     */
    private static final String EXTRA = "com.mivorio.dev245803.app275428.PlaylistManager.extra.";
    private static final String PLAYLIST_FILE = "Radio34015_playlist.json";
    /** The track-info views, each with its heading and line, in the order of the fields. */
    private static final int[][] INFO_VIEWS = {
        { R.id.artist_heading, R.id.artist_line, R.id.artist_text },
        { R.id.album_heading, R.id.album_line, R.id.album_text },
        { R.id.year_heading, R.id.year_line, R.id.year_text },
        { R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text },
        { R.id.description_heading, R.id.description_line, R.id.description_text } };

    AudioService audioService;
    boolean serviceBound;
    Playlist playlist;
    AudioCacheService audioCacheService;
    boolean audioCacheAvailable;
    SeekBar seekBar;
    TextView currentTimeView;
    Runnable positionUpdater = new ProgressUpdateRunnable(this);
    /** Whether the blinking time is shown at the next blink. */
    boolean blinkVisible;
    /**
     * Saved and restored with the instance state, together with the scroll offset and the six
     * track fields below.
     */
    boolean showingTrackInfo;
    TrackInfoTask trackInfoTask;
    /**
     * Scroll offset of the info dialog, read from its scroll view in onSaveInstanceState while the
     * dialog shows.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    private AudioItem trackInfoItem;
    private View trackInfoView;
    /**
     * Runnables are posted from onPrepareDialog so that they run after the dialog has been
     * prepared.
     */
    private final Handler handler = new Handler();
    private final BlinkTimer blinker = new BlinkTimer(new MetaBlinkRunnable(this));
    private final ServiceConnection audioConnection = new AudioServiceConnection(this);
    private final ServiceConnection cacheConnection = new CacheServiceConnection(this);
    private CacheRefreshTask cacheRefreshTask;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Loaded and expanded playlists both arrive in the PLAYLIST extra; setPlaylist ignores
            // a missing one.
            if (action.endsWith("PLAYLIST_LOADED") || action.endsWith("PLAYLIST_EXPANDED")) {
                setPlaylist((Playlist) intent.getParcelableExtra(EXTRA + "PLAYLIST"));
            } else if (action.endsWith("PLAYLIST_NOT_LOADED")) {
                // There is no usable saved playlist, so the manager is asked to build a new one.
                startManager("EXPAND");
            } else if (action.startsWith(AudioService.BROADCAST)) {
                updatePlaybackUi();
                // Only ERROR carries a message; it replaces the failing track's title.
                String message = intent.getStringExtra(AudioService.EXTRA + "ERROR_MESSAGE");
                if (message != null) {
                    ((TextView) findViewById(R.id.track_title)).setText(message);
                }
            }
            // Runs for every received broadcast, whichever branch it took.
            refreshCache();
        }
    };

    static String getTag() {
        return "Radio34015";
    }

    static String formatTime(int milliseconds) {
        return DurationFormatter.formatDuration(milliseconds);
    }

    static void setPositionText(Radio34015 activity, String text) {
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setText(text);
        }
    }

    /** The time blinks while the service is paused on this playlist. */
    static void onPlaybackPaused(Radio34015 activity) {
        activity.blinker.start();
    }

    static void releaseCacheService(Radio34015 activity) {
        activity.audioCacheService = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        controls.setLayoutResource(R.layout.radio_controls);
        controls.inflate();
        for (int id : new int[] { R.id.play, R.id.pause, R.id.stop }) {
            // Play, pause and stop all go to onClick, which tells them apart by their id.
            findViewById(id).setOnClickListener(this);
        }
        // This section plays, pauses and stops; the shared controls' other buttons are not its.
        for (int id : new int[] { R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box }) {
            findViewById(id).setVisibility(View.GONE);
        }
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        // The adapter starts with no playlist; setPlaylist gives it one when the manager replies.
        setListAdapter(new PlaylistAdapter(this, null, R.layout.audio_list_row_radio34017));
        registerForContextMenu(getListView());
        ActionBarHelper.setTitle(getSupportActionBar(), ActionBarHelper.getTitleIndex(this));
        // After recreation the track fields come back in the order onSaveInstanceState wrote them:
        // title, artist, album, year, shoutcast, description.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY");
            String[] fields = savedInstanceState.getStringArray("TrackInfo");
            trackTitle = fields[0];
            trackArtist = fields[1];
            trackAlbum = fields[2];
            trackYear = fields[3];
            trackShoutcast = fields[4];
            trackDescription = fields[5];
        }
        // The reply comes as a broadcast to receiver, which onStart registers.
        startManager("LOAD");
    }

    /** Sends the playlist manager LOAD (a saved playlist up to a day old), EXPAND or SAVE. */
    private void startManager(String action) {
        // An explicit intent to the manager class whose action names the request, for example
        // MANAGER followed by "action.LOAD".
        Intent intent = new Intent(MANAGER + "action." + action, null, this, Radio34015_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILE);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
        // EXPAND gets a fresh playlist made by PlaylistBuilder; LOAD and SAVE get the current
        // playlist, which is null until one arrives.
        intent.putExtra(EXTRA + "PLAYLIST", "EXPAND".equals(action)
                ? new PlaylistBuilder("Radio34015/radio_playlist_34015", getClass().getName()).build() : playlist);
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio34015_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio34015_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio34015_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio34015_track_types);
        // After expanding, the manager also saves the new playlist.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    private void setPlaylist(Playlist newPlaylist) {
        if (newPlaylist == null) {
            return;
        }
        playlist = newPlaylist;
        // When the service already holds a matching playlist, its instance is kept, so the list
        // and the service share one object and its current track.
        if (audioService != null && newPlaylist.matches(audioService.getPlaylist())) {
            playlist = audioService.getPlaylist();
        }
        ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
        updatePlaybackUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED" }) {
            filter.addAction(MANAGER + "broadcast." + action);
        }
        for (String action : new String[] { "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR" }) {
            filter.addAction(AudioService.BROADCAST + action);
        }
        filter.addAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(receiver, filter);
        bindService(new Intent(this, AudioService.class), audioConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves on leaving unless a save is already under way; before any playlist has arrived
        // there is nothing to write.
        if (playlist != null && !Radio34015_PlaylistManager.isSaving(this)) {
            startManager("SAVE");
        }
        unregisterReceiver(receiver);
        unbindService(audioConnection);
        unbindService(cacheConnection);
        // The flags are reset here because unbinding does not call onServiceDisconnected.
        serviceBound = false;
        audioCacheAvailable = false;
        blinker.stop();
        if (cacheRefreshTask != null) {
            // A running cache pass is cancelled, and refreshCache starts a new one after the next
            // broadcast.
            cacheRefreshTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
        }
        super.onDestroy();
    }

    final boolean isPlaylistPlaying() {
        // True only with a bound service and a playlist, when the service's playlist comes from
        // the same source as this one.
        return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
    }

    /** True with a bound cache service and an existing cache file for the URI. */
    boolean isCached(String uri) {
        return audioCacheService != null && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /** Brings the controls, title, time and list in line with the service. */
    void updatePlaybackUi() {
        // Pause shows only while this playlist is playing; play shows when another playlist plays,
        // when this one is paused and when nothing plays.
        boolean playing = isPlaylistPlaying() && audioService.isPlaying();
        findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
        findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
        // The blink is stopped and the time made visible first, then onPlaybackPaused starts the
        // blink again if the service is paused on this playlist, so a blink never outlasts a
        // change of state.
        blinker.stop();
        currentTimeView.setVisibility(View.VISIBLE);
        if (isPlaylistPlaying()) {
            ((TextView) findViewById(R.id.track_title)).setText(audioService.getNowPlayingText());
            positionUpdater.run();
            if (audioService.isPaused()) {
                onPlaybackPaused(this);
            }
        }
        ((PlaylistAdapter) getListAdapter()).notifyDataSetChanged();
    }

    /** Starts a pass of CacheRefreshTask over the playlist, once the cache is bound. */
    private void refreshCache() {
        ((PlaylistAdapter) getListAdapter()).cache = audioCacheService;
        // The adapter gets the cache on every call, null while unbound. A pass runs only when both
        // the cache and the playlist are present, and it replaces any pass still running.
        if (audioCacheService != null && playlist != null) {
            if (cacheRefreshTask != null) {
                cacheRefreshTask.cancel(true);
            }
            cacheRefreshTask = new CacheRefreshTask();
            cacheRefreshTask.radio = this;
            cacheRefreshTask.execute();
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        if (audioService != null && playlist != null) {
            // The service is given this playlist and applies it before the play intent, whose
            // TRACK_INDEX is the tapped row.
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            startService(new Intent(audioService.getPlayAction(), null, this, AudioService.class)
                    .putExtra(AudioService.EXTRA + "TRACK_INDEX", position));
        }
    }

    @Override
    public void onClick(View view) {
        if (audioService == null) {
            return;
        }
        // Any view other than play or pause maps to stop, and only play also hands the service
        // this playlist.
        String action = view.getId() == R.id.play ? audioService.getPlayAction()
                : view.getId() == R.id.pause ? audioService.getPauseAction() : audioService.getStopAction();
        if (view.getId() == R.id.play) {
            audioService.setPlaylist(playlist);
        }
        startService(new Intent(action, null, this, AudioService.class));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu item's id carries the row position, which onContextItemSelected uses to find
        // the track again.
        AudioItem item = playlist == null ? null : playlist.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(0, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        trackInfoItem = playlist == null ? null : playlist.getItem(item.getItemId());
        // Dialog 3 is the progress dialog; onPrepareDialog starts the fetch whose results fill the
        // info dialog.
        showDialog(3);
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 2 is the info dialog; every other id, in practice 3, gets the cancelable progress
        // dialog.
        if (id == 2) {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            applyTrackInfo();
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(R.string.ok, new DialogOkListener(this)).setOnCancelListener(new DialogCancelListener(this))
                    .create();
        }
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new DownloadCancelListener(this));
        return progress;
    }

    /** Dialog 3 starts the fetch for the item: a stream's stats, or an asset's or remote file's tags. */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 2) {
            applyTrackInfo();
            return;
        }
        AudioItem item = trackInfoItem;
        // With no item the error runnable is posted rather than run at once, so it runs after the
        // dialog's preparation.
        if (item == null) {
            handler.post(new TrackInfoErrorRunnable(this));
        } else if (item.getLocation().isStream()) {
            StreamStatsTask task = new StreamStatsTask(new StatsDialogCallback(this, item));
            trackInfoTask = task;
            task.execute(item.getUri());
        } else if (item.isAsset()) {
            try {
                AssetTrackTask task = new AssetTrackTask(new TrackInfoCallback(this, item));
                trackInfoTask = task;
                task.execute(getAssets().openFd(playlist.getFolder() + "/" + item.getUri()));
            } catch (IOException e) {
                // An asset that cannot be opened skips the fetch, and TrackInfoRunnable is posted
                // for the item instead.
                trackInfoTask = null;
                handler.post(new TrackInfoRunnable(this, item));
            }
        } else {
            RemoteTrackTask task = new RemoteTrackTask(new TrackInfoCallback(this, item));
            trackInfoTask = task;
            task.execute(item.getUri());
        }
    }

    /** The track-info request has ended. */
    void finishStatsRequest() {
        trackInfoTask = null;
    }

    /** Shows the fetched fields in the track-info dialog; an empty field hides with its heading. */
    void applyTrackInfo() {
        if (trackInfoView == null) {
            return;
        }
        ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                trackTitle != null && trackTitle.length() > 0 ? trackTitle : getString(R.string.no_title));
        String[] values = { trackArtist, trackAlbum, trackYear, trackShoutcast, trackDescription };
        for (int i = 0; i < values.length; i++) {
            // A null or empty value hides its heading, line and text together, so an empty year
            // removes all three year views.
            int visibility = values[i] != null && values[i].length() > 0 ? View.VISIBLE : View.GONE;
            for (int viewId : INFO_VIEWS[i]) {
                trackInfoView.findViewById(viewId).setVisibility(visibility);
            }
            ((TextView) trackInfoView.findViewById(INFO_VIEWS[i][2])).setText(values[i]);
        }
        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
        // The scroll is posted so that it runs after the dialog has laid out the new text.
        scroll.post(new ScrollToPositionRunnable(this, scroll));
    }

    /** No request is pending any more: the next long-press asks again. */
    void updateTrackInfoButton() {
        trackInfoItem = null;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The offset is read only while the dialog shows; otherwise the last stored value is saved
        // again.
        if (showingTrackInfo && trackInfoView != null) {
            trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        state.putInt("TrackInfoScrollY", trackInfoScrollY);
        // The order must match what onCreate reads back.
        state.putStringArray("TrackInfo", new String[] { trackTitle, trackArtist, trackAlbum, trackYear, trackShoutcast, trackDescription });
    }
}
