/*
 * Listener for cancelling the track info dialog. It clears the same flag as
 * Radio34017DialogOkListener, so both ways out leave showingTrackInfo false.
 */
package com.mivorio.dev245803.app275428;

import android.content.DialogInterface;

final class Radio34017DialogCancelListener
	implements android.content.DialogInterface.OnCancelListener
{

	/**
	 * Clears showingTrackInfo when the info dialog is dismissed with back.
	 */
	Radio34017DialogCancelListener(Radio34017 radio34017)
	{
		radio = radio34017;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		radio.showingTrackInfo = false;
	}

	final Radio34017 radio;
}
