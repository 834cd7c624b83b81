/*
 * Button listener for the track info dialog. The button index i is ignored, so any button clears
 * showingTrackInfo, as cancelling does.
 */
package com.mivorio.dev245803.app275428;

import android.content.DialogInterface;

final class Radio34017DialogOkListener
	implements android.content.DialogInterface.OnClickListener
{

	/**
	 * Clears showingTrackInfo when the info dialog's button is pressed.
	 */
	Radio34017DialogOkListener(Radio34017 radio34017)
	{
		radio = radio34017;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		radio.showingTrackInfo = false;
	}

	final Radio34017 radio;
}
