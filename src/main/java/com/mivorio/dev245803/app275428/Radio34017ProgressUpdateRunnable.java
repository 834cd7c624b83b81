/*
 * Polls the bound audio service for position and duration and pushes them into seekBar and the
 * current time text. It reposts radio.progressUpdater, so that field must hold this runnable for
 * the loop to continue. Once playback stops playing the chain ends, and something else must post
 * it again.
 */
package com.mivorio.dev245803.app275428;

final class Radio34017ProgressUpdateRunnable
	implements Runnable
{

	Radio34017ProgressUpdateRunnable(Radio34017 radio34017)
	{
		radio = radio34017;
	}

	@Override
	public final void run()
	{
		// Does nothing until the audio service is bound.
		if(radio.audioService != null)
			if(radio.seekBar != null)
			{
				int i = radio.audioService.getPosition();
				// Max is reset on every tick, so a changed duration appears within one cycle.
				radio.seekBar.setMax(radio.audioService.getDuration());
				// A position of -1 is shown as "0:00", and the seek bar still receives -1.
				if(i != -1)
				{
					radio.seekBar.setProgress(i);
					radio.setCurrentTime(DurationFormatter.formatDuration(i));
				} else
				{
					radio.seekBar.setProgress(i);
					radio.setCurrentTime("0:00");
				}
				// Reposts every 1000 ms only while playing, so updates stop once playback stops
				// and must be restarted.
				if(radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			} else
			{
				// With no seek bar, only the time text is updated, reposting on currentTimeView.
				int j = radio.audioService.getPosition();
				if(j != -1)
				{
					radio.setCurrentTime(DurationFormatter.formatDuration(j));
				} else
				{
					radio.setCurrentTime("0:00");
				}
				if(radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
			}
	}

	final Radio34017 radio;
}
