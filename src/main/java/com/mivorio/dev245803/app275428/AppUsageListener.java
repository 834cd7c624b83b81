/*
 * AppSorter implements this interface, casting the apps elements to AppEntry and the usage
 * elements to UsageEntry.
 */
package com.mivorio.dev245803.app275428;

import java.util.List;

/**
 * Callback that receives two raw lists. This interface does not fix their element types.
 */
public interface AppUsageListener
{

    public abstract void onAppsLoaded(List apps, List usage);
}
