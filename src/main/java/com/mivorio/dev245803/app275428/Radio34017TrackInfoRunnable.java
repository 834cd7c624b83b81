/*
 * Fallback track info path that needs no lookup. It clears the pending task and item and fills the
 * fields from the AudioItem alone. It then swaps dialog 3 for dialog 2, the same result as
 * Radio34017TrackInfoCallback given a null trackinfo.
 */
package com.mivorio.dev245803.app275428;

final class Radio34017TrackInfoRunnable
	implements Runnable
{

	/**
	 * Shows track info from the item's own title and description only, with all other fields left
	 * blank.
	 */
	Radio34017TrackInfoRunnable(Radio34017 radio34017, AudioItem audioitem)
	{
		radio = radio34017;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	final Radio34017 radio;
	final AudioItem item;
}
