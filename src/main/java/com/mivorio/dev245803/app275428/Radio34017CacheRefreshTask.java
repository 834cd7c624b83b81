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
	protected final Object doInBackground(Object aobj[])
	{
		boolean flag1 = false;
		if(radio.playlist != null && radio.audioCacheService != null)
		{
			boolean flag = NetworkUtil.isWifi();
			boolean flag2 = NetworkUtil.isMobileAllowed();
			if(radio.audioService != null)
			{
				boolean flag3;
				AudioItem audioitem;
				// The current item is used only if the service playlist is contained here.
				// Otherwise flag3 is false and no item's status is set from playback.
				if(radio.playlist.contains(radio.audioService.getPlaylist()))
				{
					flag3 = true;
					audioitem = radio.audioService.getCurrentItem();
				} else
				{
					audioitem = AudioItem.empty();
					flag3 = false;
				}
				int i = radio.playlist.size();
				boolean flag4 = false;
				int j = 0;
				// Cancellation is checked before each item. Null entries are skipped.
				while(j < i && !isCancelled()) 
				{
					AudioItem audioitem1 = radio.playlist.get(j);
					if(audioitem1 != null)
					{
						String s = audioitem1.getId();
						boolean flag5 = audioitem1.matches(audioitem);
						if(radio.audioCacheService.hasItem(s))
						{
							CacheItem cacheitem = radio.audioCacheService.getItem(s);
							boolean flag6 = cacheitem.isCached();
							boolean flag7 = false;
							if(flag6)
							{
								boolean flag8 = flag;
								// A cached flag survives only when isWifi was true and isCached
								// returns true for the id. Otherwise it is cleared.
								if(flag8 && radio.isCached(s))
									flag7 = true;
								if(!flag7)
								{
									radio.audioCacheService.setCached(s, false);
									flag4 = true;
								}
							}
							DownloadStatus downloadstatus = cacheitem.getStatus();
							// When isMobileAllowed is true, QUEUED items that are cacheable and
							// not ready are quietly unmarked. Otherwise PLAYING or STREAMING items
							// that are not the current item become STOPPED.
							if(!flag2 || downloadstatus != DownloadStatus.QUEUED)
							{
								if(downloadstatus == DownloadStatus.PLAYING || downloadstatus == DownloadStatus.STREAMING)
									if(!flag3 || !flag5)
									{
										radio.audioCacheService.setStatus(s, DownloadStatus.STOPPED);
										flag4 = true;
									}
							} else
							if(audioitem1.isCacheable() && !audioitem1.getCacheState().isReady())
								radio.audioCacheService.setCached(audioitem1.getId(), false);
						}
						// The current item's status follows the service: STREAMING, PLAYING or
						// PAUSED. Any other state leaves it unchanged.
						if(flag3 && flag5)
							if(radio.audioService.isPlaying())
							{
								if(radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(s, DownloadStatus.STREAMING);
									flag4 = true;
								} else
								{
									radio.audioCacheService.setStatus(s, DownloadStatus.PLAYING);
									flag4 = true;
								}
							} else
							if(radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(s, DownloadStatus.PAUSED);
								flag4 = true;
							}
					}
					j++;
				}
				flag1 = flag4;
			} else
			{
				// Without an audio service, only cached flags are checked.
				int k = radio.playlist.size();
				boolean flag9 = false;
				int l = 0;
				while(l < k && !isCancelled()) 
				{
					AudioItem audioitem2 = radio.playlist.get(l);
					if(audioitem2 != null)
					{
						String s1 = audioitem2.getId();
						if(radio.audioCacheService.hasItem(s1) && radio.audioCacheService.getItem(s1).isCached())
						{
							boolean flag10 = flag;
							boolean flag11 = false;
							if(flag10)
							{
								boolean flag12 = radio.isCached(s1);
								flag11 = false;
								if(flag12)
									flag11 = true;
							}
							if(!flag11)
							{
								radio.audioCacheService.setCached(s1, false);
								flag9 = true;
							}
						}
					}
					l++;
				}
				flag1 = flag9;
			}
		} else
		if(radio.playlist != null)
		{
			AudioCacheService audiocacheservice = radio.audioCacheService;
		}
		return new Boolean(flag1);
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean)obj;
		// The adapter is refreshed only if the task was not cancelled and something changed.
		if(isCancelled() || !boolean1.booleanValue());
		else
		{
			BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
			if(baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}

	Radio34017 radio;
}
