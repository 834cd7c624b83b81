/*
 * Receives a track info lookup result for one AudioItem and copies it into Radio34017's trackInfo
 * fields. It then replaces the loading dialog 3 with the info dialog 2. Title and description
 * always come from the item, and the tag fields come from trackinfo.
 */
package com.mivorio.dev245803.app275428;

final class Radio34017TrackInfoCallback
	implements TrackInfoListener
{

	/**
	 * Shows the track info dialog for an item once its info has finished loading.
	 */
	Radio34017TrackInfoCallback(Radio34017 radio34017, AudioItem audioitem)
	{
		radio = radio34017;
		item = audioitem;
	}

	@Override
	public final void onInfoLoaded(TrackInfo trackinfo)
	{
		// Closes dialog 3 before dialog 2 is opened.
		radio.removeDialog(3);
		// Clearing trackInfoTask leaves Radio34017DownloadCancelListener nothing to cancel.
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// When trackinfo is null, artist, album and year are shown blank.
		if(trackinfo != null)
		{
			radio.trackInfoArtist = trackinfo.getArtist();
			radio.trackInfoAlbum = trackinfo.getAlbum();
			radio.trackInfoYear = trackinfo.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Always blank on this path.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		// Called last, after every trackInfo field has been set.
		radio.showDialog(2);
	}

	final Radio34017 radio;
	final AudioItem item;
}
