/*
 * Collects tracks into one Playlist instance and hands it out from build. addTracks walks four
 * parallel arrays: ordinary entries become AudioItems located by their type, and remote playlist
 * entries are downloaded and parsed line by line into stream items. A volatile state lets another
 * thread cancel; the track loop and the remote read both check it, and build then leaves the state
 * CANCELLED.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a section's four resource arrays (files, titles, descriptions, track
 * types). A track whose type is "m3u" or "pls" is a remote playlist: adding it fetches that file
 * and adds each stream it lists.
 */
public final class PlaylistBuilder {
    private final Playlist playlist = new Playlist();
    /**
     * Volatile so that a cancel from a thread other than the one running addTracks is seen by its
     * loops.
     */
    private volatile OperationState state = OperationState.PENDING;

    /**
     * The context is not used.
     */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String activityClassName) {
        playlist.id = id;
        playlist.owner = activityClassName;
    }

    static boolean isPlaylistType(String type) {
        // An exact, case-sensitive match: "M3U" is treated as an ordinary track type.
        return "m3u".equals(type) || "pls".equals(type);
    }

    public String getId() {
        return playlist.id;
    }

    public PlaylistBuilder setId(String id) {
        playlist.id = id;
        return this;
    }

    public PlaylistBuilder setTitle(String title) {
        playlist.title = title;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        playlist.description = description;
        return this;
    }

    public PlaylistBuilder setArtwork(String artwork) {
        playlist.artwork = artwork;
        return this;
    }

    public PlaylistBuilder setOptions(int options) {
        playlist.options = options;
        return this;
    }

    public PlaylistBuilder setOwner(String activityClassName) {
        playlist.owner = activityClassName;
        return this;
    }

    public PlaylistBuilder setSource(PlaylistSource source) {
        playlist.source = source;
        return this;
    }

    public PlaylistBuilder setPlaybackOrder(PlaybackOrder order) {
        playlist.playbackOrder = order;
        return this;
    }

    public PlaylistBuilder setShuffled(boolean shuffled) {
        return setPlaybackOrder(shuffled ? PlaybackOrder.SHUFFLE : PlaybackOrder.SEQUENTIAL);
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        playlist.repeatMode = mode;
        return this;
    }

    public PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
    }

    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        state = OperationState.RUNNING;
        // Titles, descriptions and types are indexed by the files position, so each must be at
        // least as long as files.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            if (isPlaylistType(types[i])) {
                try {
                    addRemotePlaylist(files[i], titles[i], descriptions[i]);
                } catch (IOException e) {
                    // An unreachable remote playlist adds no tracks; the others still do.
                }
            } else {
                playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.Location.forType(types[i])));
            }
        }
        return this;
    }

    /** Adds the streams an m3u or pls file lists, titled by the file or else by the entry. */
    private void addRemotePlaylist(String url, String title, String description) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Entries are gathered first and added only after the read completes, so a read that fails
        // partway adds none of them.
        List<String[]> entries = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            String entryTitle = title;
            // Cancelling stops the reading, but the entries read so far are still added.
            while ((line = reader.readLine()) != null && !isCancelled()) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    // m3u: "#EXTINF:123,Song" sets the title of the next URL line to the text
                    // after the first comma.
                    entryTitle = line.substring(line.indexOf(',') + 1);
                } else if (line.matches("(?i)File\\d+=.*")) {
                    // pls: "File1=url" adds the stream under the playlist's own title until a
                    // TitleN line renames it.
                    entries.add(new String[] { line.substring(line.indexOf('=') + 1), title });
                } else if (line.matches("(?i)Title\\d+=.*") && !entries.isEmpty()) {
                    // A TitleN line renames the most recent entry, whatever its number; a title
                    // before any FileN line is ignored.
                    entries.get(entries.size() - 1)[1] = line.substring(line.indexOf('=') + 1);
                } else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[") && line.indexOf('=') == -1) {
                    entries.add(new String[] { line, entryTitle });
                    // Reset so that an #EXTINF title applies only to the line right after it.
                    entryTitle = title;
                }
            }
        } finally {
            reader.close();
            connection.disconnect();
        }
        for (String[] entry : entries) {
            playlist.items.add(new AudioItem(entry[0], entry[1], description, AudioItem.Location.STREAM));
        }
    }

    public Playlist build() {
        if (!isCancelled()) {
            state = OperationState.DONE;
        }
        if (playlist.playbackOrder == PlaybackOrder.SHUFFLE) {
            // Rebuilds the shuffled index list now that all items are present, since the builder's
            // setter only stores the order.
            playlist.setPlaybackOrder(PlaybackOrder.SHUFFLE);
        }
        // The same instance is returned on every call, so a later addTracks changes a playlist
        // already handed out.
        return playlist;
    }

    public boolean isPending() {
        return state == OperationState.PENDING;
    }

    public boolean isRunning() {
        return state == OperationState.RUNNING;
    }

    public boolean isCancelled() {
        return state == OperationState.CANCELLED;
    }

    public void cancel() {
        state = OperationState.CANCELLED;
    }
}
