package com.mivorio.dev245803.app275428;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reweights app entries from usage history, then sorts them by AppEntry's own ordering.
 */
final class PlaylistSorter
	implements FeedParsedListener
{

	private PlaylistSorter(AppSortOwner apsortowner)
	{
		cache = new HashMap();
		owner = apsortowner;
	}

	PlaylistSorter(AppSortOwner apsortowner, byte byte0)
	{
		this(apsortowner);
	}

	@Override
	public final void onFeedParsed(List list, List list1)
	{
		float f = 1.0F;
		Map map = cache;
		// The map is reused between calls, so it is cleared first to drop entries from the
		// previous list.
		map.clear();
		int i = list.size();
		for(int j = 0; j < i; j++)
		{
			AppEntry appentry = (AppEntry)list.get(j);
			// Weights start at 0, so an entry with no usage stays at 0. If package names repeat,
			// only the last entry is in the map and gets weight.
			appentry.weight = 0.0F;
			map.put(appentry.info.activityInfo.packageName, appentry);
		}

		// Usage is walked from last to first. The factor 1.0 shrinks by 0.95 only after a match,
		// so matches weigh 1.0, 0.95 and then 0.9025.
		for(int k = -1 + list1.size(); k >= 0; k--)
		{
			UsageEntry usageentry = (UsageEntry)list1.get(k);
			AppEntry appentry1 = (AppEntry)map.get(usageentry.component.getPackageName());
			if(appentry1 != null)
			{
				appentry1.weight = f * usageentry.weight + appentry1.weight;
				f *= 0.95F;
			}
		}

		Collections.sort(list);
	}

	private final Map cache;
	final AppSortOwner owner;
}
