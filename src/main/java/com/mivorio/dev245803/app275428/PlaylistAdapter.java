/*
 * Binds each Playlist track to a row, reading everything from the playlist on each getView, so
 * setPlaylist with notifyDataSetChanged is enough to refresh. The optional cache adds download
 * state to the description; the playlist's current index and playback state decide the bold title
 * and the play or pause icon.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row per playlist track with its title and description (and, with a cache, whether it is
 * cached or how its download stands); the current track's row is marked with what it is doing
 * (playing, paused or selected).
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    Playlist playlist;
    /** The download cache whose state the rows show, when the section has one. */
    AudioCacheStore cache;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when tracks are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every view below is set both ways to avoid stale bold text
        // or icons.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        title.setText(item.getTitle());
        String description = item.getDescription();
        if (cache != null && cache.hasItem(item.getUri())) {
            CacheItem cached = cache.getItem(item.getUri());
            // Gives, for example, "Live set (cached)", or the lowercased status name while the
            // track is not yet cached.
            description += " (" + (cached.isCached() ? "cached" : cached.getStatus().name().toLowerCase()) + ")";
        }
        ((TextView) row.findViewById(R.id.row_description)).setText(description);
        boolean current = playlist.isCurrentIndex(position);
        title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        ImageView indicator = (ImageView) row.findViewById(R.id.row_indicator);
        PlaybackState state = playlist.getPlaybackState();
        // The pause icon only when paused; Preparing and Playing both show play.
        indicator.setImageResource(state == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // A selected but stopped track is bold with no icon.
        indicator.setVisibility(current && state != PlaybackState.Stopped ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
