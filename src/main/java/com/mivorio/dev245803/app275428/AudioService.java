/*
 * Owns one AudioPlayer at a time and plays the bound activity's Playlist through it.
 * onStartCommand dispatches the start intents to the handle methods. playCurrent is the only place
 * a track is loaded, and after it the MediaPlayer callbacks drive the state: onPrepared starts
 * playback, onCompletion advances, and onError stops. Every state change goes through
 * setPlaybackState, which copies it into the playlist and broadcasts it, and focus is tracked in
 * focusState, which AudioFocusHelper also writes.
 */
package com.mivorio.dev245803.app275428;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a playlist handed to it by a bound activity, driven by start intents (play, pause, stop,
 * next, previous, with the extras TRACK_INDEX and PLAYER_TYPE), and reports what it does as
 * broadcasts: STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED, ERROR.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * ACTION names the start intents, BROADCAST names the outgoing ones, and EXTRA prefixes their
     * keys; EXTRA is the same prefix AudioCacheSaver uses.
     */
    static final String ACTION = "com.mivorio.dev245803.app275428.audio.action.";
    static final String BROADCAST = "com.mivorio.dev245803.app275428.broadcast.";
    static final String EXTRA = "com.mivorio.dev245803.app275428.extra.";

    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Replaced on each playCurrent and set to null by handleStop, so it is null whenever nothing
     * is loaded.
     */
    AudioPlayer player;
    FocusState focusState = FocusState.NoFocus;
    AudioFocusHelper audioFocusHelper;

    private Playlist playlist;
    /** The track loaded into the player. */
    private AudioItem currentItem;
    private boolean autoPlay;
    private String clientTag;
    private String nowPlayingText = "";
    /**
     * Milliseconds to seek to when the next prepared player starts; resumeStream sets it and
     * configAndStartPlayer clears it.
     */
    private int pendingSeek;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here and not in a field initializer, because the service can reach system
        // services only once its context is attached, which is before onCreate.
        audioFocusHelper = new AudioFocusHelper(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new WeakBinder(this);
    }

    @Override
    public void onDestroy() {
        // Releases the player and abandons focus, so neither outlives the service.
        handleStop();
        super.onDestroy();
    }

    /**
     * Sent as PLAYER_TYPE with every state change.
     */
    int getServiceType() {
        return 0;
    }

    int getNotificationId() {
        return 1;
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getSkipAction() {
        return ACTION + "NEXT";
    }

    /**
     * Next and skip share one action string.
     */
    public String getNextAction() {
        return getSkipAction();
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public String getRewindAction() {
        return ACTION + "REWIND";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, matches no action and is ignored.
        String action = intent == null ? null : intent.getAction();
        if (getPlayAction().equals(action)) {
            handlePlay(intent);
        } else if (getPauseAction().equals(action)) {
            handlePause(true);
        } else if (getStopAction().equals(action)) {
            handleStop();
        } else if (getSkipAction().equals(action)) {
            handleSkip();
        } else if (getPreviousAction().equals(action)) {
            // The previous track plays only when moveToPrevious returns true.
            if (playlist != null && playlist.moveToPrevious()) {
                playCurrent();
            }
        } else if (getRewindAction().equals(action)) {
            handleRewind();
        }
        // START_STICKY asks the system to recreate the service after it is killed, at which point
        // it receives a null intent.
        return START_STICKY;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist in line with the player: the track it plays stays selected and the
     * playback state is copied over. With auto-play set, a stopped service plays the selection.
     */
    public void applyPlaylist() {
        if (playlist == null) {
            return;
        }
        // When the loaded track is not in the playlist (-1), the playlist keeps its own selection.
        int index = playlist.indexOf(currentItem);
        if (index != -1) {
            playlist.selectTrack(index);
        }
        playlist.setPlaybackState(playbackState);
        // Only a stopped service auto-plays, so binding again while playing or paused does not
        // restart the track.
        if (autoPlay && playbackState == PlaybackState.Stopped && playlist.getCurrentItem() != null) {
            playCurrent();
        }
    }

    /**
     * syncPlaylist and reload both just reapply the playlist.
     */
    public void syncPlaylist() {
        applyPlaylist();
    }

    public void reload() {
        applyPlaylist();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaybackOrder getPlaybackOrder() {
        return playlist == null ? PlaybackOrder.SEQUENTIAL : playlist.getPlaybackOrder();
    }

    public void setClientTag(String tag) {
        clientTag = tag;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public PlaybackState getState() {
        return getPlaybackState();
    }

    public boolean isActive() {
        return playbackState != PlaybackState.Stopped;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        return isPlaying() && player != null && player.stream;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The playing position in milliseconds, or -1 with no track loaded. */
    public int getPosition() {
        // Also -1 while Preparing, because the player has no position before onPrepared.
        return player == null || playbackState == PlaybackState.Preparing ? -1 : player.getCurrentPosition();
    }

    /** The playing track's length in milliseconds, or -1 with no track loaded. */
    public int getDuration() {
        return player == null || playbackState == PlaybackState.Preparing ? -1 : player.getDuration();
    }

    /** Stops and leaves no track selected. */
    public void clearSelection() {
        handleStop();
        if (playlist != null) {
            playlist.selectTrack(-1);
        }
        currentItem = null;
    }

    /** Plays the TRACK_INDEX track, or resumes a paused one, or starts the selection. */
    void handlePlay(Intent intent) {
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
        // An index outside the playlist, including -1 when the extra is missing, counts as the
        // current track.
        boolean sameTrack = !playlist.isValidIndex(index) || playlist.isCurrentIndex(index);
        // With TRACK_INDEX 2 while track 2 is paused, playback resumes. With index 3, the service
        // switches tracks. With no index while stopped, it plays the current selection, or track 0
        // when the current index is below 0.
        if (sameTrack && playbackState == PlaybackState.Paused && currentItem != null) {
            // player is non-null here: only handlePause sets Paused, and it does so only with a
            // player present, while handleStop sets the player to null and moves the state to
            // Stopped.
            if (player.stream) {
                resumeStream(currentItem.getUri(), player.getCurrentPosition());
            } else {
                tryToGetAudioFocus();
                // The state is set to Playing before start; no prepare is needed, because a paused
                // player stays prepared.
                setPlaybackState(PlaybackState.Playing);
                configAndStartPlayer();
            }
        } else if (!sameTrack || playbackState == PlaybackState.Stopped) {
            playlist.selectTrack(playlist.isValidIndex(index) ? index : Math.max(playlist.getCurrentIndex(), 0));
            playCurrent();
        } else if (playbackState == PlaybackState.Playing) {
            // A player that has played to its end stays Playing for the soundboard: start it again.
            configAndStartPlayer();
        }
    }

    /** Pauses playback; a pause asked for by the user also gives up the audio focus. */
    void handlePause(boolean releaseFocus) {
        if (playbackState == PlaybackState.Playing && player != null) {
            // Only a Playing service with a player is paused; a pause during Preparing leaves the
            // player alone but can still release focus.
            player.pause();
            setPlaybackState(PlaybackState.Paused);
            onPlayerPaused();
        }
        if (releaseFocus && focusState == FocusState.Focused) {
            audioFocusHelper.abandonFocus();
            focusState = FocusState.NoFocus;
        }
    }

    void handleSkip() {
        onSkipRequested();
    }

    void handleStop() {
        if (player != null) {
            // The player is already null when onPlayerStopped runs, which is why that method
            // broadcasts a fixed 0 rather than reading a position.
            player.release();
            player = null;
        }
        if (playbackState != PlaybackState.Stopped) {
            setPlaybackState(PlaybackState.Stopped);
            onPlayerStopped();
        }
        // After Stopped this never pauses anything; it runs only to release audio focus.
        handlePause(true);
    }

    void handleRewind() {
        if (player != null && player.supports(PlayerAction.SEEK_TO)) {
            // Live streams cannot seek, so rewind does nothing for them.
            player.seekTo(0);
            broadcastPosition(0);
        }
    }

    /** Plays the stream named by the URL extra, as a playlist of its own. */
    void handleUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA + "URL");
        // The URL serves as both the track's uri and its title, with an empty description and the
        // stream type; the resulting playlist replaces the one set by setPlaylist.
        playlist = new PlaylistBuilder("url/" + url, "").addTracks(new String[] { url }, new String[] { url },
                new String[] { "" }, new String[] { "stream" }).build();
        playlist.selectTrack(0);
        playCurrent();
    }

    /** Loads the playlist's selected track into a new player and prepares it. */
    private void playCurrent() {
        AudioItem item = playlist == null ? null : playlist.getCurrentItem();
        if (item == null) {
            return;
        }
        // The old player is released before the new one takes its place, so it is not left
        // playing.
        if (player != null) {
            player.release();
        }
        currentItem = item;
        // A new player is made for each track, with the stream flag taken from the item's
        // location, so seek support follows the track.
        player = new AudioPlayer(item.getLocation().isStream());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // TRACK_CHANGED goes out before the data source is set, so it is sent even when loading
        // then fails.
        sendBroadcast(broadcast("TRACK_CHANGED"));
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                // Asset URIs are relative to the playlist's folder; with an empty folder, the URI
                // is itself the asset path.
                AssetFileDescriptor fd = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
                fd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            tryToGetAudioFocus();
            updateStatus(getTrackTitle());
            // Preparing is set before prepareAsync, so getPosition and getDuration return -1 until
            // onPrepared replaces it with Playing.
            setPlaybackState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException e) {
            // A failed open and an illegal player state both stop playback and broadcast ERROR.
            reportError();
        } catch (RuntimeException e) {
            reportError();
        }
    }

    private void reportError() {
        // Because handleStop runs first, receivers get STATE_CHANGED to Stopped before the ERROR
        // broadcast.
        String message = getString(R.string.error_playing, getTrackTitle());
        handleStop();
        sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlaybackState(PlaybackState.Playing);
        updateStatus(getTrackTitle());
        configAndStartPlayer();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onTrackCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        reportError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /** Starts the prepared player, at the position a resumed stream was left at. */
    void configAndStartPlayer() {
        // A positive pendingSeek is applied only when the player can seek; either way it is then
        // reset to 0, so it affects a single start.
        if (pendingSeek > 0 && player.supports(PlayerAction.SEEK_TO)) {
            player.seekTo(pendingSeek);
        }
        pendingSeek = 0;
        // start is called only on a player that is not already playing, such as one that is
        // freshly prepared, paused, or played to its end.
        if (!player.isPlaying()) {
            player.start();
        }
    }

    void tryToGetAudioFocus() {
        // Focus is requested only when not already held; a refused request leaves focusState
        // unchanged, and playback goes ahead anyway.
        if (focusState != FocusState.Focused && audioFocusHelper != null
                && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
        // The state travels as the enum's name, with getServiceType sent as PLAYER_TYPE.
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
                .putExtra(EXTRA + "PLAYER_TYPE", getServiceType()));
    }

    void updateStatus(String text) {
        nowPlayingText = text;
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", text));
    }

    /** The title of the loaded track, or its URI when it has none. */
    String getTrackTitle() {
        if (currentItem == null) {
            return "";
        }
        String title = currentItem.getTitle();
        // An item built by handleUrl has its URL as its title, so the URL is shown; an item with
        // an empty title shows its URI instead.
        return title != null && title.length() > 0 ? title : currentItem.getUri();
    }

    private Intent broadcast(String name) {
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT);
    }

    private void broadcastPosition(int position) {
        sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
    }

    /** A track ended: the next one in order plays, or playback stops at the end. */
    protected void onTrackCompleted() {
        // AUTOMATIC lets the playlist apply its repeat mode; when the playlist cannot move,
        // playback stops.
        if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
            playCurrent();
        } else {
            handleStop();
        }
    }

    protected void onPlayerPaused() {
        // player is non-null here, because handlePause calls this only after checking it.
        broadcastPosition(player.getCurrentPosition());
    }

    /** Next was asked for: the next track in order plays, if there is one. */
    protected void onSkipRequested() {
        // When moveToNext refuses, the current track carries on unchanged.
        if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
            playCurrent();
        }
    }

    protected void onPlayerStopped() {
        broadcastPosition(0);
    }

    /** Plays a stream that is in no playlist of the app's. */
    protected void startStream(String url) {
        handleUrl(new Intent().putExtra(EXTRA + "URL", url));
    }

    /** A paused stream cannot wait on the server: it is opened again and played from where it was. */
    protected void resumeStream(String url, long seek) {
        // The long is narrowed to int, the type MediaPlayer uses for positions.
        pendingSeek = (int) seek;
        playCurrent();
    }
}
