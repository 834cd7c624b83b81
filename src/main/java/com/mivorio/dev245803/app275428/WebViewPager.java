package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ExtendedWebView children are queried with -dx, the opposite sign of the pager's dx. All other
 * views get ViewPager's default check.
 */
public class WebViewPager extends ViewPager {
	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Override so we can handle the horizontal scrolling of the ExtendedWebView.
	 */
	@Override
	protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Override to allow webviews to scroll horizontally
		if (v instanceof ExtendedWebView) {
			// return webviews scrolling
			return ((ExtendedWebView) v).canScrollInDirection(-dx);
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}
}
