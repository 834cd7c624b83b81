/*
 * Describes one track: its URI, title, description and Location, plus album, artist and year,
 * which can be set after construction. The Location decides how the track plays and caches: ASSET
 * tracks are opened from the app's assets, STREAM tracks are live and cannot seek, and only REMOTE
 * tracks are cacheable. Identity rests on the URI alone, and an item travels between components as
 * a Parcel of seven strings.
 */
package com.mivorio.dev245803.app275428;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist, named by its URI: a live stream, a file in the app's assets (its URI
 * is the path under the playlist's folder) or a remote file that can be downloaded to the cache.
 */
public final class AudioItem implements Parcelable {
    public enum Location {
        STREAM, ASSET, REMOTE;

        public boolean isStream() {
            return this == STREAM;
        }

        /** The location a track type from the resource arrays names; remote files by default. */
        static Location forType(String type) {
            if ("stream".equals(type)) {
                return STREAM;
            }
            // Any type other than "stream" or "asset", including null, maps to REMOTE.
            return "asset".equals(type) ? ASSET : REMOTE;
        }
    }

    final String uri;
    final String title;
    final String description;
    final Location location;
    String album = "";
    String artist = "";
    String year = "";

    AudioItem(String uri, String title, String description, Location location) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.location = location;
    }

    public static AudioItem empty() {
        // The empty item is REMOTE, so it counts as cacheable.
        return new AudioItem("", "", "", Location.REMOTE);
    }

    public static boolean isSame(AudioItem a, AudioItem b) {
        // Two nulls are the same; a null compared with an item is not.
        return a == b || (a != null && a.matches(b));
    }

    /** The cache knows a track by its URI. */
    public String getId() {
        return uri;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isAsset() {
        return location == Location.ASSET;
    }

    public boolean isLiveBroadcast() {
        return location.isStream();
    }

    public boolean isCacheable() {
        return location == Location.REMOTE;
    }

    /** Tracks in the app are ready to play; remote files are not until downloaded. */
    public DownloadStatus getCacheState() {
        return isCacheable() ? DownloadStatus.NONE : DownloadStatus.READY;
    }

    public boolean matches(AudioItem other) {
        // Only URIs are compared, so two items with different titles but the same URI match.
        return other != null && uri.equals(other.uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The array order is the format: createFromParcel reads indexes 0 to 6 in this same order,
        // so the two must change together.
        out.writeStringArray(new String[] { uri, title, description, location.name(), album, artist, year });
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String[] v = in.createStringArray();
            // valueOf throws for a name that no Location has.
            AudioItem item = new AudioItem(v[0], v[1], v[2], Location.valueOf(v[3]));
            item.album = v[4];
            item.artist = v[5];
            item.year = v[6];
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
