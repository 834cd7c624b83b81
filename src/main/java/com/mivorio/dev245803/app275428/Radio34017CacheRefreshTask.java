/*
 * Runs off the UI thread over Radio34017's playlist. It checks each item's record in the audio
 * cache service against the network state and, when a service is bound, against the playback
 * state. The radio field must be assigned before execute(), because the constructor leaves it
 * null. Writes go straight to the cache service from the background thread. onPostExecute then
 * redraws the list on the UI thread only when some write set changed.
 */
package com.mivorio.dev245803.app275428;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs each playlist item's cache flag and download status with the network
 * state and audio service. It returns true when anything changed.
 */
final class Radio34017CacheRefreshTask extends AsyncTask
{

	Radio34017CacheRefreshTask()
	{
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		// Set by every write that needs a redraw. Quietly unmarking a QUEUED item does not set it.
		boolean changed = false;
		if(radio.playlist != null && radio.audioCacheService != null)
		{
			boolean wifi = NetworkUtil.isWifi();
			boolean mobileAllowed = NetworkUtil.isMobileAllowed();
			if(radio.audioService != null)
			{
				// True only when this activity's playlist contains the one the service is playing.
				// Playback status is applied only in that case.
				boolean servicePlaysHere;
				AudioItem currentItem;
				// The current item is used only if the service playlist is contained here.
				// Otherwise servicePlaysHere is false and no item's status is set from playback.
				if(radio.playlist.contains(radio.audioService.getPlaylist()))
				{
					servicePlaysHere = true;
					currentItem = radio.audioService.getCurrentItem();
				} else
				{
					// An empty item gives matches() an argument. isCurrent is only acted on
					// together with servicePlaysHere, which is false here.
					currentItem = AudioItem.empty();
					servicePlaysHere = false;
				}
				// Size is read once. Items appended while the loop runs are not visited this pass.
				int count = radio.playlist.size();
				int index = 0;
				// Cancellation is checked before each item. Null entries are skipped.
				while(index < count && !isCancelled()) 
				{
					AudioItem item = radio.playlist.get(index);
					if(item != null)
					{
						String id = item.getId();
						boolean isCurrent = item.matches(currentItem);
						if(radio.audioCacheService.hasItem(id))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(id);
							boolean stillCached = false;
							if(cacheItem.isCached())
							{
								// A cached flag survives only when isWifi was true and isCached
								// returns true for the id. Otherwise it is cleared.
								if(wifi && radio.isCached(id))
									stillCached = true;
								if(!stillCached)
								{
									radio.audioCacheService.setCached(id, false);
									changed = true;
								}
							}
							// Example: an item marked PLAYING while another playlist is playing
							// becomes STOPPED and sets changed. If instead it is the current item
							// of a playing service, it is skipped here and its status is set again
							// below.
							DownloadStatus status = cacheItem.getStatus();
							// When isMobileAllowed is true, QUEUED items that are cacheable and
							// not ready are quietly unmarked. Otherwise PLAYING or STREAMING items
							// that are not the current item become STOPPED.
							if(!mobileAllowed || status != DownloadStatus.QUEUED)
							{
								if(status == DownloadStatus.PLAYING || status == DownloadStatus.STREAMING)
									if(!servicePlaysHere || !isCurrent)
									{
										radio.audioCacheService.setStatus(id, DownloadStatus.STOPPED);
										changed = true;
									}
							} else
							if(item.isCacheable() && !item.getCacheState().isReady())
								radio.audioCacheService.setCached(item.getId(), false);
						}
						// The current item's status follows the service: STREAMING, PLAYING or
						// PAUSED. Any other state leaves it unchanged.
						if(servicePlaysHere && isCurrent)
							if(radio.audioService.isPlaying())
							{
								if(radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(id, DownloadStatus.STREAMING);
									changed = true;
								} else
								{
									radio.audioCacheService.setStatus(id, DownloadStatus.PLAYING);
									changed = true;
								}
							} else
							if(radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(id, DownloadStatus.PAUSED);
								changed = true;
							}
					}
					index++;
				}
			} else
			{
				// Without an audio service, only cached flags are checked.
				int count = radio.playlist.size();
				int index = 0;
				while(index < count && !isCancelled()) 
				{
					AudioItem item = radio.playlist.get(index);
					if(item != null)
					{
						String id = item.getId();
						if(radio.audioCacheService.hasItem(id) && radio.audioCacheService.getItem(id).isCached())
						{
							boolean stillCached = false;
							if(wifi)
							{
								stillCached = radio.isCached(id);
							}
							if(!stillCached)
							{
								radio.audioCacheService.setCached(id, false);
								changed = true;
							}
						}
					}
					index++;
				}
			}
		}
		// Boxed to Boolean, which onPostExecute unboxes.
		return changed;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// doInBackground always returns a Boolean, so the cast and unboxing hold.
		Boolean changed = (Boolean)result;
		// The adapter is refreshed only if the task was not cancelled and something changed.
		if(!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Must be set by whoever creates the task before it runs.
	 */
	Radio34017 radio;
}
