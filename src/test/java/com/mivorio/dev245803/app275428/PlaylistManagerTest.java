/*
 * Drives the Radio34017 and Radio34015 playlist managers by handing intents straight to
 * onHandleIntent and reading the broadcasts that Robolectric records. The tests cover expand,
 * load, save and cancel. A local TestHttpServer serves remote playlists, and managers with
 * rewritten resources route the expand's array lookups to it. Cancels arrive through
 * onStartCommand, either before the work they stop or, via a server handler, during a fetch. After
 * each run, readStatus shows the status the manager kept.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions and broadcasts carry a per-section prefix, while extras share one prefix across
     * sections.
     */
    private static final String PREFIX = "com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.";
    private static final String EXTRA = "com.mivorio.dev245803.app275428.PlaylistManager.extra.";
    /**
     * ArraysManager reads this whenever its first array is requested, so each test sets it before
     * handing over the expand intent.
     */
    static String stationUrl;
    private final Application app = RuntimeEnvironment.getApplication();
    private TestHttpServer server;

    /** A manager whose resource arrays list one remote playlist and one asset. */
    public static class ArraysManager extends Radio34017_PlaylistManager {
        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    // Ids 1 to 3 give files, titles and descriptions, and any other id, 4
                    // included, gives the types. The first row is therefore a pls playlist at
                    // stationUrl and the second an asset.
                    switch (id) {
                    case 1: return new String[] { stationUrl, "sample.wav" };
                    case 2: return new String[] { "Station", "Tone" };
                    case 3: return new String[] { "Streams", "Short tone" };
                    default: return new String[] { "pls", "asset" };
                    }
                }
            };
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    /**
     * Broadcasts are recorded in send order, so the last one is the newest reply.
     */
    private Intent last() {
        return broadcasts().get(broadcasts().size() - 1);
    }

    /**
     * Two tracks, an asset and a remote file, owned by the activity class name owner.
     */
    private static Playlist playlist() {
        return new PlaylistBuilder("Radio34017/test", "owner").setTitle("T")
                .addTracks(new String[] { "a.mp3", "http://127.0.0.1/b.mp3" }, new String[] { "A", "B" },
                        new String[] { "", "" }, new String[] { "asset", "remote" }).build();
    }

    /**
     * The four resource ids match ArraysManager's switch. SAVE_AFTER_EXPANDING makes the manager
     * write the result to expanded.json after broadcasting it.
     */
    private Intent expandIntent() {
        return new Intent(PREFIX + "action.EXPAND").putExtra(EXTRA + "PLAYLIST", new PlaylistBuilder("Radio34017/test", "owner").build())
                .putExtra(EXTRA + "FILES_RES_ID", 1).putExtra(EXTRA + "TITLES_RES_ID", 2)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4)
                .putExtra(EXTRA + "FILENAME", "expanded.json").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    @Test
    public void expandFetchesTheRemotePlaylistBroadcastsItThenSavesIt() throws Exception {
        // Two pls entries, of which only the first has a title.
        server = new TestHttpServer().serve("/station.pls", "audio/x-scpls",
                "[playlist]\nFile1=http://127.0.0.1:9/live\nTitle1=Live one\nFile2=http://127.0.0.1:9/backup\nNumberOfEntries=2\n".getBytes("UTF-8"), false);
        stationUrl = server.url("/station.pls");
        Radio34017_PlaylistManager manager = Robolectric.setupService(ArraysManager.class);
        // Called directly, the intent is handled on the test thread, so every broadcast exists
        // when the call returns.
        manager.onHandleIntent(expandIntent());

        Intent expanded = broadcasts().get(0);
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", expanded.getAction());
        Playlist playlist = expanded.getParcelableExtra(EXTRA + "PLAYLIST");
        // The two pls entries replace the playlist row. The first keeps Title1; the second has
        // none, so it takes the row's title Station, and it is a stream. The asset row follows at
        // index 2.
        assertEquals(3, playlist.size());
        assertEquals("http://127.0.0.1:9/live", playlist.getUri(0));
        assertEquals("Live one", playlist.get(0).getTitle());
        assertEquals("Station", playlist.get(1).getTitle());
        assertTrue(playlist.get(1).getLocation().isStream());
        assertTrue(playlist.get(2).isAsset());
        // The save follows the expanded broadcast, so its notice is the last one.
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", last().getAction());
        assertEquals(PlaylistStatus.SAVED, Radio34017_PlaylistManager.readStatus(manager));

        // Loading the saved file must give back matching tracks and keep the owning activity class
        // name.
        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", "expanded.json"));
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", last().getAction());
        Playlist loaded = last().getParcelableExtra(EXTRA + "PLAYLIST");
        assertTrue(loaded.matches(playlist));
        assertEquals("owner", loaded.getActivityClassName());
    }

    @Test
    public void expandOfAnUnreachablePlaylistKeepsTheOtherTracks() {
        // Nothing is served at this address, so the fetch fails. The expand still succeeds,
        // keeping only the asset row: 1 track.
        stationUrl = "http://127.0.0.1:1/station.pls";
        Radio34017_PlaylistManager manager = Robolectric.setupService(ArraysManager.class);
        manager.onHandleIntent(expandIntent());
        Intent expanded = broadcasts().get(0);
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", expanded.getAction());
        assertEquals(1, ((Playlist) expanded.getParcelableExtra(EXTRA + "PLAYLIST")).size());
    }

    @Test
    public void loadRejectsStaleAndMissingFilesAndSaveNeedsAPlaylist() throws Exception {
        Radio34017_PlaylistManager manager = Robolectric.setupService(Radio34017_PlaylistManager.class);
        new PlaylistSerializer(playlist()).save(app, "old.json");
        // The 5 ms sleep makes the file older than the 1 ms MAX_AGE_MILLISECS passed below, so the
        // load reports STALE.
        Thread.sleep(5);
        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", "old.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", last().getAction());
        assertEquals("STALE", last().getStringExtra(EXTRA + "STATUS"));

        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", "none.json"));
        assertEquals("NOT_FOUND", last().getStringExtra(EXTRA + "STATUS"));
        // isLoading is false again after a failed load.
        assertFalse(Radio34017_PlaylistManager.isLoading(manager));

        // A save with a file name but no PLAYLIST extra yields an ERROR broadcast with status
        // ERROR_SAVING.
        manager.onHandleIntent(new Intent(PREFIX + "action.SAVE").putExtra(EXTRA + "FILENAME", "x.json"));
        assertEquals(PREFIX + "broadcast.ERROR", last().getAction());
        assertEquals("ERROR_SAVING", last().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void cancelStopsTheLoadThatFollows() throws Exception {
        Radio34017_PlaylistManager manager = Robolectric.setupService(Radio34017_PlaylistManager.class);
        new PlaylistSerializer(playlist()).save(app, "p.json");
        // The cancel arrives the way a started service receives it. It makes the next handled load
        // stop, with an ERROR broadcast and status CANCELLED_LOADING.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", "p.json"));
        assertEquals(PREFIX + "broadcast.ERROR", last().getAction());
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio34017_PlaylistManager.readStatus(manager));
    }

    /** An expand of the section's own arrays, whose playlist fetch from the server runs cancel. */
    private Intent expandCancelledOnFetch(String section, String path, Runnable cancel, int... arrays) {
        // The handler runs cancel while the manager waits on this fetch, then answers 404 with no
        // body (-1), so cancellation lands mid-build. The returned expand names the section's own
        // four array ids.
        server.server.createContext(path, exchange -> {
            cancel.run();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        return new Intent("com.mivorio.dev245803.app275428." + section + ".PlaylistManager.action.EXPAND")
                .putExtra(EXTRA + "PLAYLIST", new PlaylistBuilder(section + "/test", "owner").build())
                .putExtra(EXTRA + "FILES_RES_ID", arrays[0]).putExtra(EXTRA + "TITLES_RES_ID", arrays[1])
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", arrays[2]).putExtra(EXTRA + "TRACK_TYPES_RES_ID", arrays[3]);
    }

    @Test
    public void cancelDuringTheBuildIsReportedOnceAsCancelledInBothManagers() throws Exception {
        server = new TestHttpServer();
        // Points the rewritten arrays at this server, so the manager's playlist fetch reaches the
        // cancelling handler.
        LocalArraysManager.base = server.url("/");
        Radio34017_PlaylistManager manager = Robolectric.setupService(LocalArraysManager.class);
        Intent expand = expandCancelledOnFetch("Radio34017", "/radio34017/station.pls",
                () -> manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 2), R.array.Radio34017_track_files,
                R.array.Radio34017_track_titles, R.array.Radio34017_track_descriptions, R.array.Radio34017_track_types);
        manager.onHandleIntent(expand);
        // Exactly one broadcast: the cancellation is reported once, as CANCELLED_EXPANDING, and
        // nothing follows it.
        assertEquals(1, broadcasts().size());
        assertEquals("CANCELLED_EXPANDING", last().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio34017_PlaylistManager.readStatus(manager));

        String prefix = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.";
        Radio34015_PlaylistManager other = Robolectric.setupService(LocalArraysManager.Of34015.class);
        other.onHandleIntent(expandCancelledOnFetch("Radio34015", "/radio34015/station.m3u",
                () -> other.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 2), R.array.Radio34015_track_files,
                R.array.Radio34015_track_titles, R.array.Radio34015_track_descriptions, R.array.Radio34015_track_types));
        // Only one broadcast is added, the second manager's single report, sent with the ERROR
        // action.
        assertEquals(2, broadcasts().size());
        assertEquals(prefix + "broadcast.ERROR", last().getAction());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio34015_PlaylistManager.readStatus(other));

        // The service started after the cancel expands again.
        Robolectric.setupService(LocalArraysManager.class).onHandleIntent(expand);
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", last().getAction());
    }

    @Test
    public void radio34015ManagerSavesAndLoadsBackFresh() {
        Radio34015_PlaylistManager manager = Robolectric.setupService(Radio34015_PlaylistManager.class);
        String prefix = "com.mivorio.dev245803.app275428.Radio34015.PlaylistManager.";
        // Saving needs the PLAYLIST extra. Loading the file just written, with no age limit,
        // reports FRESH.
        manager.onHandleIntent(new Intent(prefix + "action.SAVE").putExtra(EXTRA + "PLAYLIST", playlist())
                .putExtra(EXTRA + "FILENAME", "r.json"));
        manager.onHandleIntent(new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", "r.json"));
        assertEquals(prefix + "broadcast.PLAYLIST_LOADED", last().getAction());
        assertEquals(2, ((Playlist) last().getParcelableExtra(EXTRA + "PLAYLIST")).getCount());
        assertEquals(PlaylistStatus.FRESH, Radio34015_PlaylistManager.readStatus(manager));

        // An expand after a cancel is reported cancelled, once.
        manager.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
        int sent = broadcasts().size();
        // The expand after the cancel sends exactly one broadcast and leaves status
        // CANCELLED_EXPANDING.
        manager.onHandleIntent(new Intent(prefix + "action.EXPAND").putExtra(EXTRA + "PLAYLIST", playlist()));
        assertEquals(sent + 1, broadcasts().size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio34015_PlaylistManager.readStatus(manager));
    }
}
