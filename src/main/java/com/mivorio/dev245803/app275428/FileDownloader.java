/*
 * Downloads a URL to a file on the IntentService worker thread and reports each stage through
 * broadcasts. onHandleIntent reads the extras, calls downloadFile, then sends DOWNLOADED or
 * CANCELLED. downloadFile sends DOWNLOADING and ERROR, and progress goes out through
 * broadcastProgress. A cancel intent is acted on in onStartCommand, before it is queued: it sets
 * the volatile cancelled flag and the flag on currentTask that the running download holds. Every
 * broadcast carries the source URI so receivers can tell downloads apart.
 */
package com.mivorio.dev245803.app275428;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	public static final String BROADCAST_PROGRESS = "com.mivorio.dev245803.app275428.FileDownloader.broadcast.PROGRESS";
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev245803.app275428.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev245803.app275428.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev245803.app275428.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev245803.app275428.FileDownloader.broadcast.ERROR";
	public static final String SERVICE_ACTION_CANCEL = "com.mivorio.dev245803.app275428.FileDownloader.action.CANCEL";
	
    public static final String EXTRA_FROM_URI = "com.mivorio.dev245803.app275428.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev245803.app275428.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev245803.app275428.extra.ACCEPT_HEADER";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev245803.app275428.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev245803.app275428.extra.TOTAL_BYTES";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev245803.app275428.extra.AUTOPLAY";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev245803.app275428.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev245803.app275428.extra.OVERWRITE";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev245803.app275428.extra.ERROR_MESSAGE";

    /**
     * Written on the worker thread and read in onStartCommand to match cancel requests, which is
     * why it is volatile.
     */
    private volatile String currentUrl;
    private volatile boolean cancelled;
    DownloadTask currentTask;
    
    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Resolves the destination and may return an existing file untouched. Otherwise it downloads
     * while holding a Wi-Fi lock, and turns an IOException into an ERROR broadcast and a null
     * result.
     */
    private File downloadFile(String from, String to, String acceptHeader, Collection unacceptableTypes, boolean overwrite) { 
    	// Returns null if parameters are missing or the file failed to download.
    	if (from == null || to == null) {
    		return null;
    	}
    	File dest = new File(to);
    	File result = null;
    	// For a directory the name is guessed from the URL, e.g. a URL ending in /clip.mp4 with
    	// destination /sdcard/x gives /sdcard/x/clip.mp4.
    	if (dest.isDirectory()) {
    		// If given destination is a directory, try to determine file name from given source uri.
        	String fileName = URLUtil.guessFileName(from, null, null);
        	if (fileName == null) {
				throw new IllegalArgumentException("Could not determine filename.");    			
    		}
    		dest = new File(dest, fileName);    		
    	}        
    	// In this case no DOWNLOADING is sent, yet onHandleIntent still reports the existing file
    	// as DOWNLOADED.
    	if (!overwrite && dest.exists()) {
        	// If not overwriting and file exists, then return existing file.
        	return dest;
        }
    	// Acquire wifi lock.
    	WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in finally undoes the acquire.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();                
                }
                catch (UnsupportedOperationException x) {
                    x.printStackTrace();
                }
            }        	
        	final String propagatedFrom = from;
        	final String propagatedTo = dest.getAbsolutePath();
	        Intent bi = new Intent();
	        bi.setAction(BROADCAST_DOWNLOADING);
	        bi.addCategory(Intent.CATEGORY_DEFAULT);
	        bi.putExtra(EXTRA_FROM_URI, propagatedFrom)
	        	.putExtra(EXTRA_TO_PATH, propagatedTo);
	        // Sent with the resolved absolute path before the connection opens, so receivers learn
	        // the final file name even when the destination was a directory.
	        sendBroadcast(bi);                        
	        // The task carries the cancelled flag that onDestroy and onStartCommand set; it is
	        // handed to HttpDownloader.download below.
	        currentTask = new DownloadTask(this, from);
	        try {
	        	if (from == null) {
	        		throw new IllegalArgumentException("spec cannot be null");
	        	}
	        	HttpURLConnection connection = HttpDownloader.openConnection(from, acceptHeader, null, 30000, 60000);
	        	// A null connection leaves result null without any ERROR broadcast, so the intent
	        	// ends with neither DOWNLOADED nor ERROR.
	        	if (connection != null) {
	        		if (unacceptableTypes != null && HttpDownloader.hasContentType(connection, unacceptableTypes)) {
	        			// Being an IOException, this is caught below and reported as an ERROR
	        			// broadcast carrying this message.
	        			throw new FileNotFoundException("Unacceptable content-type.");
	        		}
	        		HttpDownloader.download(connection, dest, currentTask);
	        		result = dest;
	        	}
	        }
	        catch (IOException e) {
	        	e.printStackTrace();
	        	broadcastError(from, e.getMessage());
	        }
        }
        finally {
            // Runs on success, on IOException or on any other exception, so the lock does not
            // outlive the call.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        return result;
    }
    
    private void broadcastCancelled(String uri) {
        Intent bi = new Intent();
        bi.setAction(BROADCAST_CANCELLED);
        bi.putExtra(EXTRA_FROM_URI, uri)
        	.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(bi);                        
    }
    
    private void broadcastError(String uri, String message) {
    	Intent bi = new Intent();
        bi.setAction(BROADCAST_ERROR);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_FROM_URI, uri)
        	.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(bi);                        
    }
    
    /**
     * Package-private; carries the bytes so far and the total as long extras.
     */
    final void broadcastProgress(String uri, long progress, long total) {
        Intent bi = new Intent();
        bi.setAction(BROADCAST_PROGRESS);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_FROM_URI, uri)
        	.putExtra(EXTRA_PROGRESS_BYTES, progress)
        	.putExtra(EXTRA_TOTAL_BYTES, total);
        sendBroadcast(bi);                        
    }
    
    @Override
    public void onDestroy() {
    	// Sets both flags so a download still running on the worker thread can see the stop.
    	cancelled = true;
    	if (currentTask != null) {
    		currentTask.cancelled = true;
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (SERVICE_ACTION_CANCEL.equals(intent.getAction())) {
    		// Handled in onStartCommand; the queued intent has nothing to download.
    		return;
    	}
    	currentUrl = intent.getStringExtra(EXTRA_FROM_URI);
    	String toPath = intent.getStringExtra(EXTRA_TO_PATH);
    	String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
    	ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
    	// Overwrite defaults to true, so an existing file is replaced unless the sender asks
    	// otherwise.
    	boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
    	// A missing source or destination is reported as ERROR; the URI extra itself may be null
    	// here.
    	if (currentUrl == null || toPath == null) {
    		broadcastError(currentUrl, "Invalid Parameters");
    	}
    	else {
	    	final File f = downloadFile(currentUrl, toPath, acceptHeader, unacceptable, overwrite);    	
	    	// A cancel during the download wins over the result: CANCELLED is sent even if a file
	    	// came back.
	    	if (cancelled) {
	    		broadcastCancelled(currentUrl);
	    	}
	    	else {
	    		// Null means an ERROR was already broadcast, or no connection was made.
	    		if (f != null) {
	                boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
	    			final String propagatedFrom = currentUrl;
	    			final String propagatedTo = f.getAbsolutePath(); 
	    			Intent bi = new Intent();
	    	        bi.setAction(BROADCAST_DOWNLOADED);
	    	        bi.addCategory(Intent.CATEGORY_DEFAULT);
	    	        bi.putExtra(EXTRA_FROM_URI, propagatedFrom)
	    	        	.putExtra(EXTRA_TO_PATH, propagatedTo)
	    	        	.putExtra(EXTRA_AUTOPLAY, autoplay);
	    	        sendBroadcast(bi);
	    		}
            }
    	}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Runs on the main thread while onHandleIntent may be busy, so cancellation happens here
    	// instead of waiting behind the running download in the queue.
    	if (intent != null) {
    		final String action = intent.getAction();
    		if (action != null && action.equals(SERVICE_ACTION_CANCEL)) {
    			final String uri = intent.getStringExtra(EXTRA_FROM_URI);
    			// A null URI cancels whatever is running. A non-empty URI cancels only when it
    			// matches the current download, and an empty one does nothing.
    			if (uri == null || (uri.length() > 0 && uri.equals(currentUrl))) {
    				cancelled = true;
    				if (currentTask != null) {
    					currentTask.cancelled = true;
    				}
    				broadcastCancelled(currentUrl);    				
    				// Stopping the service leads to onDestroy, which sets the same flags again.
    				stopSelf();
    			}    					
    		}
    	}
		// The cancel intent is still passed on and queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
