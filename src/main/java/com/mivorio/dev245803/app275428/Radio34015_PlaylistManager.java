/*
 * Runs playlist jobs on the IntentService worker thread and reports each outcome as a broadcast:
 * it loads a saved playlist file if it is fresh enough, builds ("expands") a playlist from four
 * string-array resources, and saves a playlist to a file. An expand can chain into a save of its
 * result. Cancel intents are handled in onStartCommand on the calling thread, which flags the
 * service and cancels the current PlaylistSerializer or PlaylistBuilder while the worker is still
 * busy. Every step records a PlaylistStatus through setStatus, both in memory and in shared
 * preferences, so the static readStatus and is* helpers can query progress without binding to the
 * service.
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

public class Radio34015_PlaylistManager extends IntentService
{
	private static final String TAG = "PlaylistManager";

	/**
	 * Shared-preferences file that holds the last status under PREF_STATUS; setStatus writes it
	 * and readStatus reads it.
	 */
	private static final String PLAYLISTMANAGER_PREFS = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * ACTION_CANCEL is acted on in onStartCommand; the other three actions are processed one at a
	 * time in onHandleIntent.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.action.CANCEL";

	/**
	 * Every result broadcast carries CATEGORY_DEFAULT; the ERROR and NOT_LOADED broadcasts also
	 * carry the status name in EXTRA_STATUS.
	 */
	private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_BROADCAST_ERROR = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.mivorio.dev245803.app275428.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev245803.app275428.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev245803.app275428.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST = "com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev245803.app275428.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev245803.app275428.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev245803.app275428.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev245803.app275428.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev245803.app275428.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev245803.app275428.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// One day.
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Volatile because the worker thread replaces these objects while onStartCommand and onDestroy
	 * read them to cancel the current job. A new serializer is made for each load and save, and a
	 * new builder for each expand.
	 */
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder playlistBuilder;
	/**
	 * Set by a cancel command and never reset in this class, so later load and expand commands
	 * handled by the same instance report cancellation.
	 */
	private volatile boolean cancelled;	
	
	/**
	 * In-memory copy of the last status; broadcastError and the NOT_LOADED broadcast send its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio34015_PlaylistManager()
	{
		super("Radio34015_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onDestroy()
	{
		// While a save is in progress the serializer is not marked cancelled, so the file write is
		// left alone; serializer work in any other state, and any pending or running build, is
		// cancelled.
		if ( status != PlaylistStatus.SAVING && this.serializer != null && ( this.serializer.isPending() || this.serializer.isRunning() ) )
		{
			this.serializer.state = OperationState.CANCELLED;
		}
		if ( this.playlistBuilder != null && ( this.playlistBuilder.isPending() || this.playlistBuilder.isRunning() ) )
		{
			this.playlistBuilder.cancel();
		}
		
		super.onDestroy();
	}
	
	/*
	 * Handles command Intents for loading, expanding and saving playlists.
	 * Cancellation is handled in onStartCommand().
	 */	
	@SuppressWarnings("synthetic-access")
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if ( intent != null )
		{
			final String action = intent.getAction();
			
			if ( ACTION_LOAD.equals( action ) )
			{
				/*
				 * Load action.
				 */	
				setStatus( PlaylistStatus.LOADING );
				
				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				final long maxAgeMillis;
				{
					// With no extra the limit is one day; a value of zero or less turns the age
					// check in loadSavedPlaylist off.
					long lMaxAgeMillis = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS );
					// Zero or negative -> Playlist deemed always fresh.
					maxAgeMillis = lMaxAgeMillis;
				}
				
				// An empty name still goes into the error broadcast as "", but a null name is left
				// out by broadcastError.
				if ( filename == null || "".equals( filename ) )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
				else
				{
					Playlist savedPlaylist = loadSavedPlaylist( filename, maxAgeMillis );
					
					// A cancel during the load overrides whatever status loadSavedPlaylist set.
					// The builder check also sees a builder left from an earlier expand that was
					// cancelled.
					if ( this.cancelled ||
						 ( this.serializer != null && this.serializer.isCancelled() ) ||
						 ( this.playlistBuilder != null && this.playlistBuilder.isCancelled() ) )
					{
						// Canceled.
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
					else
					{
						// Status stays FRESH here; the playlist and filename travel in the LOADED
						// broadcast.
						if ( savedPlaylist != null )
						{
							if ( savedPlaylist != null )
							{
								final Intent exportedIntent = new Intent();
								exportedIntent.setAction( ACTION_BROADCAST_PLAYLIST_LOADED );
								exportedIntent.addCategory( Intent.CATEGORY_DEFAULT );
								exportedIntent.putExtra( EXTRA_PLAYLIST, savedPlaylist );
								exportedIntent.putExtra( EXTRA_FILENAME, filename );
								sendBroadcast( exportedIntent );
							}
						}
						else
						{
							// Status here is STALE, NOT_FOUND or ERROR_LOADING, or FRESH when the
							// serializer gave back no playlist.
							final Intent exportedIntent = new Intent();
							exportedIntent.setAction( ACTION_BROADCAST_PLAYLIST_NOT_LOADED );
							exportedIntent.addCategory( Intent.CATEGORY_DEFAULT );
							exportedIntent.putExtra( EXTRA_STATUS, this.status.name() );
							exportedIntent.putExtra( EXTRA_FILENAME, filename );
							sendBroadcast( exportedIntent );
						}
					}
				}
			}
			else if ( ACTION_EXPAND.equals( action ) )
			{
				/*
				 * Expand action.
				 */	
				setStatus( PlaylistStatus.EXPANDING );
				
				final Playlist playlist = intent.getParcelableExtra( EXTRA_PLAYLIST );
				if ( playlist != null )
				{
					final String playlistId = playlist.getId();
					// A missing id extra defaults to 0, which getStringArray rejects with
					// Resources.NotFoundException, so senders must supply all four ids.
					final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					final boolean saveAfterExpanding;
					{
						String filename = intent.getStringExtra( EXTRA_FILENAME );
						// A null filename passes this test, so the chained save still runs and
						// then fails in savePlaylist with ERROR_SAVING.
						saveAfterExpanding = !"".equals( filename ) && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
					}
					
					final String filename = intent.getStringExtra( EXTRA_FILENAME );
					final Playlist expandedPlaylist;
					// A cancel that arrived before this expand started skips the build entirely.
					if ( this.cancelled )
					{
						expandedPlaylist = null;
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlist.getId() );
					}
					else
					{
						if ( playlist != null )
						{
							/*
							 * Expand the playlist using the string-array resources of files, titles, descriptions, and track types...
							 */
							final Resources res = getResources();
							if ( res != null )
							{
								// Stored in the field before building so a cancel in
								// onStartCommand can reach it mid-build.
								this.playlistBuilder = new PlaylistBuilder( playlist.getId(), playlist.getActivityClassName() );
								if ( this.playlistBuilder != null )
								{							
									final String[] files = res.getStringArray( filesResId );
									final String[] titles = res.getStringArray( titlesResId );
									final String[] descriptions = res.getStringArray( descriptionsResId );
									final String[] trackTypes = res.getStringArray( trackTypesResId );							
									// Title, description, repeat mode and shuffle come from the
									// incoming playlist; the tracks come from the four resource
									// arrays, in the order files, titles, descriptions, track
									// types.
									expandedPlaylist = this.playlistBuilder.setTitle( playlist.getTitle() ).setDescription( playlist.getDescription() ).
																						    setRepeatMode( playlist.getRepeatMode() ).
																						    setShuffled( playlist.isShuffled() ).
																						    addTracks( files, titles, descriptions, trackTypes ).
																						    build();
								}
								else
								{
									expandedPlaylist = null;
								}
							}
							else
							{
								expandedPlaylist = null;
							}
						}
						else
						{
							expandedPlaylist = null;
						}
					}
					
					// A cancel that came before the build was reported above. A cancel during the
					// build is reported here even if build() returned a playlist, so a partial result
					// is never broadcast as expanded.
					if ( this.status == PlaylistStatus.CANCELLED_EXPANDING )
					{
					}
					else if ( this.playlistBuilder != null && this.playlistBuilder.isCancelled() )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					}
					else if ( expandedPlaylist != null )
					{
						// The EXPANDED broadcast goes out first; a chained save then moves the
						// status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus( PlaylistStatus.EXPANDED );
						if ( expandedPlaylist != null )
						{
							final Intent exportedIntent = new Intent();
							exportedIntent.setAction( ACTION_BROADCAST_PLAYLIST_EXPANDED );
							exportedIntent.addCategory( Intent.CATEGORY_DEFAULT );
							exportedIntent.putExtra( EXTRA_PLAYLIST, expandedPlaylist );
							exportedIntent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.getId() );
							sendBroadcast( exportedIntent );
						}
						
						if ( saveAfterExpanding )
						{
							savePlaylist( expandedPlaylist, filename );
						}
					}
					else
					{
						// Reached when the build returned null.
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
				}
				else
				{
					// With no playlist extra there is no id, so the error broadcast carries only
					// the status.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if ( ACTION_SAVE.equals( action ) )
			{
				/*
				 * Save action.
				 */	
				setStatus( PlaylistStatus.SAVING );

				// savePlaylist sets SAVING again and turns a missing playlist or filename into
				// ERROR_SAVING with an error broadcast.
				savePlaylist( intent.getParcelableExtra( EXTRA_PLAYLIST ), intent.getStringExtra( EXTRA_FILENAME ) );
			}
			else if ( ACTION_CANCEL.equals( action ) )
			{
				/*
				 * Cancel action; the cancellation itself is done in onStartCommand().
				 */	
			}
		}
	}

	@Override
	public int onStartCommand( final Intent intent, final int flags, final int startId )
	{
		if ( intent != null )
		{
			final String action = intent.getAction();
			
			if ( ACTION_CANCEL.equals( action ) )
			{
				// This runs on the calling thread before the intent is queued, so it reaches a job
				// the worker is already running; the queued cancel intent then does nothing in
				// onHandleIntent.
				this.cancelled = true;
				if ( this.serializer != null ) this.serializer.state = OperationState.CANCELLED;
				if ( this.playlistBuilder != null ) this.playlistBuilder.cancel();
				stopSelf();
			}
		}

		// The superclass queues every intent, cancel included, for onHandleIntent.
		return super.onStartCommand( intent, flags, startId );
	}
	
	private Playlist loadSavedPlaylist( final String filename, final long maxAgeMillis )
	{
		Playlist savedPlaylist = null;
		
		// Published in the field before load() so a concurrent cancel can mark this instance.
		this.serializer = new PlaylistSerializer();
		if ( this.serializer != null )
		{
			try
			{
				// Taken before the load, so the age is measured from when loading began.
				final long currentTime = System.currentTimeMillis();
				this.serializer.load( this, filename );
				// If the header read is cancelled, no status is set here and null is returned; the
				// caller reports the cancel. A file that is not a playlist sets ERROR_LOADING.
				if ( !this.serializer.isCancelled() && !this.serializer.isFailed() )
				{
					// Example: timestamp 1,000 and current time 86,401,001 give age 86,400,001,
					// just over the one-day default, so STALE. A timestamp later than now gives a
					// negative age and is also treated as STALE.
					final long ageMillis = ( currentTime - this.serializer.timestamp );
					if ( maxAgeMillis > 0 &&
						 ( ageMillis < 0 || ageMillis > maxAgeMillis ) )
					{
						setStatus( PlaylistStatus.STALE );
					}
					else
					{
						savedPlaylist = this.serializer.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				}
				else if ( this.serializer.isFailed() )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			}
			catch ( final FileNotFoundException e )
			{
				// A missing file is reported as NOT_FOUND rather than as a load error.
				Log.w( TAG, "File not found, VAVAVOOM: " + filename );
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch ( final IOException e )
			{
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		
		return savedPlaylist;		
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
	 * if the stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus( final ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = context.getSharedPreferences( PLAYLISTMANAGER_PREFS, Context.MODE_PRIVATE );
		if ( prefs != null )
		{
			if ( prefs.contains( PREF_STATUS ) )
			{
				status = PlaylistStatus.valueOf( prefs.getString( PREF_STATUS, PlaylistStatus.UNKNOWN.name() ) );
			}
		}
		return status;
	}
	
	private void savePlaylist( final Playlist playlist, final String filename )
	{
		// A null playlist or a null or empty filename skips the save and falls through to the
		// ERROR_SAVING path below.
		if ( playlist != null && filename != null && !"".equals( filename ) )
		{
			setStatus( PlaylistStatus.SAVING );
			this.serializer = new PlaylistSerializer( playlist );
			if ( this.serializer == null ) return;
			try
			{
				// SAVED and its broadcast follow only if save() returns without an IOException;
				// the early return keeps the error path from running.
				this.serializer.save( this, filename );
				setStatus( PlaylistStatus.SAVED );
				final Intent exportedIntent = new Intent();
				exportedIntent.setAction( ACTION_BROADCAST_PLAYLIST_SAVED );
				exportedIntent.addCategory( Intent.CATEGORY_DEFAULT );
				exportedIntent.putExtra( EXTRA_FILENAME, filename );
				sendBroadcast( exportedIntent );				
				return;
			}
			catch ( final IOException e )
			{
				e.printStackTrace();			
			}
		}
		// Reached for invalid arguments or an IOException during save.
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	/*
	 * Stores the status in memory and in the shared preferences.
	 */
	private void setStatus( final PlaylistStatus status )
	{
		this.status = status;
		
		final SharedPreferences prefs = getSharedPreferences( PLAYLISTMANAGER_PREFS, Context.MODE_PRIVATE );
		if ( prefs != null )
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString( PREF_STATUS, status.name() );
				// commit() writes synchronously, so a readStatus call made right after this
				// returns sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError( final String filename, final String playlistId )
	{
		// Carries the current status; the filename and playlist id are added only when they are
		// non-null.
		final Intent exportedIntent = new Intent();
		exportedIntent.setAction( ACTION_BROADCAST_ERROR );
		exportedIntent.addCategory( Intent.CATEGORY_DEFAULT );
		exportedIntent.putExtra( EXTRA_STATUS, this.status.name() );
		if ( filename != null ) exportedIntent.putExtra( EXTRA_FILENAME, filename );
		if ( playlistId != null ) exportedIntent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		sendBroadcast( exportedIntent );
	}
	
	@SuppressWarnings("static-method")
	static boolean isExpanding( final ContextWrapper context )
	{
		// Reads the persisted status, so if the process ends mid-job these helpers keep reporting
		// the last status written.
		return readStatus( context ) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading( final ContextWrapper context )
	{
		final PlaylistStatus status = readStatus( context );
		// An expand also counts as loading.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving( final ContextWrapper context )
	{
		final PlaylistStatus status = readStatus( context );
		// An expand also counts as saving, whether or not it will chain into a save.
		return status == PlaylistStatus.SAVING ||status == PlaylistStatus.EXPANDING;
	}

}
