/*
 * Receives stream statistics for an audio item. It closes dialog 3, ends the pending request and
 * fills the activity's track fields from the item and the stats, then shows dialog 2 with the
 * track info.
 */
package com.mivorio.dev245803.app275428;

final class StatsDialogCallback
    implements StatsListener
{

    final Radio34015 activity;
    final AudioItem item;

    StatsDialogCallback(Radio34015 radio, AudioItem audioItem)
    {
        super();
        activity = radio;
        item = audioItem;
    }

    @Override
    public final void onStatsReceived(StreamInfo streamInfo)
    {
        activity.removeDialog(3);
        activity.finishStatsRequest();
        // Without stats, only the item title and description are shown, and the shoutcast text is
        // blank.
        if (streamInfo == null || streamInfo == StreamInfo.empty())
        {
            activity.trackTitle = item.getTitle();
            activity.trackShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // e.g. item "Jazz FM" with song "Blue" gives "Jazz FM", two line separators, then
            // "Blue"; an empty song title leaves just the item title.
            if (streamInfo.getSongTitle().length() > 0)
            {
                activity.trackTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else
            {
                activity.trackTitle = item.getTitle();
            }
            // Any nonzero status reads as online; the remaining lines list current and unique
            // listeners, then peak, max and bitrate, one per line.
            activity.trackShoutcast = (streamInfo.getStatus() != 0 ? "Status: online" : "Status: offline")
                    + separator + "Current Listeners: " + streamInfo.getCurrentListeners() + " (" + streamInfo.getUniqueListeners() + " unique)"
                    + separator + "Peak Listeners: " + streamInfo.getPeakListeners()
                    + separator + "Max Listeners: " + streamInfo.getMaxListeners()
                    + separator + "Bitrate: " + streamInfo.getBitrate();
        }
        // Artist, album and year are cleared on every call, because the stats carry none of them.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackDescription = item.getDescription();
        activity.applyTrackInfo();
        activity.showingTrackInfo = true;
        activity.updateTrackInfoButton();
        activity.showDialog(2);
    }
}
