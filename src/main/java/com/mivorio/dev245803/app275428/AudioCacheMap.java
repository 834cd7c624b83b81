/*
 * Keeps one CacheItem per track URI in a HashMap and implements AudioCacheStore on top of it.
 * Reads never add entries: getItem, and every getter built on it, falls back to CacheItem.empty()
 * for an unknown URI. Every setter goes through entry(), which creates the item on first use. Only
 * status changes are reported to the listener, and only the items map is written to a Parcel, so a
 * map read back through CREATOR has no listener.
 */
package com.mivorio.dev245803.app275428;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache as a map of track URIs to CacheItems, parcelled to the saver and from the loader.
 * Setting anything for an unknown URI adds an entry for it.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    /** A shared empty store, for holders that have none yet. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items;
    private CacheListener listener;

    public AudioCacheMap() {
        this(new HashMap<String, CacheItem>());
    }

    private AudioCacheMap(Map<String, CacheItem> items) {
        this.items = items;
    }

    private CacheItem entry(String audioUri) {
        // Creates and stores a fresh CacheItem when the URI has none, so a setter called on a new
        // URI makes hasItem true from then on.
        CacheItem item = items.get(audioUri);
        if (item == null) {
            item = new CacheItem();
            items.put(audioUri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String audioUri) {
        CacheItem item = items.get(audioUri);
        // The empty item is returned without being stored, so asking about an unknown URI leaves
        // hasItem false.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCachePath() {
        // The path is built from the external storage root on every call rather than kept in a
        // field.
        return Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev245803.app275428/files/audio";
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String audioUri, int progress) {
        entry(audioUri).progress = progress;
    }

    @Override
    public void setProgressAndStatus(String audioUri, int progress, DownloadStatus status) {
        setProgress(audioUri, progress);
        setStatus(audioUri, status);
    }

    @Override
    public void setStatus(String audioUri, DownloadStatus status) {
        CacheItem item = entry(audioUri);
        // Setting the same status again does not notify, so the listener sees only real changes.
        if (item.status != status) {
            item.status = status;
            if (listener != null) {
                listener.onStatusChanged(audioUri, status);
            }
        }
    }

    @Override
    public void setPath(String audioUri, String path) {
        CacheItem item = entry(audioUri);
        item.path = path;
        String type = URLConnection.guessContentTypeFromName(path);
        // The type is guessed from the path's file extension; an unknown extension stores an empty
        // string rather than null.
        item.mimeType = type != null ? type : "";
    }

    @Override
    public void setCached(String audioUri, boolean value) {
        entry(audioUri).cached = value;
    }

    @Override
    public boolean isCached(String audioUri) {
        return getItem(audioUri).cached;
    }

    @Override
    public DownloadStatus getStatus(String audioUri) {
        return getItem(audioUri).status;
    }

    @Override
    public String getFilePath(String audioUri) {
        return getItem(audioUri).path;
    }

    @Override
    public String getMimeType(String audioUri) {
        return getItem(audioUri).mimeType;
    }

    @Override
    public String createFilePath(String audioUri) {
        // The hex hashCode of the whole URI goes in front of the guessed file name, so two URIs
        // that end in the same file name get different paths unless their hash codes are equal.
        return getCachePath() + "/" + Integer.toHexString(audioUri.hashCode()) + "_" + URLUtil.guessFileName(audioUri, null, null);
    }

    @Override
    public boolean hasItem(String audioUri) {
        return items.containsKey(audioUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelMapUtils.writeStringMap(items, out);
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            return new AudioCacheMap(ParcelMapUtils.readStringMap(in, CacheItem.class));
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
