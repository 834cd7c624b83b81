/*
 * Holds one track's cache record (file path, MIME type, progress, download status and cached flag)
 * and carries it across a Parcel. The creator reads the fields back in the same order
 * writeToParcel writes them.
 */
package com.mivorio.dev245803.app275428;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the cache keeps for one track URI.
 */
public final class CacheItem implements Parcelable {
    String path = "";
    String mimeType = "";
    int progress;
    DownloadStatus status = DownloadStatus.NONE;
    boolean cached;

    /**
     * Each call returns a new item with the defaults: empty strings, zero progress, NONE and not
     * cached.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isCached() {
        return cached;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(mimeType);
        out.writeInt(progress);
        // The status travels by its constant name, so valueOf on read throws if the name matches
        // no DownloadStatus.
        out.writeString(status.name());
        // The flag is written as 1 or 0, and any value other than 1 reads back as false.
        out.writeInt(cached ? 1 : 0);
    }

    public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel in) {
            CacheItem item = new CacheItem();
            item.path = in.readString();
            item.mimeType = in.readString();
            item.progress = in.readInt();
            item.status = DownloadStatus.valueOf(in.readString());
            item.cached = in.readInt() == 1;
            return item;
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };
}
