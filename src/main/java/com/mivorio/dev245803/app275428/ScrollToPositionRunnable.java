/*
 * Scrolls the given ScrollView to x 0 and y radio.trackInfoScrollY, which is read when the
 * runnable runs, not when it is built.
 */
package com.mivorio.dev245803.app275428;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
	implements Runnable
{

	ScrollToPositionRunnable(Radio34015 radio34015, ScrollView scrollview)
	{
		radio = radio34015;
		view = scrollview;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.trackInfoScrollY);
	}

	final ScrollView view;
	final Radio34015 radio;
}
