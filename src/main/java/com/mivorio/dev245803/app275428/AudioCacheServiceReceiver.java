/*
 * A BroadcastReceiver that holds a Radio34017 reference in radio and returns from onReceive
 * without acting on the intent.
 */
package com.mivorio.dev245803.app275428;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache broadcast receiver; Radio34017 itself never creates or registers one.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio34017 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // No cache broadcasts are handled
    }
}
