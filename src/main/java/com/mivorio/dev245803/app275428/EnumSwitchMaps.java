package com.mivorio.dev245803.app275428;

// Ordinal-to-case tables for switches over DataFileStatus, PlaybackState and RepeatMode.
final class EnumSwitchMaps
{
	/**
	 * One table per enum, indexed by ordinal and sized from values(), so every constant has a
	 * slot. Slots left at 0 match no case and fall to the default branch.
	 */
	static final int[] $SwitchMap$com$mivorio$dev245803$app275428$DataFileStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev245803$app275428$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev245803$app275428$RepeatMode;

	static
	{
		// Each store is guarded separately so that an enum constant missing at run time skips only
		// its own entry and does not fail class initialisation.
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$DataFileStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$DataFileStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$DataFileStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) { }
		// Case numbers start at 1 because 0 is reserved for unmapped constants.
		$SwitchMap$com$mivorio$dev245803$app275428$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError e) { }
		$SwitchMap$com$mivorio$dev245803$app275428$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev245803$app275428$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) { }
	}
}
