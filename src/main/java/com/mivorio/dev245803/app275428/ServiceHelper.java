/*
 * Static lifecycle hooks that activities call. onCreate and onStart pass the activity to the
 * shared ad adapter, onBackPressed asks the interstitial manager to try showing, and every other
 * hook is empty.
 */
package com.mivorio.dev245803.app275428;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad services' host: hands each activity to the ad adapter and the interstitial
 * manager through its lifecycle. Both are stand-ins that show no ads (EmptyAdAdapter, and an
 * interstitial manager that is never ready), so the lifecycle hooks that only an ad SDK would
 * use do nothing.
 */
final class ServiceHelper {
    /**
     * Static, so a single adapter, created with the class, is shared by every activity.
     */
    private static final AdAdapter adAdapter = new EmptyAdAdapter();
    /**
     * isReady and isReadyFor always return false, so tryShowInterstitial always works with a
     * manager that reports not ready.
     */
    private static final InterstitialAdManager interstitials = new InterstitialAdManager() {
        @Override
        protected boolean isReady() {
            return false;
        }

        @Override
        protected boolean isReadyFor(Activity activity) {
            return false;
        }

        @Override
        protected void onAdDisplayed() {
        }
    };

    /**
     * Private, so the class is used only through its static methods.
     */
    private ServiceHelper() {
    }

    static void onCreate(Activity activity) {
        adAdapter.prepare(activity);
    }

    static void onStart(Activity activity) {
        // The ad view goes into the activity's root content view. onStart can run many times per
        // activity, and each run calls addAdView again.
        adAdapter.addAdView(activity, (ViewGroup) activity.findViewById(android.R.id.content), null);
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
        interstitials.tryShowInterstitial(activity);
    }

    static void pauseAll() {
    }

    static void restartAll() {
    }

    static void stopAll() {
    }
}
