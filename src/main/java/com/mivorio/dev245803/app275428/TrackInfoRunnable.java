package com.mivorio.dev245803.app275428;

final class TrackInfoRunnable
	implements Runnable
{

	/**
	 * Shows track info from the item's own title and description only, with all other fields
	 * blank.
	 */
	TrackInfoRunnable(Radio34015 radio34015, AudioItem audioitem)
	{
		radio = radio34015;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Radio34015.access$4200(radio);
		Radio34015.access$5000(radio);
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		Radio34015.access$4600(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	final Radio34015 radio;
	final AudioItem item;
}
