/*
 * Runs the feed service synchronously on RSS 2.0, Atom and RDF feeds served locally, then reads
 * back what it stored through the entries provider. It also checks the error toasts, the service's
 * worker shutdown and the database helper's trimming of large channels. fetch() builds the same
 * intent for every case: a channel id, a URL and media support on. rows() turns each stored entry
 * into strings, including the size of the stored thumbnail image, so one assert covers both the
 * URL column and the saved image.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;


import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TestHttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Uses a fresh service for each fetch; the other overload lets a test reuse one service.
     */
    private void fetch(String url, long channel) throws Exception {
        fetch(Robolectric.setupService(RssService.class), url, channel);
    }

    private void fetch(RssService service, String url, long channel) {
        Intent intent = new Intent(context, RssService.class);
        intent.putExtra("CHANNEL_ID", channel);
        intent.putExtra("URL", url);
        intent.putExtra("MEDIA_SUPPORT", true);
        service.onHandleIntent(intent);
    }

    private String[] row(long channel) {
        return rows(channel, 1)[0];
    }

    /** The channel's entries, oldest first, with the thumbnail stored for each as a sixth value. */
    private String[][] rows(long channel, int count) {
        // Sorted oldest first by the stored UTC timestamp text, whose fixed format makes text
        // order match time order.
        Cursor c = context.getContentResolver().query(EntryColumns.entriesUri,
                new String[] { "title", "link", "summary", "pubdate", "thumb", "_id" }, "channel_id=?",
                new String[] { String.valueOf(channel) }, "pubdate ASC");
        assertEquals(count, c.getCount());
        String[][] values = new String[count][];
        for (int i = 0; c.moveToNext(); i++) {
            Bitmap stored = null;
            // Each entry's own URI opens its stored thumbnail. An entry without one throws or
            // decodes to null, and its sixth value stays null.
            try (InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(EntryColumns.entriesUri, c.getLong(5)))) {
                stored = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // no thumbnail stored for this entry
            }
            values[i] = new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    stored == null ? null : stored.getWidth() + "x" + stored.getHeight() };
        }
        c.close();
        return values;
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4 by 4 image, so a thumbnail that was downloaded and stored reads back as "4x4".
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void gzippedRss20EntryLandsWithItsThumbnail() throws Exception {
        server = new TestHttpServer();
        String thumb = server.url("/t.png");
        server.serve("/t.png", "application/octet-stream", png(), false)
            .serve("/rss", "application/rss+xml", ("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
                + "<channel><title>C</title><item><title>First</title><link>http://example.org/1</link>"
                + "<description>&lt;p&gt;Hello &lt;b&gt;world&lt;/b&gt;&lt;/p&gt;</description>"
                + "<pubDate>Tue, 10 Jun 2025 04:00:00 GMT</pubDate><media:thumbnail url=\"" + thumb + "\"/></item>"
                + "<item><title>Undated</title><link>http://example.org/2</link><pubDate>June 10, 2025</pubDate></item>"
                + "</channel></rss>").getBytes("UTF-8"), true);
        // Fetching the same gzipped feed twice must still leave two rows, so a repeated fetch adds
        // no duplicates.
        fetch(server.url("/rss"), 1);
        fetch(server.url("/rss"), 1);
        String[][] rows = rows(1, 2);
        String[] row = rows[0];
        // An unreadable date is stored as the fetch time, not as text that sorts above every date.
        assertEquals("Undated", rows[1][0]);
        assertTrue(rows[1][3].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        assertEquals("4x4", row[5]);
        assertEquals("First", row[0]);
        assertEquals("http://example.org/1", row[1]);
        // The description's markup is stripped and only the text is kept.
        assertEquals("Hello world", row[2]);
        // Dates are stored normalised to UTC in this fixed format.
        assertEquals("2025-06-10T04:00:00Z", row[3]);
        // The thumb column holds the media thumbnail's URL, while the image bytes are stored
        // separately.
        assertEquals(thumb, row[4]);
        List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
        // A fetch is bracketed by a starting broadcast first and a processed broadcast last. The
        // last one's STARTING extra is false.
        assertEquals("com.mivorio.dev245803.app275428.intent.action.FEED_STARTING", sent.get(0).getAction());
        assertEquals("com.mivorio.dev245803.app275428.intent.action.FEED_PROCESSED", sent.get(sent.size() - 1).getAction());
        assertFalse(sent.get(sent.size() - 1).getBooleanExtra("STARTING", true));
    }

    @Test
    public void atomEntryResolvesItsLinkAgainstXmlBase() throws Exception {
        server = new TestHttpServer();
        String thumb = server.url("/t.png");
        server.serve("/t.png", "application/octet-stream", png(), false)
            .serve("/atom", "application/atom+xml", ("<feed xmlns=\"http://www.w3.org/2005/Atom\" xml:base=\"http://example.org/news/\">"
                + "<title>A</title><entry><title>Atom one</title><link rel=\"alternate\" type=\"text/html\" href=\"one.html\"/>"
                + "<summary>Short</summary><updated>2025-06-11T10:30:00+02:00</updated>"
                + "<content type=\"html\">&lt;img src=\"" + thumb + "\"&gt; body</content></entry></feed>").getBytes("UTF-8"), false);
        fetch(server.url("/atom"), 2);
        String[] row = row(2);
        assertEquals("Atom one", row[0]);
        // The relative href resolves against the feed's xml:base.
        assertEquals("http://example.org/news/one.html", row[1]);
        assertEquals("Short", row[2]);
        // The +02:00 offset is converted to UTC: 10:30 local becomes 08:30Z.
        assertEquals("2025-06-11T08:30:00Z", row[3]);
        // Without a media thumbnail, the first image in the HTML content supplies the thumbnail.
        assertEquals(thumb, row[4]);
    }

    @Test
    public void rdfItemLandsWithItsDcDate() throws Exception {
        server = new TestHttpServer();
        String thumb = server.url("/t.png");
        server.serve("/t.png", "application/octet-stream", png(), false)
            .serve("/rdf", "application/rdf+xml", ("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>R</title></channel>"
                + "<item><title>Rdf one</title><link>http://example.org/r1</link><description>Plain &lt;img src=\"" + thumb + "\"&gt;</description>"
                + "<dc:date>2025-06-12T00:00:00Z</dc:date></item></rdf:RDF>").getBytes("UTF-8"), false);
        fetch(server.url("/rdf"), 3);
        String[] row = row(3);
        assertEquals("Rdf one", row[0]);
        assertEquals("http://example.org/r1", row[1]);
        // The image tag is removed from the description, leaving the trimmed text.
        assertEquals("Plain", row[2]);
        assertEquals("2025-06-12T00:00:00Z", row[3]);
        assertEquals(thumb, row[4]);
    }

    @Test
    public void unreachableOrMalformedFeedShowsItsErrorAndStoresNothing() throws Exception {
        server = new TestHttpServer();
        server.serve("/bad", "application/rss+xml", "<rss><channel><item></channel>".getBytes("UTF-8"), false);
        RssService service = Robolectric.setupService(RssService.class);
        System.gc();
        // An unreachable port makes the fetch fail, and the failure is reported by one toast.
        fetch(service, "http://127.0.0.1:1/feed", 4);
        // The toast is posted to the main looper, so the looper must run before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        System.gc();
        // A feed whose tags do not close gives the parse-error toast, and neither failed fetch
        // stores an entry.
        fetch(service, server.url("/bad"), 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Error parsing XML", ShadowToast.getTextOfLatestToast());
        Cursor c = context.getContentResolver().query(EntryColumns.entriesUri, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();

        // Once destroyed, the service's worker thread ends.
        Looper worker = org.robolectric.util.ReflectionHelpers.getField(service, "mServiceLooper");
        service.onDestroy();
        worker.getThread().join(5000);
        assertFalse(worker.getThread().isAlive());
    }

    @Test
    public void helperTrimsAChannelPastTwoHundredToTheNewestHundred() {
        ContentValues channel = new ContentValues();
        channel.put("title", "Five");
        String id = context.getContentResolver().insert(ChannelColumns.channelsUri, channel).getLastPathSegment();
        for (int i = 0; i < 250; i++) {
            ContentValues values = new ContentValues();
            values.put("channel_id", id);
            // Two-digit minute and second fields keep text order equal to insert order; for
            // example, i = 150 gives minutes 2 and seconds 30.
            values.put("pubdate", String.format("2025-01-01T00:%02d:%02dZ", i / 60, i % 60));
            context.getContentResolver().insert(EntryColumns.entriesUri, values);
        }
        // Opening the helper runs its trim. The channel has 250 entries, more than 200, so only
        // the newest 100 are kept: i from 150 to 249.
        new RSSFeedDatabaseHelper(context).close();
        Cursor c = context.getContentResolver().query(EntryColumns.entriesUri, new String[] { "pubdate" },
                null, null, "pubdate ASC");
        assertEquals(100, c.getCount());
        c.moveToFirst();
        // The oldest survivor is i = 150, which is 2 minutes and 30 seconds.
        assertEquals("2025-01-01T00:02:30Z", c.getString(0));
        c.close();
    }
}
