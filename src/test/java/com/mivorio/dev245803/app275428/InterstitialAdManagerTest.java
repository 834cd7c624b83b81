/*
 * Checks InterstitialAdManager's pacing, which keeps a call countdown and a cooldown expiry in a
 * shared-preferences file. Calls are refused while the countdown runs, and an ad shows only when
 * it is ready for the activity. A shown ad sets a twenty-minute cooldown and refills the
 * countdown. The anonymous subclass overrides the readiness checks and counts displays, and
 * readyForActivity switches the per-activity answer.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private boolean readyForActivity = true;
    private int displayed;
    private final InterstitialAdManager manager = new InterstitialAdManager() {
        protected boolean isReady() { return true; }
        protected boolean isReadyFor(Activity activity) { return readyForActivity; }
        protected void onAdDisplayed() { displayed++; }
    };

    @Test
    public void showsAfterCountdownThenWaitsTwentyMinutes() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SharedPreferences prefs = activity.getSharedPreferences("com.mivorio.dev245803.app275428.interstitial", 0);
        // Seeding the count at 2 makes the next two calls pass without an ad.
        prefs.edit().putInt("interstitialAdEventCount", 2).commit();
        assertFalse(manager.tryShowInterstitial(activity));
        assertFalse(manager.tryShowInterstitial(activity));
        // An ad not ready for this activity is not shown and starts no cooldown.
        readyForActivity = false;
        assertFalse(manager.tryShowInterstitial(activity));
        // Reading back the -1 default shows the expiry key was never written, so a refused showing
        // starts no cooldown.
        assertEquals(-1, prefs.getLong("interstitialAdExpiration", -1));
        readyForActivity = true;
        long before = System.currentTimeMillis();
        assertTrue(manager.tryShowInterstitial(activity));
        assertEquals(1, displayed);
        long expiration = prefs.getLong("interstitialAdExpiration", 0);
        assertTrue(expiration >= before + 1200000L);
        int count = prefs.getInt("interstitialAdEventCount", -1);
        // After a display the countdown is refilled with a value from 2 to 4.
        assertTrue(count >= 2 && count <= 4);
        // Within the cooldown nothing shows and the countdown is left alone.
        prefs.edit().putInt("interstitialAdEventCount", 0).commit();
        assertFalse(manager.tryShowInterstitial(activity));
        // A call refused during the cooldown leaves the count untouched at 0.
        assertEquals(0, prefs.getInt("interstitialAdEventCount", -1));
    }
}
