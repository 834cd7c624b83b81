/*
 * Removes dialog 3 and shows a long toast, with radio as context, saying track info could not be
 * fetched.
 */
package com.mivorio.dev245803.app275428;

import android.widget.Toast;

final class TrackInfoErrorRunnable
	implements Runnable
{

	TrackInfoErrorRunnable(Radio34015 radio34015)
	{
		radio = radio34015;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}

	final Radio34015 radio;
}
