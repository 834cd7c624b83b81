package com.mivorio.dev245803.app275428;

import android.view.View;

/**
 * Each run shows or hides currentTimeView from blinkVisible, then flips the flag, so repeated
 * runs make the view blink.
 */
final class MetaBlinkRunnable
    implements Runnable
{

    final Radio34015 activity;

    MetaBlinkRunnable(Radio34015 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public final void run()
    {
        // Without the view, the flag is not flipped.
        if (activity.currentTimeView != null)
        {
            if (activity.blinkVisible)
            {
                // INVISIBLE keeps the layout space, so nearby views do not shift.
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
