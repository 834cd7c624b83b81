package com.mivorio.dev245803.app275428;

import java.util.List;

/**
 * Receives the app entries and the records of their use, as raw lists. This interface does not fix
 * their element types.
 */
public interface AppUsageListener
{

    public abstract void onAppsLoaded(List apps, List usage);
}
