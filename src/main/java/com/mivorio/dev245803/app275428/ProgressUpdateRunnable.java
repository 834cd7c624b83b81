/*
 * Refreshes the playback position display once from the AudioService. While the service reports
 * playing, it reposts activity.positionUpdater one second later on whichever view is present, so
 * updates stop on their own once playback stops or the service is gone.
 */
package com.mivorio.dev245803.app275428;

final class ProgressUpdateRunnable
    implements Runnable
{

    final Radio34015 activity;

    ProgressUpdateRunnable(Radio34015 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public final void run()
    {
        if (activity.audioService == null)
        {
            return;
        }
        if (activity.seekBar != null)
        {
            // The max is reset on every tick, so a duration that becomes known later still
            // applies.
            int position = activity.audioService.getPosition();
            activity.seekBar.setMax(activity.audioService.getDuration());
            // A position of -1 is still passed to the seek bar unchanged, but the text shows 0:00.
            if (position != -1)
            {
                activity.seekBar.setProgress(position);
                Radio34015.setPositionText(activity, Radio34015.formatTime(position));
            } else
            {
                activity.seekBar.setProgress(position);
                Radio34015.setPositionText(activity, "0:00");
            }
            if (activity.audioService.isPlaying())
            {
                activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                return;
            }
        } else
        {
            // Without a seek bar, only the time text is updated, and reposting goes through
            // currentTimeView.
            int position = activity.audioService.getPosition();
            if (position != -1)
            {
                Radio34015.setPositionText(activity, Radio34015.formatTime(position));
            } else
            {
                Radio34015.setPositionText(activity, "0:00");
            }
            if (activity.audioService.isPlaying())
            {
                activity.currentTimeView.postDelayed(activity.positionUpdater, 1000L);
                return;
            }
        }
    }
}
