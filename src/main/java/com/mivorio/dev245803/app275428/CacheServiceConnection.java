/*
 * Receives the bound AudioCacheService, marks the cache available and queues loading of
 * Radio34015_cache.dat. On disconnect it clears the flag and has Radio34015 release the service.
 */
package com.mivorio.dev245803.app275428;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
    implements ServiceConnection
{

    final Radio34015 activity;

    CacheServiceConnection(Radio34015 radio)
    {
        super();
        activity = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService)((WeakBinder)binder).getTarget();
        activity.audioCacheAvailable = true;
        activity.audioCacheService.queueLoad("Radio34015_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.audioCacheAvailable = false;
        Radio34015.releaseCacheService(activity);
    }
}
