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
 * A row per playlist track with its title and description; the current track's row is marked
 * with what it is doing (playing, paused or selected).
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    Playlist playlist;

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        title.setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        boolean current = playlist.isCurrentIndex(position);
        title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        ImageView indicator = (ImageView) row.findViewById(R.id.row_indicator);
        PlaybackState state = playlist.getPlaybackState();
        indicator.setImageResource(state == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        indicator.setVisibility(current && state != PlaybackState.Stopped ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
