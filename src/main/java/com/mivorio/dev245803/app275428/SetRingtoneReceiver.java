/*
 * Tells apart the two results SetRingtoneService broadcasts by matching the action against that
 * service's prefix plus RINGTONE_SET or ERROR; the receiver keeps the Radio34017 activity it was
 * built for.
 */
package com.mivorio.dev245803.app275428;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results registered in onStart. Both RINGTONE_SET and ERROR are
 * accepted and deliberately leave the UI unchanged.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {
    final Radio34017 radio;

    public SetRingtoneReceiver(Radio34017 activity) {
        super();
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action must equal the full prefixed name exactly; calling equals on the constant
        // means a null action simply matches neither branch.
        if ("com.mivorio.dev245803.app275428.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing is shown when the sound was set
        } else if ("com.mivorio.dev245803.app275428.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here
        }
    }
}
