/*
 * Base for the feed list screens. onCreate maps the feed URL to a channel id, inserting a channel
 * row if none exists, then queries that channel's entries newest first, hands an adapter over them
 * to the subclass and starts RssService for the feed. FEED_STARTING and FEED_PROCESSED broadcasts
 * drive the subclass's refresh indicator while the receiver is registered, from onCreate until
 * onDestroy. Subclasses supply the URL, row layout, list and detail activity, and a LinkAction
 * decides whether a tapped entry opens in the browser or in the detail pager.
 */
package com.mivorio.dev245803.app275428;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * A news list over one channel: finds or creates the channel row for the feed URL, lists its
 * entries newest first, and keeps them fresh through RssService.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    static final String FEED_STARTING = "com.mivorio.dev245803.app275428.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev245803.app275428.intent.action.FEED_PROCESSED";

    private long channelId;
    private Cursor entries;

    /**
     * Any action other than FEED_STARTING that reaches this receiver is FEED_PROCESSED, the only
     * other action in its filter, so it ends the indicator.
     */
    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FEED_STARTING.equals(intent.getAction())) {
                startRefresh();
            } else {
                stopRefresh();
            }
        }
    };

    protected abstract LinkAction getDisplayMode();

    protected abstract void setAdapter(RSSEntryListAdapter adapter);

    protected abstract String getFeedUrl();

    protected abstract boolean isRefreshable();

    protected abstract boolean isMediaContent();

    protected abstract int getRowLayout();

    protected abstract ListView getListView();

    protected abstract void startRefresh();

    protected abstract void stopRefresh();

    protected abstract Class getDetailActivityClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelId = findChannel(getFeedUrl());
        entries = getContentResolver().query(EntryColumns.entriesListUri, null, "channel_id=?",
                new String[] { String.valueOf(channelId) }, "pubdate DESC");
        // Layouts with thumbnails take the adapter constructor with the extra byte argument; this
        // is the only difference between the two branches.
        if (hasThumbnails()) {
            setAdapter(new RSSEntryListAdapter(this, entries, getListView(), getRowLayout(), (byte) 0));
        } else {
            setAdapter(new RSSEntryListAdapter(this, entries, getListView(), getRowLayout()));
        }
        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(feedReceiver, filter);
        fetchFeed();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the cursor opened in onCreate.
        unregisterReceiver(feedReceiver);
        entries.close();
        super.onDestroy();
    }

    private boolean hasThumbnails() {
        return getRowLayout() == R.layout.rss_media_entry_row;
    }

    /**
     * Looks up the channel by its link column. With no match it inserts a row holding only the
     * link and parses the new id from the last segment of the returned URI, so a URI ending in
     * channels/7 gives 7.
     */
    private long findChannel(String url) {
        Cursor cursor = getContentResolver().query(ChannelColumns.channelsUri, new String[] { "_id" }, "link=?",
                new String[] { url }, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("link", url);
        return Long.parseLong(getContentResolver().insert(ChannelColumns.channelsUri, values).getLastPathSegment());
    }

    private void fetchFeed() {
        Intent intent = new Intent(this, RssService.class);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("URL", getFeedUrl());
        // Media support is requested when the section shows media content or its rows have
        // thumbnails.
        intent.putExtra("MEDIA_SUPPORT", isMediaContent() || hasThumbnails());
        startService(intent);
    }

    /** Fetches the feed again, when the section allows it. */
    void refresh() {
        if (isRefreshable()) {
            fetchFeed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // Starts the indicator without waiting for the FEED_STARTING broadcast from the
            // service.
            startRefresh();
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void openEntry(int position) {
        openEntry(position, getDisplayMode());
    }

    private void openEntry(int position, LinkAction action) {
        // A negative position, or one past the end of the cursor, opens nothing.
        if (position < 0 || !entries.moveToPosition(position)) {
            return;
        }
        String link = entries.getString(entries.getColumnIndexOrThrow("link"));
        if (action == LinkAction.OPEN_LINK_IN_BROWSER) {
            ExternalLinkOpener.openLink(this, link);
            return;
        }
        Intent intent = new Intent(this, getDetailActivityClass());
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("ENTRY_POSITION", position);
        // OPEN_LINK_IN_APP shows the linked page in the pager; any other in-app action shows the
        // stored content.
        intent.putExtra("DISPLAY_OPTIONS", action == LinkAction.OPEN_LINK_IN_APP
                ? RSSClassicContentActivity.SHOW_LINK : RSSClassicContentActivity.SHOW_CONTENT);
        startActivity(intent);
    }

    /** Offers each way of opening the pressed entry. */
    protected void showEntryActions(final int position) {
        new AlertDialog.Builder(this).setItems(R.array.entry_actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's rows map by index onto LinkAction's declaration order, so
                // R.array.entry_actions must list the actions in that order.
                openEntry(position, LinkAction.values()[which]);
            }
        }).show();
    }
}
