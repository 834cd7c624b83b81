/*
 * Connects Radio34017 to the audio cache service. On connect it takes the service from the binder,
 * flags it available and queues loading of the saved cache file. On disconnect it clears both the
 * flag and the reference. Code that checks audioCacheService for null, such as
 * Radio34017CacheRefreshTask, then does no cache work.
 */
package com.mivorio.dev245803.app275428;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio34017CacheServiceConnection
	implements ServiceConnection
{

	Radio34017CacheServiceConnection(Radio34017 radio34017)
	{
		radio = radio34017;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder must be a WeakBinder targeting the AudioCacheService.
		radio.audioCacheService = (AudioCacheService)((WeakBinder)ibinder).getTarget();
		radio.audioCacheAvailable = true;
		// Cache data is queued to load from "Radio34017_cache.dat" as soon as the service
		// connects.
		radio.audioCacheService.queueLoad("Radio34017_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		// audioCacheAvailable is cleared before the cache service is dropped.
		radio.audioCacheAvailable = false;
		radio.audioCacheService = null;
	}

	final Radio34017 radio;
}
