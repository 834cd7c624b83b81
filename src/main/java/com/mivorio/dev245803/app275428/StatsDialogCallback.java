package com.mivorio.dev245803.app275428;

/**
 * Builds track info from stream stats for item, then replaces dialog 3 with dialog 2.
 */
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
        // When no stats arrive, or they equal StreamInfo.empty(), only the item title is shown and
        // the stats text is left blank.
        if (streamInfo == null || streamInfo == StreamInfo.empty())
        {
            activity.trackTitle = item.getTitle();
            activity.trackShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // A non-empty song title goes after the item title, separated by a blank line (two
            // line separators).
            if (streamInfo.getSongTitle().length() > 0)
            {
                activity.trackTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streamInfo.getSongTitle()).toString();
            } else
            {
                activity.trackTitle = item.getTitle();
            }
            // Any status other than 0 is reported as online.
            activity.trackShoutcast = (new StringBuilder()).append(streamInfo.getStatus() != 0 ? "Status: online" : "Status: offline").append(separator).append("Current Listeners: ").append(streamInfo.getCurrentListeners()).append(" (").append(streamInfo.getUniqueListeners()).append(" unique)").append(separator).append("Peak Listeners: ").append(streamInfo.getPeakListeners()).append(separator).append("Max Listeners: ").append(streamInfo.getMaxListeners()).append(separator).append("Bitrate: ").append(streamInfo.getBitrate()).toString();
        }
        // Artist, album and year are always cleared, because stream stats provide none of them.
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
