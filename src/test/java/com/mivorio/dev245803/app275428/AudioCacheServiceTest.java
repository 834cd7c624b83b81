/*
 * Robolectric tests of AudioCacheService's download, cache, delete, save and load paths. Each
 * action starts a helper IntentService (FileDownloader, AudioCacheSaver or AudioCacheLoader), and
 * runNext takes that started intent and runs it synchronously. Results are checked through the
 * broadcasts the app sent and through the service's status, path and cache queries. Downloads come
 * from local HTTP servers that exist only for the duration of a test.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of the actions AudioCacheService accepts; the tests append DOWNLOAD, DELETE,
     * SAVE_CACHE or LOAD_CACHE.
     */
    private static final String ACTION = "com.mivorio.dev245803.app275428.AudioCache.action.";
    /**
     * Prefix of the extra keys, e.g. FROM_URI, AUTOPLAY and FILENAME.
     */
    private static final String EXTRA = "com.mivorio.dev245803.app275428.extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by tests that serve files, so that stopServer shuts it down after every test, even a
     * failing one.
     */
    private TestHttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the next intent the app started on a new instance of the service it names. */
    private <T extends IntentService> T runNext(Class<T> type) throws Exception {
        // Takes intents in the order the app started them, so calls must follow the order in which
        // the code starts services; the assertion catches a mismatch.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T service = Robolectric.setupService(type);
        // onHandleIntent is looked up reflectively because the service type is only known here as
        // T.
        java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        // Idling the main looper runs whatever the service posted, such as result broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private List<String> cacheBroadcasts() {
        List<String> names = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().startsWith("com.mivorio.dev245803.app275428.AudioCache.broadcast.")) {
                // Keeps only the last segment, e.g. "...AudioCache.broadcast.DOWNLOADED" becomes
                // "DOWNLOADED".
                names.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }
        return names;
    }

    private AudioCacheService download(String url) throws Exception {
        AudioCacheService service = Robolectric.setupService(AudioCacheService.class);
        // Start id 1, with AUTOPLAY set; the later repeat request in the first test omits it.
        service.onStartCommand(new Intent(ACTION + "DOWNLOAD").putExtra(EXTRA + "FROM_URI", url).putExtra(EXTRA + "AUTOPLAY", true), 0, 1);
        // The DOWNLOAD action must have started FileDownloader, which is run at once to fetch the
        // file.
        runNext(FileDownloader.class);
        return service;
    }

    @Test
    public void downloadCachesTheFileThenAnswersAlreadyInCacheThenDeletes() throws Exception {
        server = new TestHttpServer().serve("/show.mp3", "audio/mpeg", new byte[] { 1, 2, 3, 4 }, false);
        String url = server.url("/show.mp3");
        AudioCacheService service = download(url);
        // Both broadcasts must appear, with DOWNLOADING earlier in the list than DOWNLOADED.
        assertTrue(cacheBroadcasts().toString(), cacheBroadcasts().containsAll(List.of("DOWNLOADING", "DOWNLOADED")));
        assertTrue(cacheBroadcasts().indexOf("DOWNLOADING") < cacheBroadcasts().indexOf("DOWNLOADED"));
        File file = new File(service.getFilePath(url));
        // The file at the service's path holds exactly the four bytes that were served.
        assertEquals(4, file.length());
        assertTrue(service.isCached(url));

        // A second request for a URL that is already cached answers ALREADY_IN_CACHE straight
        // away, with no downloader run.
        service.onStartCommand(new Intent(ACTION + "DOWNLOAD").putExtra(EXTRA + "FROM_URI", url), 0, 2);
        assertEquals("ALREADY_IN_CACHE", cacheBroadcasts().get(cacheBroadcasts().size() - 1));

        // Deleting a cached file needs no network.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        service.onStartCommand(new Intent(ACTION + "DELETE").putExtra(EXTRA + "FROM_URI", url), 0, 3);
        // Deletion finishes asynchronously, so the test waits for the DELETED broadcast before it
        // checks the file.
        Wait.until(() -> cacheBroadcasts().contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void anHtmlAnswerEndsInError() throws Exception {
        // A 200 reply typed text/html stands for a server that answers with a page instead of
        // audio.
        server = new TestHttpServer().serve("/page", "text/html", "<html></html>".getBytes("UTF-8"), false);
        AudioCacheService service = download(server.url("/page"));
        // A non-audio reply must give status ERROR and an ERROR broadcast, and must leave no cache
        // entry.
        assertEquals(DownloadStatus.ERROR, service.getStatus(server.url("/page")));
        assertTrue(cacheBroadcasts().contains("ERROR"));
        assertFalse(service.isCached(server.url("/page")));
    }

    @Test
    public void cancelStopsASlowDownload() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below to build the URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // A length of 0 means a chunked reply with no declared size; the handler then sends
            // 100 chunks of 64 bytes, 100 ms apart, about 10 seconds in all.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[64]);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        slow.start();
        String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.mp3";
        try {
            AudioCacheService service = Robolectric.setupService(AudioCacheService.class);
            // Starts the download directly instead of through onStartCommand; the FileDownloader
            // intent it starts is taken next.
            service.download(url, false, false);
            Intent intent = shadowOf(app).getNextStartedService();
            FileDownloader downloader = Robolectric.setupService(FileDownloader.class);
            // The download runs on its own thread, so the test can cancel it while bytes are still
            // arriving.
            Thread worker = new Thread(() -> downloader.onHandleIntent(intent));
            worker.start();
            // Waiting for DOWNLOADING makes sure the cancel hits a transfer that is already in
            // progress.
            Wait.until(() -> service.getStatus(url) == DownloadStatus.DOWNLOADING);
            service.cancelDownload(url);
            // cancelDownload starts another intent, which is delivered to the same downloader
            // instance the worker is running in, not to a new one.
            downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
            // A bounded wait; the slow server alone would take about 10 seconds.
            worker.join(5000);
            Wait.until(() -> service.getStatus(url) == DownloadStatus.CANCELLED);
            // The pause and the final idle let any late result be posted and run, so the check
            // below shows that CANCELLED is not overwritten.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DownloadStatus.CANCELLED, service.getStatus(url));
            // A cancelled download leaves no partial file behind.
            assertFalse(new File(service.getFilePath(url)).exists());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void savedCacheLoadsBackAndQueueLoadSavesFirst() throws Exception {
        AudioCacheService first = Robolectric.setupService(AudioCacheService.class);
        // Seeds one cached entry directly instead of downloading it.
        first.setPath("http://127.0.0.1/a.mp3", "/sdcard/a.mp3");
        first.setCached("http://127.0.0.1/a.mp3", true);
        // The saver writes the cache to a.dat in the app's files directory, which is checked
        // further down.
        first.onStartCommand(new Intent(ACTION + "SAVE_CACHE").putExtra(EXTRA + "FILENAME", "a.dat"), 0, 1);
        runNext(AudioCacheSaver.class);
        assertEquals("SAVED", cacheBroadcasts().get(cacheBroadcasts().size() - 1));

        // A fresh service instance starts with no entries, so everything it reports comes from the
        // loaded file.
        AudioCacheService second = Robolectric.setupService(AudioCacheService.class);
        second.onStartCommand(new Intent(ACTION + "LOAD_CACHE").putExtra(EXTRA + "FILENAME", "a.dat"), 0, 1);
        runNext(AudioCacheLoader.class);
        assertTrue(second.isCached("http://127.0.0.1/a.mp3"));
        assertEquals("/sdcard/a.mp3", second.getFilePath("http://127.0.0.1/a.mp3"));
        // The MIME type comes back as audio/mpeg even though only a path and the cached flag were
        // set.
        assertEquals("audio/mpeg", second.getMimeType("http://127.0.0.1/a.mp3"));

        // Queueing a load starts two services in order: a saver first, then the loader for b.dat.
        second.queueLoad("b.dat");
        AudioCacheSaver saver = runNext(AudioCacheSaver.class);
        // The saver has run to completion, and a.dat is present in its files directory, before the
        // loader intent is examined.
        assertTrue(new File(saver.getFilesDir(), "a.dat").exists());
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheLoader.class.getName(), load.getComponent().getClassName());
        assertEquals("b.dat", load.getStringExtra(EXTRA + "FILENAME"));
    }
}
