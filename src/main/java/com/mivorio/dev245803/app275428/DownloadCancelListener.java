/*
 * On dialog cancel, cancels a pending track-info task, then updates the button, finishes the stats
 * request and removes dialog 3.
 */
package com.mivorio.dev245803.app275428;

import android.content.DialogInterface;

final class DownloadCancelListener
	implements android.content.DialogInterface.OnCancelListener
{

	DownloadCancelListener(Radio34015 radio34015)
	{
		radio = radio34015;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// With no pending task nothing happens, so a repeated cancel has no effect.
		if(radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.updateTrackInfoButton();
			radio.finishStatsRequest();
			radio.removeDialog(3);
		}
	}

	final Radio34015 radio;
}
