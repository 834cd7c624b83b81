/*
 * Each run flips the current-time view between visible and invisible, using radio.blinkVisible as
 * shared toggle state, so repeated runs make it blink.
 */
package com.mivorio.dev245803.app275428;

import android.view.View;

final class BlinkRunnable
	implements Runnable
{

	BlinkRunnable(Radio34017 radio34017)
	{
		radio = radio34017;
	}

	@Override
	public final void run()
	{
		if(radio.currentTimeView != null)
		{
			if(radio.blinkVisible)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}

	final Radio34017 radio;
}
