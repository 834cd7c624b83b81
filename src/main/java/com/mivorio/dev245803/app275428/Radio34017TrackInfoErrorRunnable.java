/*
 * Error path of a track info lookup. Unlike the success paths, it leaves trackInfoTask and
 * trackInfoItem as they are.
 */
package com.mivorio.dev245803.app275428;

import android.widget.Toast;

final class Radio34017TrackInfoErrorRunnable
	implements Runnable
{

	/**
	 * Closes dialog 3 and shows a long toast when track info for the item could not be loaded.
	 */
	Radio34017TrackInfoErrorRunnable(Radio34017 radio34017)
	{
		radio = radio34017;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}

	final Radio34017 radio;
}
