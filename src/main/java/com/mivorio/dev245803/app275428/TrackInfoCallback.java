/*
 * Handles a loaded track-info result by removing dialog 3 and copying the item's title and
 * description, plus artist, album and year, into radio's track fields. It then applies them and
 * shows dialog 2.
 */
package com.mivorio.dev245803.app275428;

final class TrackInfoCallback
	implements TrackInfoListener
{

	TrackInfoCallback(Radio34015 radio34015, AudioItem audioitem)
	{
		radio = radio34015;
		item = audioitem;
	}

	@Override
	public final void onInfoLoaded(TrackInfo trackinfo)
	{
		radio.removeDialog(3);
		radio.finishStatsRequest();
		radio.trackTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings rather than null.
		if(trackinfo != null)
		{
			radio.trackArtist = trackinfo.getArtist();
			radio.trackAlbum = trackinfo.getAlbum();
			radio.trackYear = trackinfo.getYear();
		} else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.applyTrackInfo();
		radio.showingTrackInfo = true;
		radio.updateTrackInfoButton();
		radio.showDialog(2);
	}

	final Radio34015 radio;
	final AudioItem item;
}
