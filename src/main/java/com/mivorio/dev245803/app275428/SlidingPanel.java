/*
 * A LinearLayout panel that reads its animation duration from the SlidingPanel XML attributes and
 * loads the fade animation from resources when it is built. A listener bound to this panel is
 * created with the field.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	private int duration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	/**
	 * The listener is given this panel, so it can reach it when animation events arrive.
	 */
	Animation.AnimationListener animationListener = new SlideAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

		// It falls back to 300, the same value as the field default.
		duration = attributes.getInt(R.styleable.SlidingPanel_duration, 300);
		// The TypedArray is recycled only after every attribute has been read from it.
		attributes.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
}
