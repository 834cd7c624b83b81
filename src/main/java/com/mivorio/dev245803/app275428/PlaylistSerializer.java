/*
 * Writes one playlist to a private app file as JSON holding its id, the save time and a "playlist"
 * object with its settings and tracks, and reads such a file back in two steps. First load fills
 * id, timestamp and the parsed JSON, then getPlaylist rebuilds a Playlist from that JSON. The
 * volatile state field goes from PENDING to RUNNING and then to DONE, FAILED or, when set from
 * outside the class, CANCELLED; the is* methods read it. getPlaylist needs a load that got as far
 * as parsing, and save needs the constructor that takes a playlist.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a playlist as a JSON file in the app's files, with its id and the time it was saved, and
 * loads one back.
 */
public final class PlaylistSerializer {
    /**
     * Set from the playlist before a save, or from the file's "id" key on load; getPlaylist gives
     * it to the rebuilt playlist.
     */
    String id;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis at save or from the file's
     * "timestamp" key at load.
     */
    long timestamp;
    /**
     * Volatile so that a CANCELLED set on another thread is seen by the read loop in load between
     * chunks.
     */
    volatile OperationState state = OperationState.PENDING;
    private Playlist playlist;
    private JSONObject json;

    public PlaylistSerializer() {
    }

    public PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        this.id = playlist.getId();
    }

    /**
     * Reads the file's id and timestamp; the tracks are read by getPlaylist. A file that is not
     * such JSON leaves the serializer failed.
     *
     * @throws java.io.FileNotFoundException when there is no such file
     */
    public void load(Context context, String filename) throws IOException {
        state = OperationState.RUNNING;
        InputStream in = context.openFileInput(filename);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            // Reading stops early once state turns CANCELLED, and the check after the stream is
            // closed then drops the partial bytes.
            while ((read = in.read(buffer)) != -1 && state != OperationState.CANCELLED) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        if (state == OperationState.CANCELLED) {
            return;
        }
        try {
            // The whole file is decoded as UTF-8 before parsing, the same encoding save writes.
            json = new JSONObject(bytes.toString("UTF-8"));
            id = json.getString("id");
            timestamp = json.getLong("timestamp");
            state = OperationState.DONE;
        } catch (JSONException e) {
            // Text that is not a JSON object, or one with no id or timestamp, ends here; in the
            // second case json still holds the parsed object.
            state = OperationState.FAILED;
        }
    }

    /** The playlist read by load, or null when it cannot be read. */
    public Playlist getPlaylist(Context context) {
        try {
            JSONObject p = json.getJSONObject("playlist");
            Playlist result = new Playlist();
            result.id = id;
            result.title = p.getString("title");
            result.description = p.getString("description");
            result.artwork = p.getString("artwork");
            result.options = p.getInt("options");
            result.owner = p.getString("owner");
            // Enum names are written with name() by save, so valueOf finds them; an unknown name
            // throws IllegalArgumentException rather than JSONException.
            result.source = PlaylistSource.valueOf(p.getString("source"));
            result.repeatMode = RepeatMode.valueOf(p.getString("repeatMode"));
            JSONArray items = p.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                AudioItem audioItem = new AudioItem(item.getString("uri"), item.getString("title"),
                        item.getString("description"), AudioItem.Location.valueOf(item.getString("location")));
                audioItem.album = item.getString("album");
                audioItem.artist = item.getString("artist");
                audioItem.year = item.getString("year");
                result.items.add(audioItem);
            }
            // Playback order and current index are set last, once result.items holds every track
            // from the file.
            result.setPlaybackOrder(PlaybackOrder.valueOf(p.getString("playbackOrder")));
            result.selectTrack(p.getInt("currentIndex"));
            return result;
        } catch (JSONException e) {
            // A missing key or wrong type marks the whole operation FAILED, even after load had
            // set DONE.
            state = OperationState.FAILED;
            return null;
        }
    }

    public void save(Context context, String filename) throws IOException {
        state = OperationState.RUNNING;
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                // Each track becomes one object with the seven keys getPlaylist reads back, with
                // its location stored by its enum name.
                items.put(new JSONObject().put("uri", item.uri).put("title", item.title).put("description", item.description)
                        .put("location", item.location.name()).put("album", item.album).put("artist", item.artist)
                        .put("year", item.year));
            }
            JSONObject p = new JSONObject().put("title", playlist.title).put("description", playlist.description)
                    .put("artwork", playlist.artwork).put("options", playlist.options).put("owner", playlist.owner)
                    .put("source", playlist.source.name()).put("repeatMode", playlist.repeatMode.name())
                    .put("playbackOrder", playlist.playbackOrder.name()).put("currentIndex", playlist.currentIndex)
                    .put("items", items);
            // The save time is taken just before writing, so the field and the file's "timestamp"
            // key both record this save.
            timestamp = System.currentTimeMillis();
            String text = new JSONObject().put("id", id).put("timestamp", timestamp).put("playlist", p).toString();
            // MODE_PRIVATE replaces any earlier file of that name in the same app files folder
            // that openFileInput reads in load.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            state = OperationState.DONE;
        } catch (JSONException e) {
            // A JSON error is passed on as an IOException that carries only its message, after
            // state is set to FAILED.
            state = OperationState.FAILED;
            throw new IOException(e.getMessage());
        }
    }

    public boolean isCancelled() {
        return state == OperationState.CANCELLED;
    }

    public boolean isFailed() {
        return state == OperationState.FAILED;
    }

    public boolean isPending() {
        return state == OperationState.PENDING;
    }

    public boolean isRunning() {
        return state == OperationState.RUNNING;
    }
}
