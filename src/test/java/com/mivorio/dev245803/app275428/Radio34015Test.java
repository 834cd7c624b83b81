/*
 * Runs the Radio34015 activity end to end under Robolectric, with a local server for playlists,
 * audio and stream stats. Binding to AudioService and AudioCacheService reaches instances the test
 * holds. Started services pile up and drain runs each on the right instance, idling the main
 * looper after each so follow-up work runs. The tests check the list rows, playback controls that
 * follow the service, the track info dialog, and the cache map saved to and reloaded from
 * Radio34015_cache.dat.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Radio34015Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestHttpServer server;
    private AudioService service;
    private AudioCacheService cache;
    private Radio34015 activity;

    @Before
    public void startServer() throws Exception {
        server = new TestHttpServer();
        LocalArraysManager.base = server.url("/");
        // The station playlist holds one titled entry that points back at this server; one test
        // replaces it.
        server.serve("/radio34015/station.m3u", "audio/x-mpegurl",
                ("#EXTM3U\n#EXTINF:-1,Morning stream\n" + server.url("/morning") + "\n").getBytes("UTF-8"), false);
        service = Robolectric.setupService(AudioService.class);
        cache = Robolectric.setupService(AudioCacheService.class);
        // Binding requests for AudioService get this instance's binder, so the activity and the
        // test share one player state.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioService.class),
                new ComponentName(app, AudioService.class), service.onBind(null));
        // Cache binding lives in bindCache so a test can rebind to a new cache instance.
        bindCache();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<Radio34015> launch() throws Exception {
        // setup takes the activity through create, start and resume. Draining afterwards lets the
        // playlist work it starts finish before the list is read.
        ActivityController<Radio34015> controller = Robolectric.buildActivity(Radio34015.class).setup();
        activity = controller.get();
        drain();
        return controller;
    }

    private void bindCache() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    /** Runs what the activity and the cache started, each on the service it names. */
    private void drain() throws Exception {
        // Takes started-service intents one at a time until none remain, since handling one and
        // idling can start more.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents naming any other class are taken off the queue and dropped.
            String name = intent.getComponent().getClassName();
            if (name.equals(Radio34015_PlaylistManager.class.getName())) {
                // Each playlist intent gets a new manager whose arrays point at this server.
                Robolectric.setupService(LocalArraysManager.Of34015.class).onHandleIntent(intent);
            } else if (name.equals(AudioService.class.getName())) {
                // Unlike the others, this goes to the held instance, so playback state builds up
                // on one service.
                service.onStartCommand(intent, 0, 1);
            } else if (IntentService.class.isAssignableFrom(Class.forName(name))) {
                // The cache's loader, saver and downloader
                Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
                // getDeclaredMethod finds onHandleIntent only when that class declares it itself.
                // setAccessible lets the call through on a new instance.
                java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(Robolectric.setupService(type), intent);
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogText(int id) throws InterruptedException {
        // Waits for the activity's showingTrackInfo flag before reading the newest dialog's text
        // view with this id.
        Wait.until(() -> activity.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listsItsTracksAndATapPlaysWithTheUiFollowingTheService() throws Exception {
        // Replaces the one-entry playlist with three streams, the last of which will fail to play.
        server.server.removeContext("/radio34015/station.m3u");
        server.serve("/radio34015/station.m3u", "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:-1,Morning stream\n" + server.url("/morning")
                + "\n#EXTINF:-1,Noon stream\n" + server.url("/noon") + "\n#EXTINF:-1,Failing stream\n" + server.url("/failing") + "\n").getBytes("UTF-8"), false);
        launch();
        ListView list = activity.getListView();
        // Six rows in all, the first being the fetched m3u's first entry.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Morning stream", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        // A 60000 ms duration with no preparation delay lets the shadow player start this stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("/morning")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(list).performItemClick(0);
        drain();
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("Morning stream", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
        // Moving the main looper clock two seconds on runs the progress updates. The bar's max is
        // then the 60000 ms duration, and its progress lies strictly between 0 and that max.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        assertEquals(60000, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() < seekBar.getMax());
        activity.findViewById(R.id.pause).performClick();
        drain();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

        // Another row, tapped while paused and while playing, plays that row.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("/noon")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A tap on another row while paused, and then on the first row while playing, must switch
        // to and play each row.
        shadowOf(list).performItemClick(1);
        drain();
        assertEquals("Noon stream", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());
        shadowOf(list).performItemClick(0);
        drain();
        assertEquals("Morning stream", service.getCurrentItem().getTitle());
        assertTrue(service.isPlaying());

        // A stream that can't be played shows why in place of its title.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.url("/failing")), new java.io.IOException("refused"));
        // addException makes setting this source throw, and the title view then shows the reason
        // instead of the title.
        shadowOf(list).performItemClick(2);
        drain();
        assertEquals("Unable to play Failing stream", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void trackInfoShowsARemoteFilesTagsAndAStreamsStats() throws Exception {
        launch();
        // The key includes an empty header map, and it must equal the source the retriever is
        // given for the album tag to be found.
        DataSource remote = DataSource.toDataSource(server.url("/radio34015/morning.mp3"), new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Mornings");
        activity.onContextItemSelected(new RoboMenu(activity).add(0, 2, 0, "Track info"));
        assertEquals("Mornings", dialogText(R.id.album_text));
        // No artist tag is registered, so the artist heading stays hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_heading).getVisibility());

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking OK and idling closes the dialog and clears showingTrackInfo, so the next wait
        // sees a new dialog.
        idle();
        assertFalse(activity.showingTrackInfo);
        // The stats page is a comma-separated list. The title view ends with its last field, and
        // the 96 shows as the bitrate.
        server.serve("/7.html", "text/html", "<body>5,1,9,20,4,96,Wake up song</body>".getBytes("UTF-8"), false);
        activity.onContextItemSelected(new RoboMenu(activity).add(0, 0, 0, "Track info"));
        assertTrue(dialogText(R.id.title_text).endsWith("Wake up song"));
        assertTrue(dialogText(R.id.shoutcast_text).contains("Bitrate: 96"));
    }

    @Test
    public void aTrackDownloadedOnAFirstVisitIsStillCachedAfterReopening() throws Exception {
        String uri = server.url("/radio34015/morning.mp3");
        server.serve("/radio34015/morning.mp3", "audio/mpeg", new byte[] { 1, 2, 3, 4 }, false);
        // On Wi-Fi, where the cache refresh keeps the flag of a track whose file is there
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<Radio34015> first = launch();
        // The download is run by drain through the cache's downloader, after which the uri counts
        // as cached.
        cache.download(uri, false, false);
        drain();
        assertTrue(cache.isCached(uri));
        first.pause().stop().destroy();
        // Unbound, the cache service is destroyed and saves its map.
        cache.onDestroy();
        // drain runs the saver started by the destroyed cache, which writes Radio34015_cache.dat.
        drain();
        assertTrue(new File(app.getFilesDir(), "Radio34015_cache.dat").exists());

        // A new cache instance is rebound, so the relaunch loads the map from that file.
        cache = Robolectric.setupService(AudioCacheService.class);
        bindCache();
        launch();
        assertTrue(cache.isCached(uri));
    }

    @Test
    public void aCachedTrackWhoseFileIsGoneLosesItsFlag() throws Exception {
        String uri = server.url("/radio34015/morning.mp3");
        AudioCacheMap saved = new AudioCacheMap();
        saved.setPath(uri, "/nowhere/morning.mp3");
        saved.setCached(uri, true);
        // Writes a map entry that is flagged cached but points at a file that does not exist, as
        // if saved earlier.
        Robolectric.setupService(AudioCacheSaver.class).onHandleIntent(new Intent()
                .putExtra("com.mivorio.dev245803.app275428.extra.AUDIO_CACHE", saved)
                .putExtra("com.mivorio.dev245803.app275428.extra.FILENAME", "Radio34015_cache.dat"));
        launch();
        // The cache refresh after launch clears the flag once it finds the file missing.
        Wait.until(() -> !cache.isCached(uri));
        ListView list = activity.getListView();
        // Measuring and laying out the list creates its row views, so the third row's description
        // can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("This morning's show (none)", ((TextView) list.getChildAt(2).findViewById(R.id.row_description)).getText().toString());
    }
}
