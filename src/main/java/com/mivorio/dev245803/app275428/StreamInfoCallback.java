/*
 * Receives stream stats for an item and fills radio's trackInfo fields with a title and a stats
 * summary. It then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev245803.app275428;

final class StreamInfoCallback
	implements StatsListener
{

	StreamInfoCallback(Radio34017 radio34017, AudioItem audioitem)
	{
		radio = radio34017;
		item = audioitem;
	}

	@Override
	public final void onStatsReceived(StreamInfo streaminfo)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// Null and the empty StreamInfo are treated alike, giving the title alone and an empty
		// stats text.
		if(streaminfo != null && streaminfo != StreamInfo.empty())
		{
			String s = System.getProperty("line.separator");
			if(streaminfo.getDescription().length() > 0)
				radio.trackInfoTitle = item.getTitle() + s + s + streaminfo.getDescription();
			else
				radio.trackInfoTitle = item.getTitle();
			// Status 0 reads offline and any other value online; for example, 12 current and 10
			// unique listeners give "Current Listeners: 12 (10 unique)" on the second line.
			radio.trackInfoShoutcast = (streaminfo.getStatus() == 0 ? "Status: offline" : "Status: online")
				+ s + "Current Listeners: " + streaminfo.getCurrentListeners() + " (" + streaminfo.getUniqueListeners() + " unique)"
				+ s + "Peak Listeners: " + streaminfo.getPeakListeners()
				+ s + "Max Listeners: " + streaminfo.getMaxListeners()
				+ s + "Bitrate: " + streaminfo.getBitrate();
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}

	final Radio34017 radio;
	final AudioItem item;
}
