package com.mivorio.dev245803.app275428;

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
                // 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the layout space, so
                // nearby views do not shift.
                activity.currentTimeView.setVisibility(0);
            } else
            {
                activity.currentTimeView.setVisibility(4);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
