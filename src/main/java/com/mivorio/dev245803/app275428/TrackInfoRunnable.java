/*
 * Shows the item's title and description with empty artist, album, year and stats fields, the same
 * end state TrackInfoCallback reaches with a null result. Here the button update runs before the
 * fields are applied.
 */
package com.mivorio.dev245803.app275428;

final class TrackInfoRunnable
	implements Runnable
{

	TrackInfoRunnable(Radio34015 radio34015, AudioItem audioitem)
	{
		radio = radio34015;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.finishStatsRequest();
		radio.updateTrackInfoButton();
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.applyTrackInfo();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	final Radio34015 radio;
	final AudioItem item;
}
