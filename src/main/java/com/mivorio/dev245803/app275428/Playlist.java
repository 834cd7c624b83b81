/*
 * Holds a playlist's metadata, its AudioItem list and the selected index, and moves that selection
 * forward or back in either index order or a shuffled index list. PlaylistBuilder fills the
 * package-private fields directly; after that, selection goes through selectTrack, moveToNext and
 * moveToPrevious. It travels between components as a Parcelable, whose write and read order must
 * stay in step.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A section's tracks with the current selection, moved through in playback order under a repeat
 * mode. Two playlists share a source when they have the same id.
 */
public final class Playlist implements Parcelable {
    /**
     * The source's identity: isSameSource and matches compare only this, and getFolder reads its
     * part before the first slash.
     */
    String id = "";
    String title = "";
    String description = "";
    String artwork = "";
    int options;
    String owner = "";
    PlaylistSource source = PlaylistSource.AUTOMATIC;
    final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means nothing is selected; getCurrentItem then returns null.
     */
    int currentIndex = -1;
    PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playbackState = PlaybackState.Stopped;
    /** The item indices in shuffled order, while the order is SHUFFLE. */
    List<Integer> shuffled = new ArrayList<Integer>();

    Playlist() {
    }

    /** True when a track type names a remote playlist (m3u or pls), which expanding fetches. */
    static boolean isExpandable(Context context, int typesRes, int filesRes) {
        String[] types = context.getResources().getStringArray(typesRes);
        String[] files = context.getResources().getStringArray(filesRes);
        // Stops at the shorter array; the file names only bound the loop, and only the types are
        // checked.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (PlaylistBuilder.isPlaylistType(types[i])) {
                return true;
            }
        }
        return false;
    }

    /** Kept for the callers that check the model before reconciling playlists; holds no state. */
    static void checkState() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtwork() {
        return artwork;
    }

    public int getOptions() {
        return options;
    }

    public String getActivityClassName() {
        return owner;
    }

    /** The assets folder of the section, the first part of the id. */
    public String getFolder() {
        int slash = id.indexOf('/');
        // For "music/rock" this gives "music"; an id without a slash gives an empty folder.
        return slash == -1 ? "" : id.substring(0, slash);
    }

    public int size() {
        return items.size();
    }

    public int getCount() {
        return size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at the index, or null when there is none. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem get(int index) {
        return getItem(index);
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        // -1 is never current, even when nothing is selected.
        return index != -1 && index == currentIndex;
    }

    public void selectTrack(int index) {
        // An out-of-range index clears the selection rather than throwing.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // The first match wins, so with duplicate tracks the lowest index is returned.
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSameSource(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /** Same source and the same tracks in the same order. */
    public boolean matches(Playlist other) {
        if (!isSameSource(other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).matches(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean differsFrom(Playlist other) {
        return !matches(other);
    }

    /** True when every track of the other playlist is one of these. */
    public boolean contains(Playlist other) {
        if (other == null) {
            return false;
        }
        // Each track only needs one match here, so duplicates in the other list are not counted;
        // an empty other list counts as contained.
        for (AudioItem item : other.items) {
            if (indexOf(item) == -1) {
                return false;
            }
        }
        return true;
    }

    public PlaybackOrder getPlaybackOrder() {
        return playbackOrder;
    }

    public boolean isShuffled() {
        return playbackOrder == PlaybackOrder.SHUFFLE;
    }

    public void setPlaybackOrder(PlaybackOrder order) {
        playbackOrder = order;
        // A fresh list on each call: SEQUENTIAL leaves it empty and SHUFFLE fills it from the
        // items present now, so the order must be set after the items are in place.
        shuffled = new ArrayList<Integer>();
        if (order == PlaybackOrder.SHUFFLE) {
            for (int i = 0; i < items.size(); i++) {
                shuffled.add(i);
            }
            Collections.shuffle(shuffled);
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /**
     * Selects the next track in playback order. A track that ended is played again under
     * ONE_TRACK; past the last track the order starts over only under ALL_TRACKS.
     *
     * @return false when there is no next track, the selection then stays
     */
    public boolean moveToNext(AdvanceMode mode) {
        if (items.isEmpty()) {
            return false;
        }
        // Only AUTOMATIC advances repeat the track; any other AdvanceMode still steps, and with
        // nothing selected it steps to the first track.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return true;
        }
        return step(1);
    }

    /** Selects the previous track in playback order, wrapping only under ALL_TRACKS. */
    public boolean moveToPrevious() {
        return !items.isEmpty() && step(-1);
    }

    private boolean step(int direction) {
        // While shuffled, position is where the current index sits in the shuffled list, not the
        // index itself.
        int position = isShuffled() ? shuffled.indexOf(currentIndex) : currentIndex;
        // With nothing selected, forward starts at position 0 and backward at the last; otherwise
        // it moves one from the current position.
        int next = position == -1 ? (direction > 0 ? 0 : items.size() - 1) : position + direction;
        if (next < 0 || next >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // Wraps under ALL_TRACKS: with 3 items, next 3 becomes 0 and next -1 becomes 2.
            next = (next + items.size()) % items.size();
        }
        // Shuffled example: with order [2, 0, 1] and track 0 current, position is 1 and next is 2,
        // so track 1 is selected.
        currentIndex = isShuffled() ? shuffled.get(next) : next;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Strings and enum names go as one array in this order; createFromParcel reads them back
        // by the same positions.
        out.writeStringArray(new String[] { id, title, description, artwork, owner, source.name(),
                playbackOrder.name(), repeatMode.name(), playbackState.name() });
        out.writeInt(options);
        out.writeInt(currentIndex);
        out.writeTypedList(items);
        out.writeList(shuffled);
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            Playlist playlist = new Playlist();
            String[] v = in.createStringArray();
            playlist.id = v[0];
            playlist.title = v[1];
            playlist.description = v[2];
            playlist.artwork = v[3];
            playlist.owner = v[4];
            // valueOf throws when a name no longer exists, so renaming an enum constant breaks
            // reading parcels written with the old name.
            playlist.source = PlaylistSource.valueOf(v[5]);
            playlist.playbackOrder = PlaybackOrder.valueOf(v[6]);
            playlist.repeatMode = RepeatMode.valueOf(v[7]);
            playlist.playbackState = PlaybackState.valueOf(v[8]);
            playlist.options = in.readInt();
            playlist.currentIndex = in.readInt();
            // Items, then the shuffled indices, in the order writeToParcel wrote them.
            in.readTypedList(playlist.items, AudioItem.CREATOR);
            in.readList(playlist.shuffled, Integer.class.getClassLoader());
            return playlist;
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
