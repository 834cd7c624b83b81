/*
 * Holds three lookup tables, each sized by its enum's constant count, that turn a constant's
 * ordinal into a case number starting at 1.
 */
package com.mivorio.dev245803.app275428;

// Ordinal-to-case tables for switches over PlaylistStatus, PlaybackState and RepeatMode.
final class EnumSwitchMaps
{
	/**
	 * Entries for constants not assigned below stay 0, so such constants fall to a switch's
	 * default case.
	 */
	static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
	static final int[] PLAYBACK_STATE;
	static final int[] REPEAT_MODE;

	static
	{
		// Each assignment is guarded on its own, so a constant absent at run time throws
		// NoSuchFieldError and is skipped while the rest still fill in; Paused, for example, still
		// maps to 4.
		try
		{
			PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) { }
		PLAYBACK_STATE = new int[PlaybackState.values().length];
		try
		{
			PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError e) { }
		REPEAT_MODE = new int[RepeatMode.values().length];
		try
		{
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) { }
	}
}
