/*
 * Builds one content-page fragment per cursor row for a pager. Each page takes the row's title,
 * link, body and a relative posted date, plus the owning activity's display options.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

public final class RSSContentPagerAdapter extends FragmentCursorAdapter {
    final RSSClassicContentActivity activity;

    public RSSContentPagerAdapter(RSSClassicContentActivity rssContentActivity, Context context, FragmentManager fragmentManager, Cursor cursor) {
        super(context, fragmentManager, cursor);
        this.activity = rssContentActivity;
    }

    @Override
    public final Fragment createFragment(Context context, Cursor cursor) {
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        String content = RSSClassicContentActivity.getEntryContent(cursor);
        String postedDate = "";
        String strPubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        // Null or empty dates, and dates that DateFormatUtils cannot parse, leave postedDate as
        // the empty string instead of failing.
        if (strPubDate != null && !strPubDate.equals("")) {
            Date pubDate = DateFormatUtils.parseDate(strPubDate);
            // now is read per page, so each fragment's relative date is measured from its own
            // creation time.
            Date now = new Date();
            if (pubDate != null) {
                postedDate = DateFormatUtils.formatRelative(context, pubDate, now);
            }
        }
        return RSSContentFragment.newInstance(title, link, content, postedDate, this.activity.displayOptions);
    }
}
