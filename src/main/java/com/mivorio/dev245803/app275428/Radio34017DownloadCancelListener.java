/*
 * Cancels a pending track info lookup when dialog 3, which both lookup callbacks remove once they
 * finish, is cancelled.
 */
package com.mivorio.dev245803.app275428;

import android.content.DialogInterface;

final class Radio34017DownloadCancelListener
	implements android.content.DialogInterface.OnCancelListener
{

	/**
	 * Acts only if a track info task exists.
	 */
	Radio34017DownloadCancelListener(Radio34017 radio34017)
	{
		radio = radio34017;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		if(radio.trackInfoTask != null)
		{
			// Passing true lets the running task be interrupted, and dialog 3 is then removed.
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			// Nulling trackInfoTask makes a repeated cancel skip this block, because of the null
			// check above.
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}

	final Radio34017 radio;
}
