/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by intent action in onHandleIntent. Each step records a PlaylistStatus both in mStatus
 * and in a private SharedPreferences file, so the static isLoading, isExpanding and isSaving
 * helpers can read progress through any ContextWrapper. Outcomes go out as broadcasts carrying the
 * status name, filename, playlist or playlist ID. A CANCEL intent is caught in onStartCommand on
 * the main thread, which marks the current serializer and builder cancelled; onHandleIntent checks
 * those flags after each load or build.
 */
package com.mivorio.dev245803.app275428;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Responder for playlist load/expand/save operations.
 */
public class Radio34017_PlaylistManager extends IntentService
{
    /**
     * Preferences key under which setStatus writes the status enum name and readStatus reads it
     * back.
     */
    private final static String KEY_STATUS      = "STATUS";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the max age used for LOAD when the intent has no
     * MAX_AGE_MILLISECS extra.
     */
    private final static long MAX_AGE_ONE_DAY_IN_MILLIS       = 86400000L;

    /**
     * Written on the worker thread but cancelled from onStartCommand and onDestroy on the main
     * thread, hence volatile; each expand replaces it with a new builder.
     */
    private volatile PlaylistBuilder mPlaylistBuilder;
    /**
     * Replaced by a new serializer for each load or save, so a cancel always targets the operation
     * currently in progress.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;

    /**
     * Set by a CANCEL intent in onStartCommand and checked by the LOAD and EXPAND branches.
     */
    private volatile boolean mCancelled;
    /**
     * Last status set; broadcastNotLoaded and broadcastError copy its name into the STATUS extra.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;



    /**
     * Default constructor required by the Android framework.
     */
    public Radio34017_PlaylistManager() {
        // The name passed to the superclass names the worker thread that runs onHandleIntent.
        super("Radio34017_PlaylistManager");
    }



    /**
     * Returns the saved playlist only when it loaded and is fresh, otherwise null, leaving STALE,
     * NOT_FOUND or ERROR_LOADING in the status for the caller to broadcast.
     */
    private Playlist loadSavedPlaylist(final String filename, long maxAgeInMillis)
    {
        String dbgString = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeInMillis;

        Playlist playlist = null;

        this.mPlaylistSerializer = new PlaylistSerializer();

        if (this.mPlaylistSerializer != null) {
            try {
                final long currentTimeInMillis;
                final long elapsedTimeInMillis;

                // The time is taken before the load, so the age is measured from when the request
                // started.
                currentTimeInMillis = System.currentTimeMillis();

                this.mPlaylistSerializer.load(this, filename);
                // If the serializer ends cancelled, no status is set here and null is returned;
                // the caller reports the cancel. A file that is not a playlist sets ERROR_LOADING.
                if (!this.mPlaylistSerializer.isCancelled() && !this.mPlaylistSerializer.isFailed()) {
                    // Age of the saved copy, using the timestamp the serializer read from the
                    // file.
                    elapsedTimeInMillis = currentTimeInMillis - this.mPlaylistSerializer.timestamp;

                    // A max age of zero or less turns the age check off; a negative age (timestamp
                    // ahead of now) counts as stale. Example: max age 86,400,000 and a copy saved
                    // 90,000,000 ms ago gives STALE and a null return.
                    if ((maxAgeInMillis > 0L) && ((elapsedTimeInMillis < 0L) || (elapsedTimeInMillis > maxAgeInMillis))) {
                        // Stale playlist.

                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        // Fresh playlist.

                        playlist = this.mPlaylistSerializer.getPlaylist(this);

                        dbgString = "playlist ID = " + playlist.getId();

                        this.setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.mPlaylistSerializer.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException fnfe) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                // The LOAD branch passes NOT_FOUND on in its NOT_LOADED broadcast.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();

                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (playlist);
    }



    /**
     * Reads the same preferences file that setStatus writes, giving UNKNOWN when no status has
     * been stored yet; values are stored with name(), so valueOf maps them back to the same
     * constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager", Context.MODE_PRIVATE);

        if ((sharedPreferences != null) && sharedPreferences.contains(Radio34017_PlaylistManager.KEY_STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(Radio34017_PlaylistManager.KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return (playlistStatus);
    }



    /**
     * A null playlist or a null or empty filename skips the save and goes straight to ERROR_SAVING
     * plus an error broadcast; an IOException while writing ends the same way.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            this.setStatus(PlaylistStatus.SAVING);

            this.mPlaylistSerializer = new PlaylistSerializer(playlist);

            if (this.mPlaylistSerializer == null) {
                return;
            }
            try {
                this.mPlaylistSerializer.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
                // Returning here keeps a successful save from reaching the ERROR_SAVING report
                // below.
                return;
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }



    /**
     * commit() writes synchronously, so the stored status is already updated when the broadcast
     * that usually follows is sent and a receiver calling readStatus sees it.
     */
    private void setStatus(final PlaylistStatus playlistStatus)
    {
        this.mStatus = playlistStatus;

        SharedPreferences.Editor editor;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPreferences != null)
        {
            editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(Radio34017_PlaylistManager.KEY_STATUS, playlistStatus.name());
                editor.commit();
            }
        }
    }



    /**
     * Reports a finished save with only the filename; the SAVED status is in preferences, not in
     * the intent.
     */
    private void broadcastSaved(final String filename)
    {
        final Intent intent = new Intent();

        intent.setAction("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME", filename);

        this.sendBroadcast(intent);
    }



    /**
     * Sends nothing for a null playlist; otherwise carries the playlist and the filename it came
     * from.
     */
    private void broadcastLoaded(final Playlist playlist, final String filename)
    {
        if (playlist != null) {
            final Intent intent = new Intent();

            intent.setAction("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME", filename);

            this.sendBroadcast(intent);
        }
    }



    /**
     * Sent when a load ended without a playlist and without a cancel; the STATUS extra tells
     * receivers whether it was STALE, NOT_FOUND or ERROR_LOADING.
     */
    private void broadcastNotLoaded(final String filename)
    {
        final Intent intent = new Intent();

        intent.setAction("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.STATUS", this.mStatus.name());
        intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME", filename);

        this.sendBroadcast(intent);
    }



    /**
     * Sends nothing for a null playlist; the ID is also sent on its own so receivers can match it
     * to their request.
     */
    private void broadcastExpanded(final Playlist playlist)
    {
        if (playlist != null) {
            final Intent intent = new Intent();

            intent.setAction("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

            this.sendBroadcast(intent);
        }
    }



    /**
     * Filename and playlist ID are each optional: load and save errors pass a filename, expand
     * errors pass an ID or nothing, and STATUS tells the cases apart.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent intent = new Intent();

        intent.setAction("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.STATUS", this.mStatus.name());

        if (filename != null) {
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.sendBroadcast(intent);
    }



    static boolean isExpanding(final ContextWrapper contextWrapper)
    {
        final boolean expanding = (Radio34017_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING);

        return (expanding);
    }



    static boolean isLoading(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus playlistStatus = Radio34017_PlaylistManager.readStatus(contextWrapper);
        // EXPANDING counts as loading as well.
        final boolean loading = ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));

        return (loading);
    }



    static boolean isSaving(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus playlistStatus = Radio34017_PlaylistManager.readStatus(contextWrapper);
        // EXPANDING counts as saving too.
        final boolean saving = ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));

        return (saving);
    }



    @Override
    public void onCreate()
    {
        super.onCreate();
    }



    @Override
    public void onDestroy()
    {
        // A serializer that is pending or running is marked cancelled unless the status is SAVING,
        // so a save under way is not flagged cancelled when the service is destroyed.
        if ((this.mStatus != PlaylistStatus.SAVING) && (this.mPlaylistSerializer != null)
                && (this.mPlaylistSerializer.isPending() || this.mPlaylistSerializer.isRunning())) {
            this.mPlaylistSerializer.state = OperationState.CANCELLED;
        }

        if ((this.mPlaylistBuilder != null) && (this.mPlaylistBuilder.isPending() || this.mPlaylistBuilder.isRunning())) {
            this.mPlaylistBuilder.cancel();
        }

        super.onDestroy();
    }



    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is stored before the filename is checked, so isLoading is true for the
                // whole request.
                this.setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME");
                final long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.MAX_AGE_MILLISECS", MAX_AGE_ONE_DAY_IN_MILLIS);

                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = this.loadSavedPlaylist(filename, maxAgeInMillis);

                    // A cancel can come from the CANCEL flag, the serializer or a builder left
                    // over from an earlier expand; any of them turns the result into
                    // CANCELLED_LOADING.
                    if (this.mCancelled || ((this.mPlaylistSerializer != null) && this.mPlaylistSerializer.isCancelled()) || ((this.mPlaylistBuilder != null) && this.mPlaylistBuilder.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            this.broadcastLoaded(playlist, filename);
                        } else {
                            this.broadcastNotLoaded(filename);
                        }
                    }
                } else {
                    // A missing or empty filename never reaches the serializer.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is stored first, so isLoading and isSaving both report true while the
                // build runs.
                this.setStatus(PlaylistStatus.EXPANDING);

                final Playlist rawPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST");

                if (rawPlaylist != null) {
                    final String playlistId = rawPlaylist.getId();
                    // A resource ID extra that is absent defaults to 0.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME");
                    // Only an empty filename counts as a dummy; a null filename leaves
                    // saveAfterExpanding possibly true, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean dummyFilename = "".equals(filename);
                    final boolean saveAfterExpanding = !dummyFilename && intent.getBooleanExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;

                    // A cancel already flagged skips the build and is reported at once with the
                    // raw playlist's ID.
                    if (this.mCancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, rawPlaylist.getId());
                    } else if (rawPlaylist != null) {
                        final Resources resources = this.getResources();

                        if (resources != null) {
                            // The new builder is stored in the field before building, so a CANCEL
                            // arriving mid-build reaches it.
                            this.mPlaylistBuilder = new PlaylistBuilder(rawPlaylist.getId(), rawPlaylist.getActivityClassName());

                            if (this.mPlaylistBuilder != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Copies title, description, artwork and options from the raw
                                // playlist and adds tracks from four string arrays read from
                                // resources.
                                expandedPlaylist = this.mPlaylistBuilder.setTitle(rawPlaylist.getTitle()).setDescription(rawPlaylist.getDescription()).setArtwork(rawPlaylist.getArtwork())
                                        .setOptions(rawPlaylist.getOptions())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that came before the build was reported above. A cancel during
                    // the build is checked next, so a cancelled build is never broadcast as
                    // expanded.
                    if (this.mStatus == PlaylistStatus.CANCELLED_EXPANDING) {
                    } else if ((this.mPlaylistBuilder != null) && this.mPlaylistBuilder.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // The expanded playlist is broadcast before any save, so listeners receive
                        // it even if the save then fails.
                        this.broadcastExpanded(expandedPlaylist);

                        if (saveAfterExpanding) {
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                } else {
                    // An intent without a playlist extra yields an error broadcast with neither
                    // filename nor ID.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if ("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, but only when its inputs are valid.
                this.setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST");
                final String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME");

                this.savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing, onStartCommand() handles this.
            }
        }
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            // This runs on the main thread while onHandleIntent may be busy on the worker thread,
            // so the flags set here reach the operation in progress.
            if ("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.action.CANCEL".equals(action)) {
                this.mCancelled = true;

                if (this.mPlaylistSerializer != null) {
                    this.mPlaylistSerializer.state = OperationState.CANCELLED;
                }

                if (this.mPlaylistBuilder != null) {
                    this.mPlaylistBuilder.cancel();
                }

                // After marking the current work cancelled, the service asks to stop; the intent
                // is still handed to the superclass below.
                super.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
