/*
 * Detail pager. It reads the channel and display option from the intent and queries the same
 * entries in the same pubdate-descending order as the list, so ENTRY_POSITION points at the same
 * row. It closes that cursor in onDestroy.
 */
package com.mivorio.dev245803.app275428;

import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The entries of a channel as a pager of pages, opened on the tapped one.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
    static final int SHOW_CONTENT = 0;
    static final int SHOW_LINK = 1;

    int displayOptions;
    private Cursor entries;

    /** The entry's fullest text: its content, else its description, else its summary. */
    static String getEntryContent(Cursor cursor) {
        // Null and empty columns are both skipped, and an entry with none of the three gives an
        // empty string.
        for (String column : new String[] { "content", "description", "summary" }) {
            String text = cursor.getString(cursor.getColumnIndexOrThrow(column));
            if (text != null && text.length() > 0) {
                return text;
            }
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_content_pager);
        displayOptions = getIntent().getIntExtra("DISPLAY_OPTIONS", SHOW_CONTENT);
        entries = getContentResolver().query(EntryColumns.entriesListUri, null, "channel_id=?",
                new String[] { String.valueOf(getIntent().getLongExtra("CHANNEL_ID", -1)) }, "pubdate DESC");
        WebViewPager pager = (WebViewPager) findViewById(R.id.pager);
        pager.setAdapter(new RSSContentPagerAdapter(this, this, getSupportFragmentManager(), entries));
        pager.setCurrentItem(getIntent().getIntExtra("ENTRY_POSITION", 0));
    }

    @Override
    protected void onDestroy() {
        entries.close();
        super.onDestroy();
    }
}
