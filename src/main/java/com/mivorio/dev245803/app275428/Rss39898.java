/*
 * Shows an RSS feed in a pull-to-refresh list and gives the base activity its feed URL, row
 * layout, list view, detail activity and refresh hooks. Taps and long presses are turned into
 * entry indexes with itemOffset and passed to openEntry and showEntryActions. The list's scroll
 * state is captured in onSaveInstanceState, picked up in onRestoreInstanceState and applied once
 * in onResume.
 */
package com.mivorio.dev245803.app275428;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

/**
 * News list activity.
 */
public class Rss39898 extends RSSActivityBase implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private PullToRefreshListView pullRefreshListView;

    /**
     * True by default, which also selects the media row layout.
     */
    private boolean refreshable = true;
    private boolean mediaContent = false;

    /**
     * Passed to the base class through getDisplayMode.
     */
    LinkAction displayMode = LinkAction.SHOW_RSS_CONTENT;

    /**
     * Holds the list state between restore and resume, and is set again on each save.
     */
    private Parcelable listState = null;
    /**
     * Starts at 0 and is decremented to -1 in onCreate, so list position 3 maps to entry index 2.
     */
    private int itemOffset = 0;

    @Override
    protected final LinkAction getDisplayMode() {
        return displayMode;
    }

    @Override
    protected final void setAdapter(RSSEntryListAdapter adapter) {
        if (this.pullRefreshListView != null) {
            ListView listView = this.pullRefreshListView.getRefreshableView();
            if (listView != null) {

                listView.setAdapter(adapter);

            }
        }
    }

    @Override
    protected final String getFeedUrl() {
        return this.getString(R.string.Rss39898_rss_feed_url);
    }

    @Override
    protected final boolean isRefreshable() {
        return refreshable;
    }

    @Override
    protected final boolean isMediaContent() {
        return mediaContent;
    }

    @Override
    protected final int getRowLayout() {
        // With refreshable set to true as declared, the media row layout is always chosen.
        return this.refreshable || this.mediaContent ? R.layout.rss_media_entry_row : R.layout.rss_entry_row;
    }

    @Override
    protected final ListView getListView() {
        return this.pullRefreshListView != null ? this.pullRefreshListView.getRefreshableView() : null;
    }

    @Override
    protected final void startRefresh() {
        if (this.pullRefreshListView != null) {
            this.pullRefreshListView.setRefreshing();
        }
    }

    @Override
    protected final void stopRefresh() {
        if (this.pullRefreshListView != null) {
            this.pullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    protected final Class getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }

    /**
     * @see com.mivorio.dev245803.app275428.RSSActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and list field are set before super.onCreate, so getListView already returns
        // the list when the base class runs.
        setContentView(R.layout.rss_list_rss39898);

        this.pullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);

        // List positions are shifted by one before being passed to the base class.
        itemOffset--;

        if (this.pullRefreshListView != null) {
            this.pullRefreshListView.setOnRefreshListener(new RefreshListener(this));

            ListView listView = this.pullRefreshListView.getRefreshableView();
            if (listView != null) {
                listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.list_divider_color)));
                // Divider height in pixels.
                listView.setDividerHeight(2);
                listView.setOnItemLongClickListener(this);
                listView.setOnItemClickListener(this);
            }
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();

        inflater.inflate(R.menu.rss_list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        int viewPos = itemOffset + position;

        this.openEntry(viewPos);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

        int viewPos = this.itemOffset + position;

        this.showEntryActions(viewPos);

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // The state is only stored here; it is applied in onResume, once the list exists again.
        this.listState = state.getParcelable("listState");

        super.onRestoreInstanceState(state);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        if (this.listState != null) {
            if (this.pullRefreshListView != null) {
                ListView listView = this.pullRefreshListView.getRefreshableView();
                listView.onRestoreInstanceState(this.listState);
            }

            // Clearing it keeps later resumes from resetting the scroll position.
            this.listState = null;
        }

        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.pullRefreshListView != null) {
            ListView listView = this.pullRefreshListView.getRefreshableView();
            // The list's current state replaces any earlier value; if the list is missing, the
            // previous state is saved instead.
            this.listState = listView.onSaveInstanceState();
        }

        outState.putParcelable("listState", this.listState);
    }
}
