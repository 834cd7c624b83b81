/*
 * Decides whether an interstitial ad may be shown, using two gates kept in a private
 * SharedPreferences file: an expiration timestamp and a countdown of calls. tryShowInterstitial
 * needs the subclass to report isReady, the expiration to have passed and the countdown to have
 * reached zero. Each blocked call after expiry lowers the countdown by one. When isReadyFor also
 * succeeds, it calls onAdDisplayed, sets the expiration 20 minutes ahead and draws a new
 * countdown.
 */
package com.mivorio.dev245803.app275428;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public abstract class InterstitialAdManager {
	boolean enabled = true;

	protected abstract boolean isReady();
	protected abstract boolean isReadyFor(final Activity activity);
	protected abstract void onAdDisplayed();
	
    private static void saveEventCount(Activity activity, int count) {
		// commit() writes synchronously.
		SharedPreferences sharedPreferences = activity.getSharedPreferences("com.mivorio.dev245803.app275428.interstitial", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("interstitialAdEventCount", count);
        editor.commit();
    }
	
	private static int resetEventCount(Activity activity) {
		// nextInt(3) gives 0 to 2, so the count is 2, 3 or 4. With 2, two qualifying calls lower
		// it to 1 and then 0, and the third call releases the ad.
		int count = new Random().nextInt(3) + 2;
		saveEventCount(activity, count);
		return count;
	}
	
	public final boolean tryShowInterstitial(final Activity activity) {
		if (activity == null) {
			return false;
		}
		if (!isReady()) {
			return false;
		}
		
		boolean expired = false;
		SharedPreferences sharedPreferences = activity.getSharedPreferences("com.mivorio.dev245803.app275428.interstitial", Context.MODE_PRIVATE);
		// A missing key defaults to -1, which is always in the past, so a first call passes the
		// expiration gate.
		long expiration = sharedPreferences.getLong("interstitialAdExpiration", -1);
		if (System.currentTimeMillis() > expiration) {
			expired = true;
		}
		if (!expired) {
			return false;
		}
		
		boolean released = false;
		SharedPreferences interstitialPrefs = activity.getSharedPreferences("com.mivorio.dev245803.app275428.interstitial", Context.MODE_PRIVATE);
		int eventCount = 0;
		if (interstitialPrefs != null) {
			eventCount = interstitialPrefs.getInt("interstitialAdEventCount", -1);
			// -1 means no counter is stored yet. It is seeded with 2 to 4 and then lowered below,
			// so the very first qualifying call never shows an ad.
			if (eventCount == -1) {
				eventCount = resetEventCount(activity);
			}
		}
		if (eventCount > 0) {
			--eventCount;
			saveEventCount(activity, eventCount);
		} else {
			released = true;
		}
		
		if (!released) {
			return false;
		}
		
		// If this fails, the counter stays at 0, so the next call after expiry tries again at
		// once.
		if (!isReadyFor(activity)) {
			return false;
		}
		onAdDisplayed();
		SharedPreferences sharedPreferences2 = activity.getSharedPreferences("com.mivorio.dev245803.app275428.interstitial", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences2.edit();
		// 1200000 ms is 20 minutes.
		editor.putLong("interstitialAdExpiration", System.currentTimeMillis() + 1200000L);
		editor.commit();
		resetEventCount(activity);
		return true;
	}
}
