package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// A WebView that can report whether its content can still scroll horizontally.
public class ExtendedWebView extends WebView {
	public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Negative dir checks scrolling to the left, otherwise to the right.
    public final boolean canScrollInDirection(int dir) {
		// A range equal to the extent means the content fits the view, so neither direction can
		// scroll.
		int maxScrollX = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		int scrollX = computeHorizontalScrollOffset();
		if (maxScrollX != 0) {
			if (dir < 0) {
				return scrollX > 0;
			} else {
				// The one-pixel margin counts content within a pixel of the right edge as fully
				// scrolled.
				if (scrollX < maxScrollX - 1) return true;
			}
		}
		return false;		
	}
}
