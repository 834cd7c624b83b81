/*
 * Answers network questions from a static application context that init must set first; before
 * init, every query reports no network and mobile data as not allowed.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network the app is on, read through the application context the cache service hands in.
 */
final class NetworkUtil {
    private static Context context;

    private NetworkUtil() {
    }

    static void init(Context appContext) {
        // Keeps the application context rather than the one passed in, so a passed activity or
        // service is not held.
        context = appContext.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Connected Wi-Fi only; a connected mobile network gives false here but true in
        // isAvailable.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether downloads may use mobile data: the MOBILE_ALLOWED setting, on by default. */
    static boolean isMobileAllowed() {
        return context != null && context.getSharedPreferences("com.mivorio.dev245803.app275428.AudioCache", Context.MODE_PRIVATE)
                .getBoolean("MOBILE_ALLOWED", true);
    }
}
