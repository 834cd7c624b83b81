/*
 * Scrolls the given ScrollView back to the saved offset. trackInfoScrollY is read when run()
 * executes, not when the runnable is built, so later changes to the field are picked up.
 */
package com.mivorio.dev245803.app275428;

import android.widget.ScrollView;

final class Radio34017ScrollToPositionRunnable
	implements Runnable
{

	/**
	 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always 0.
	 */
	Radio34017ScrollToPositionRunnable(Radio34017 radio34017, ScrollView scrollview)
	{
		radio = radio34017;
		view = scrollview;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}

	final ScrollView view;
	final Radio34017 radio;
}
