/*
 * Clears radio.showingTrackInfo when the dialog is cancelled, the same flag DialogOkListener
 * clears on a button click.
 */
package com.mivorio.dev245803.app275428;

import android.content.DialogInterface;

final class DialogCancelListener
	implements android.content.DialogInterface.OnCancelListener
{

	DialogCancelListener(Radio34015 radio34015)
	{
		radio = radio34015;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		radio.showingTrackInfo = false;
	}

	final Radio34015 radio;
}
