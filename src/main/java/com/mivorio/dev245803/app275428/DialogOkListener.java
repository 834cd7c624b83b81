/*
 * Clears radio.showingTrackInfo when any dialog button is clicked, since the button index argument
 * is ignored.
 */
package com.mivorio.dev245803.app275428;

import android.content.DialogInterface;

final class DialogOkListener
	implements android.content.DialogInterface.OnClickListener
{

	DialogOkListener(Radio34015 radio34015)
	{
		radio = radio34015;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		radio.showingTrackInfo = false;
	}

	final Radio34015 radio;
}
