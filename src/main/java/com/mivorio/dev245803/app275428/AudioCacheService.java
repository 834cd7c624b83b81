/*
 * Runs as an Android service that answers every AudioCacheStore call by delegating to an in-memory
 * cache map, and drives the work around it through other services and broadcasts. Intents arriving
 * at onStartCommand are dispatched by action: download requests either report an existing cached
 * file or mark the entry queued and start FileDownloader, deletes run on a FileDeleteTask, and
 * save or load requests start AudioCacheSaver or AudioCacheLoader. Receivers registered in
 * onCreate listen for those helpers' broadcasts and are constructed with this service. The saving,
 * loading and pending file-name fields are the shared state that keeps save and load requests from
 * repeating or overlapping, and onDestroy saves and then drops the cache.
 */
package com.mivorio.dev245803.app275428;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    private final Handler handler = new Handler();
    /**
     * Created and registered in onCreate, then unregistered and set to null in onDestroy, so a
     * later onCreate registers a fresh receiver.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;

    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * onDestroy sets this to null; after that every delegate below returns its fallback ("",
     * false, DownloadStatus.NONE or CacheItem.empty()) and every setter does nothing.
     */
    AudioCacheStore cache = new AudioCacheMap();
    /**
     * Name last handed to AudioCacheSaver; startSave drops a request for the same name. It is null
     * until onCreate sets it to "".
     */
    String savingFile;

    boolean saving;
    /**
     * When non-empty, queueLoad saves to this file before loading, and onDestroy passes it to
     * startSave, which ignores an empty name.
     */
    String pendingSaveFile = "";
    String loadingFile;

    boolean loading;
    /**
     * Set by queueLoad when a load has to wait for a save; startLoad clears it once it starts a
     * load of that same name.
     */
    String pendingLoadFile = "";

    /**
     * Only stored here; the cache map's own listener is the ServiceCacheListener installed in
     * onCreate.
     */
    CacheListener listener;

    @Override
    public final CacheItem getItem(String audioUri) {
        // Falls back to CacheItem.empty() rather than null once onDestroy has cleared the cache.
        return cache != null ? cache.getItem(audioUri) : CacheItem.empty();
    }

    @Override
    public final String getCachePath() {
        return cache != null ? cache.getCachePath() : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        // Not forwarded to the cache map.
        this.listener = listener;
    }

    @Override
    public final void setProgress(String audioUri, int progress) {
        if (cache != null) cache.setProgress(audioUri, progress);
    }

    @Override
    public final void setProgressAndStatus(String audioUri, int progress, DownloadStatus status) {
        if (cache != null) cache.setProgressAndStatus(audioUri, progress, status);
    }

    @Override
    public final void setStatus(String audioUri, DownloadStatus status) {
        if (cache != null) cache.setStatus(audioUri, status);
    }

    @Override
    public final void setPath(String audioUri, String path) {
        if (cache != null) cache.setPath(audioUri, path);
    }

    @Override
    public final void setCached(String audioUri, boolean value) {
        if (cache != null) cache.setCached(audioUri, value);
    }

    @Override
    public final boolean isCached(String audioUri) {
        return cache != null && cache.isCached(audioUri);
    }

    @Override
    public final DownloadStatus getStatus(String audioUri) {
        return cache != null ? cache.getStatus(audioUri) : DownloadStatus.NONE;
    }

    @Override
    public final String getFilePath(String audioUri) {
        return cache != null ? cache.getFilePath(audioUri) : "";
    }

    @Override
    public final String getMimeType(String audioUri) {
        return cache != null ? cache.getMimeType(audioUri) : "";
    }

    @Override
    public final String createFilePath(String audioUri) {
        return cache != null ? cache.createFilePath(audioUri) : "";
    }

    @Override
    public final boolean hasItem(String audioUri) {
        return cache != null && cache.hasItem(audioUri);
    }

    /**
     * Each broadcast helper builds an implicit Intent with its action plus CATEGORY_DEFAULT, and
     * carries the audio URI and target path as extras.
     */
    final void broadcastDownloading(String audioUri, String path) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.DOWNLOADING");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev245803.app275428.extra.FROM_URI", audioUri);
        i.putExtra("com.mivorio.dev245803.app275428.extra.TO_PATH", path);
        sendBroadcast(i);
    }

    /**
     * Shares the ERROR action with broadcastFileError and broadcastError; the three differ only in
     * extras: a message plus FILE, FILE alone, or FILE set to "".
     */
    final void broadcastErrorMessage(String audioUri, String errorMessage) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev245803.app275428.extra.ERROR_MESSAGE", errorMessage);
        i.putExtra("com.mivorio.dev245803.app275428.extra.FILE", audioUri);
        sendBroadcast(i);
    }

    final void broadcastStatusChange(String audioUri, DownloadStatus status) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.STATUS_CHANGE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as the enum constant's name string, not as the enum value itself.
        i.putExtra("com.mivorio.dev245803.app275428.extra.STATUS", status.name());
        i.putExtra("com.mivorio.dev245803.app275428.extra.FILE", audioUri);
        sendBroadcast(i);
    }

    final void broadcastDownloaded(String audioUri, String path, boolean autoplay) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.DOWNLOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev245803.app275428.extra.FROM_URI", audioUri);
        i.putExtra("com.mivorio.dev245803.app275428.extra.TO_PATH", path);
        i.putExtra("com.mivorio.dev245803.app275428.extra.AUTOPLAY", autoplay);
        sendBroadcast(i);
    }

    final void broadcastDeleted(String audioUri, String path) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.DELETED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev245803.app275428.extra.FROM_URI", audioUri);
        i.putExtra("com.mivorio.dev245803.app275428.extra.TO_PATH", path);
        sendBroadcast(i);
    }

    final void broadcastFileError(String filename) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev245803.app275428.extra.FILE", filename);
        sendBroadcast(i);
    }

    final void broadcastError() {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev245803.app275428.extra.FILE", "");
        sendBroadcast(i);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Every bind gets a new WeakBinder wrapping this service.
        return new WeakBinder(this);
    }

    @Override
    public void onCreate() {
        // Initialised first because download checks NetworkUtil.isAvailable before it starts a
        // transfer.
        NetworkUtil.init(this);

        // Recreates the map if onDestroy cleared it or it is the EMPTY instance, so the delegates
        // below work again.
        if (cache == null || cache == AudioCacheMap.EMPTY) cache = new AudioCacheMap();
        cache.setListener(new ServiceCacheListener(this));

        // Each block runs only while its receiver is null, so a repeated onCreate never registers
        // a receiver twice.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app275428.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev245803.app275428.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev245803.app275428.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app275428.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app275428.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev245803.app275428.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app275428.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // The saving state is reset only when the receiver is newly registered, not on
                // every onCreate.
                saving = false;
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app275428.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev245803.app275428.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app275428.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }

    }

    @Override
    public void onDestroy() {

        // Unregistering and nulling each receiver lets the next onCreate register it again.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // This runs before the cache is nulled because startSave does nothing when cache is null;
        // savingFile was just reset to "", so a name equal to the last save is not skipped.
        startSave(pendingSaveFile);

        if (cache != null) cache.setListener(null);
        cache = null;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receivers are registered with RECEIVER_NOT_EXPORTED, so only broadcasts
        // from this app reach them; older versions use the call without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action string; any unknown action falls through and only the return
        // value applies.
        String action = intent.getAction();

        if (action.equals("com.mivorio.dev245803.app275428.AudioCache.action.START")) {

            /* Nothing to do; this action only starts the service */

        } else if (action.equals("com.mivorio.dev245803.app275428.AudioCache.action.SAVE_CACHE")) {

            String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FILENAME");
            // A missing or empty name falls back to the same default file that LOAD_CACHE uses, so
            // a save and a load with no name target the same file.
            if (filename == null || filename.length() == 0) filename = "com.mivorio.dev245803.app275428_cache.dat";
            startSave(filename);

        } else if (action.equals("com.mivorio.dev245803.app275428.AudioCache.action.LOAD_CACHE")) {

            String filename = intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FILENAME");
            if (filename == null || filename.length() == 0) filename = "com.mivorio.dev245803.app275428_cache.dat";
            startLoad(filename);

        } else if (action.equals("com.mivorio.dev245803.app275428.AudioCache.action.SET_ITEM")) {

            // Not handled

        } else if (action.equals("com.mivorio.dev245803.app275428.AudioCache.action.DOWNLOAD")) {

            // A missing FROM_URI arrives as null, which makes download return false; both flags
            // default to false.
            download(
                    intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FROM_URI"),
                    intent.getBooleanExtra("com.mivorio.dev245803.app275428.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.mivorio.dev245803.app275428.extra.AUTOPLAY", false)
            );

        } else if (action.equals("com.mivorio.dev245803.app275428.AudioCache.action.DELETE")) {

            deleteCached(intent.getStringExtra("com.mivorio.dev245803.app275428.extra.FROM_URI"));

        }

        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Returns true when a cached file is reported or a download is started, and false when the
     * cache is null, the URI is null or empty, or the network is unavailable. An entry marked
     * cached whose file no longer exists falls through to a new download.
     */
    public final boolean download(String audioUri, boolean overwriteCache, boolean autoplay) {

        if (cache == null) return false;

        if (audioUri != null && audioUri.length() > 0) {

            // Return cached version if possible
            if (!overwriteCache && cache.isCached(audioUri)) {
                String path = cache.getFilePath(audioUri);
                File file = new File(path);
                if (file.exists()) {
                    // The status becomes READY, and the broadcast passes the autoplay flag on so
                    // receivers can act on it.
                    cache.setStatus(audioUri, DownloadStatus.READY);
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.ALREADY_IN_CACHE");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev245803.app275428.extra.FROM_URI", audioUri);
                    i.putExtra("com.mivorio.dev245803.app275428.extra.TO_PATH", path);
                    i.putExtra("com.mivorio.dev245803.app275428.extra.AUTOPLAY", autoplay);
                    sendBroadcast(i);
                    return true;
                }
            }

            // Attempt download
            if (NetworkUtil.isAvailable()) {

                // QUEUED is set before FileDownloader starts, and cancelDownload treats that state
                // as not started yet.
                cache.setStatus(audioUri, DownloadStatus.QUEUED);

                File d = new File(cache.getCachePath());
                // Creates the cache directory before a file path inside it is built; the result of
                // mkdirs is not checked.
                d.mkdirs();
                String path = cache.createFilePath(audioUri);
                cache.setPath(audioUri, path);

                Intent fileDownloader = new Intent(this, FileDownloader.class);
                fileDownloader.putExtra("com.mivorio.dev245803.app275428.extra.FROM_URI", audioUri);
                // The target path is read back from the cache instead of using the local path just
                // stored.
                fileDownloader.putExtra("com.mivorio.dev245803.app275428.extra.TO_PATH", cache.getFilePath(audioUri));
                fileDownloader.putExtra("com.mivorio.dev245803.app275428.extra.ACCEPT_HEADER", "audio/*");
                fileDownloader.putExtra("com.mivorio.dev245803.app275428.extra.AUTOPLAY", autoplay);
                // The downloader is always told not to overwrite, whatever overwriteCache was.
                fileDownloader.putExtra("com.mivorio.dev245803.app275428.extra.OVERWRITE", false);
                ArrayList<String> alt = new ArrayList<>();
                alt.add("text/html");
                fileDownloader.putStringArrayListExtra("com.mivorio.dev245803.app275428.extra.UNACCEPTABLE_MIME_TYPES", alt);
                startService(fileDownloader);

                return true;
            }

        }

        return false;
    }

    /**
     * Only the DOWNLOADING status sends a CANCEL to FileDownloader; QUEUED and every other status
     * leave things as they are.
     */
    public final void cancelDownload(String audioUri) {

        if (cache == null) return;

        if (audioUri != null && audioUri.length() > 0) {

            DownloadStatus status = cache.getStatus(audioUri);

            if (status == DownloadStatus.QUEUED) {

                // Do nothing. Download hasn't started

            } else if (status == DownloadStatus.DOWNLOADING) {

                // Builds an intent with the action, no data URI and an explicit FileDownloader
                // component.
                Intent intent = new Intent("com.mivorio.dev245803.app275428.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev245803.app275428.extra.FROM_URI", audioUri);
                startService(intent);

            }

        }

    }

    /**
     * Returns true whenever the entry is marked cached, even when its path is empty or the delete
     * is still running in the background.
     */
    public final boolean deleteCached(String audioUri) {

        if (cache == null) return false;

        if (audioUri != null && audioUri.length() > 0) {

            if (cache.isCached(audioUri)) {

                String path = cache.getFilePath(audioUri);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        // File exists and is ready to be deleted
                        FileDeleteTask concurrent = new FileDeleteTask(new FileDeleteCallback(this, audioUri, path));
                        // The delete runs in the background, and the callback is given the URI and
                        // path so it can update this service afterwards.
                        concurrent.execute(path);
                    } else {
                        // File has already been deleted
                        cache.setCached(audioUri, false);
                        // The entry stays in the map, now marked not cached but READY.
                        cache.setStatus(audioUri, DownloadStatus.READY);
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Skips a null or empty name, a null cache, or a name equal to savingFile; example: two calls
     * with "a.dat" start only one save until savingFile is reset.
     */
    private void startSave(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)) {
            Intent saveCache = new Intent(AudioCacheService.this, AudioCacheSaver.class);
            // The cast requires the cache to be an AudioCacheMap, and the whole map travels to the
            // saver as an intent extra.
            saveCache.putExtra("com.mivorio.dev245803.app275428.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            saveCache.putExtra("com.mivorio.dev245803.app275428.extra.FILENAME", filename);
            // The flags are set before startService so a second call made right away is already
            // filtered out.
            saving = true;
            savingFile = filename;
            startService(saveCache);
        }
    }

    /**
     * Follows the same guards as startSave, using loadingFile instead of savingFile.
     */
    final void startLoad(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile)) {
            Intent loadCache = new Intent(AudioCacheService.this, AudioCacheLoader.class);
            loadCache.putExtra("com.mivorio.dev245803.app275428.extra.FILENAME", filename);
            loading = true;
            loadingFile = filename;
            startService(loadCache);

            // Clears the pending load only when the load just started is the one queueLoad
            // deferred.
            if (filename.equals(pendingLoadFile)) pendingLoadFile = "";
        }
    }

    /**
     * Reports a finished load by file name under the LOADED action.
     */
    final void broadcastLoaded(String filename) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev245803.app275428.extra.FILENAME", filename);
        sendBroadcast(i);
    }

    /**
     * Reports a finished save by file name under the SAVED action.
     */
    final void broadcastSaved(String filename) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev245803.app275428.extra.FILENAME", filename);
        sendBroadcast(i);
    }

    /**
     * Reports a cancelled save or load by file name under the CANCELLED action.
     */
    final void broadcastCancelled(String filename) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev245803.app275428.AudioCache.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev245803.app275428.extra.FILENAME", filename);
        sendBroadcast(i);
    }

    /**
     * Example: with pendingSaveFile "a.dat", queueLoad("b.dat") stores "b.dat" as pending and
     * calls startSave("a.dat"), while queueLoad("a.dat") only clears the pending load; with
     * pendingSaveFile empty the load starts at once.
     */
    public final void queueLoad(String filename) {
        if (filename != null && filename.length() > 0) {

            if (pendingSaveFile == null || pendingSaveFile.length() == 0) {
                startLoad(filename);
            } else {

                // Save the current cache first; the load follows once saving ends
                if (!filename.equals(pendingSaveFile)) {
                    pendingLoadFile = filename;
                    startSave(pendingSaveFile);
                } else {
                    pendingLoadFile = "";
                }

            }

        }
    }

}
