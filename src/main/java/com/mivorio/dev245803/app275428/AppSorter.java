/*
 * Implements AppUsageListener by recomputing each AppEntry's weight from a list of UsageEntry
 * records and then sorting the app list in place. Both lists are raw and each element is cast, so
 * an element of any other type throws ClassCastException.
 */
package com.mivorio.dev245803.app275428;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reweights app entries from usage history, then sorts them by AppEntry's own ordering.
 */
final class AppSorter
	implements AppUsageListener
{

	AppSorter(AppSortOwner apsortowner)
	{
		cache = new HashMap();
		owner = apsortowner;
	}

	@Override
	public final void onAppsLoaded(List apps, List usage)
	{
		float factor = 1.0F;
		// The map is reused between calls, so it is cleared first to drop entries from the
		// previous list.
		cache.clear();
		for(int index = 0; index < apps.size(); index++)
		{
			AppEntry appentry = (AppEntry)apps.get(index);
			// Weights start at 0, so an entry with no usage stays at 0. If package names repeat,
			// only the last entry is in the map and gets weight.
			appentry.weight = 0.0F;
			cache.put(appentry.info.activityInfo.packageName, appentry);
		}

		// Usage is walked from last to first. The factor 1.0 shrinks by 0.95 only after a match,
		// so matches weigh 1.0, 0.95 and then 0.9025.
		for(int index = usage.size() - 1; index >= 0; index--)
		{
			UsageEntry usageentry = (UsageEntry)usage.get(index);
			AppEntry appentry = (AppEntry)cache.get(usageentry.component.getPackageName());
			if(appentry != null)
			{
				// Weights add up across matches. If the last usage entry has weight 3.0 and the
				// one before it has 2.0, both for package A, A gets 1.0*3.0 + 0.95*2.0 = 4.9.
				appentry.weight = factor * usageentry.weight + appentry.weight;
				factor *= 0.95F;
			}
		}

		// Sorts the caller's own list, so the caller sees the new order once the call returns.
		Collections.sort(apps);
	}

	private final Map cache;
	final AppSortOwner owner;
}
