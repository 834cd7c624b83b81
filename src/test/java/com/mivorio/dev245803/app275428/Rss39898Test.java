/*
 * Tests the news feed section against entries stored through the app's content provider. The list
 * shows them newest first with relative ages, a tap opens the paging reader, and pull-to-refresh
 * or the refresh item starts the feed service. storeEntries() writes rows the same way the feed
 * service would before the activity is built, so the first load finds them. list() lays the list
 * out at a fixed size, because list rows exist as child views only after layout.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class Rss39898Test {
    /**
     * Produces the UTC timestamp text the entries table sorts on, for a moment the given number of
     * milliseconds before now.
     */
    private static String ago(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - millis));
    }

    /** Stores two entries in the section's channel, as RssService stores them. */
    private static void storeEntries() {
        ContentValues channel = new ContentValues();
        channel.put("link", RuntimeEnvironment.getApplication().getString(R.string.Rss39898_rss_feed_url));
        // The new channel's id is the last path segment of the URI that the insert returns.
        String id = RuntimeEnvironment.getApplication().getContentResolver().insert(ChannelColumns.channelsUri, channel).getLastPathSegment();
        // Ages of two hours and five minutes give the "2 hours ago" and "5 minutes ago" labels.
        // The title with an escaped ampersand shows how entity text is decoded in the list but
        // kept in the page markup.
        String[][] rows = { { "Older", ago(2 * 3600 * 1000L) }, { "Newer &amp; better", ago(5 * 60 * 1000L) } };
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("channel_id", id);
            values.put("title", row[0]);
            values.put("summary", "About " + row[0]);
            values.put("content", "<p>Body of " + row[0] + "</p>");
            // Each link ends with its title's length, so the two rows have different links.
            values.put("link", "http://127.0.0.1/" + row[0].length());
            values.put("pubdate", row[1]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(EntryColumns.entriesUri, values);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(Rss39898 activity) {
        ListView list = activity.getListView();
        // Without measure and layout, getChildAt returns nothing, because the list creates row
        // views only while laying out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void listsStoredEntriesNewestFirstAndOpensThePagerOnTheTappedOne() {
        storeEntries();
        Rss39898 activity = Robolectric.buildActivity(Rss39898.class).setup().get();
        // Building the activity always starts a feed fetch for the section's feed URL.
        Intent fetch = shadowOf(activity).getNextStartedService();
        assertEquals(RssService.class.getName(), fetch.getComponent().getClassName());
        assertEquals(activity.getString(R.string.Rss39898_rss_feed_url), fetch.getStringExtra("URL"));
        ListView list = list(activity);
        // Three rows for two entries, with the entries starting at position 1 and the newest
        // first.
        assertEquals(3, list.getCount());
        View first = list.getChildAt(1);
        assertEquals("Newer & better", text(first, R.id.entry_title));
        assertEquals("5 minutes ago", text(first, R.id.entry_date));
        assertEquals("2 hours ago", text(list.getChildAt(2), R.id.entry_date));

        list.performItemClick(first, 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), open.getComponent().getClassName());
        RSSClassicContentActivity pager = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
        WebViewPager view = (WebViewPager) pager.findViewById(R.id.pager);
        // The reader pages through both entries, in the list's order, starting on the tapped one.
        assertEquals(2, view.getAdapter().getCount());
        assertEquals(0, view.getCurrentItem());
        // The page's heading reads as the list's title does.
        WebView page = (WebView) pager.findViewById(R.id.content_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("<h3>Newer &amp; better</h3>"));
    }

    @Test
    public void pullAndRefreshItemStartTheServiceAndTheHeaderRefreshesUntilProcessed() {
        ActivityController<Rss39898> controller = Robolectric.buildActivity(Rss39898.class).setup();
        Rss39898 activity = controller.get();
        // Drops the fetch started on launch, so the intents checked below come only from the pull
        // and the menu item.
        shadowOf(activity).clearStartedServices();
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        list(activity);
        long t = SystemClock.uptimeMillis();
        // Pressing near the top and dragging 390 px down pulls the header far enough to trigger a
        // refresh on release.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        assertNotNull(shadowOf(activity).getNextStartedService());
        TextView label = (TextView) activity.findViewById(R.id.pull_to_refresh_text);
        assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());

        // The feed service's FEED_PROCESSED broadcast is what resets the header. It is sent with
        // the default category so the activity's receiver matches it.
        activity.sendBroadcast(new Intent(RSSActivityBase.FEED_PROCESSED).addCategory(Intent.CATEGORY_DEFAULT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());

        activity.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(R.id.menu_refresh)));
        assertNotNull(shadowOf(activity).getNextStartedService());
        assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());
        // The menu refresh starts exactly one service.
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
