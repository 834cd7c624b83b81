/*
 * Drives the radio activity against a local HTTP server that serves a two-channel station
 * playlist. It checks the track list, playback through the audio service, shuffle and repeat
 * settings, track-info dialogs, sharing and refresh. Robolectric does not run started services by
 * itself. So setup binds the activity to one real AudioService instance, and drain() hands each
 * queued service intent to the matching service in turn. Tests interleave UI actions with drain()
 * calls so each action's service work and posted callbacks finish before the asserts run.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Radio34017Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestHttpServer server;
    private AudioService service;
    private Radio34017 activity;
    private org.robolectric.android.controller.ActivityController<Radio34017> controller;

    @Before
    public void launch() throws Exception {
        server = new TestHttpServer();
        // The playlist manager builds its URLs from this base, so the station file below is
        // fetched from the local server and not from the network.
        LocalArraysManager.base = server.url("/");
        server.serve("/radio34017/station.pls", "audio/x-scpls", ("[playlist]\nFile1=" + server.url("/one") + "\nTitle1=Channel one\n"
                + "File2=" + server.url("/two") + "\nTitle2=Channel two\n").getBytes("UTF-8"), false);
        service = Robolectric.setupService(AudioService.class);
        // Makes the activity's bindService hand back this same service's binder, so the asserts on
        // service state see what the activity controls.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        // setup() runs the activity's lifecycle through resume, which queues the playlist-manager
        // and audio-service intents that drain() then runs.
        controller = Robolectric.buildActivity(Radio34017.class).setup();
        activity = controller.get();
        drain();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs what the activity started: the playlist manager's and the audio service's intents. */
    private void drain() {
        Intent intent;
        // Loops until the queue is empty; idling after each intent can queue further intents,
        // which the same loop then handles. Intents for any other service are taken off the queue
        // and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(Radio34017_PlaylistManager.class.getName())) {
                // A fresh LocalArraysManager handles each playlist intent synchronously on the
                // test thread.
                Robolectric.setupService(LocalArraysManager.class).onHandleIntent(intent);
            } else if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                // Always the same service instance that was bound in launch(), so the playback
                // state it keeps is the one the activity shows.
                service.onStartCommand(intent, 0, 1);
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View control(int id) {
        return activity.findViewById(id);
    }

    private String latestDialogText(int id) throws InterruptedException {
        // The info is loaded off the main thread, so this polls until the activity flags the
        // dialog as showing before reading its views.
        Wait.until(() -> activity.showingTrackInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheExpandedTracksAndATapPlaysThroughTheService() {
        ListView list = activity.getListView();
        // Five rows: the two channels from the served playlist come first, followed by entries
        // from other sources, such as the "Sample tone" at position 3.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Channel one", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Sample tone", ((AudioItem) list.getAdapter().getItem(3)).getTitle());
        // Registers a 240000 ms duration for the second channel's URL, so the shadow player can
        // prepare it and the seek bar's maximum can be checked against that number.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("/two")), new ShadowMediaPlayer.MediaInfo(240000, 0));

        shadowOf(list).performItemClick(1);
        // Peeks instead of taking the intent, so the drain() below still delivers it to the
        // service.
        Intent play = shadowOf(app).peekNextStartedService();
        assertEquals(service.getPlayAction(), play.getAction());
        assertEquals(1, play.getIntExtra("com.mivorio.dev245803.app275428.extra.TRACK_INDEX", -1));
        drain();
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, control(R.id.pause).getVisibility());
        assertEquals(View.GONE, control(R.id.play).getVisibility());
        assertEquals("Channel two", ((TextView) control(R.id.track_title)).getText().toString());
        // Two seconds of main-looper time let the periodic progress updates run, so the seek bar
        // moves off 0 but stays below 240000.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        SeekBar seekBar = (SeekBar) control(R.id.seekbar);
        assertEquals(240000, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() < seekBar.getMax());

        control(R.id.pause).performClick();
        drain();
        assertEquals(View.VISIBLE, control(R.id.play).getVisibility());
        // Next works while paused: from index 1 it moves to index 2.
        control(R.id.next).performClick();
        drain();
        assertEquals(activity.playlist.getUri(2), service.getCurrentItem().getUri());
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        // The menu item selects the row of the service's current item, which is 2 after the next
        // step.
        assertEquals(2, activity.getListView().getSelectedItemPosition());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shuffleAndRepeatBoxesAndMenuLandInPreferences() {
        // The activity stores its modes in this preferences file, by enum name.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("com.mivorio.dev245803.app275428.AudioActivity", 0);
        // The shuffle box toggles between SHUFFLE and SEQUENTIAL, and the repeat box cycles from
        // OFF to ONE_TRACK to ALL_TRACKS.
        control(R.id.indicator_shuffle_box).performClick();
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals(PlaybackOrder.SHUFFLE, activity.playlist.getPlaybackOrder());
        control(R.id.indicator_shuffle_box).performClick();
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
        control(R.id.indicator_repeat_box).performClick();
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        control(R.id.indicator_repeat_box).performClick();
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_off);
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
        assertEquals(RepeatMode.OFF, activity.playlist.getRepeatMode());

        // Reopened, the list's repeat mode starts OFF whatever was saved; the box cycles from it.
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        // A second activity built on the same bound service; the first controller is left as it
        // was.
        activity = Robolectric.buildActivity(Radio34017.class).setup().get();
        drain();
        assertEquals(RepeatMode.OFF, activity.playlist.getRepeatMode());
        control(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoShowsAStreamsStatsAndARemoteFilesTags() throws Exception {
        // The stats page is fetched from the stream's own server at this path. Its comma-separated
        // fields are current listeners, status, peak, max, unique listeners, bitrate and the song
        // title.
        server.serve("/7.html", "text/html", "<body>3,1,10,50,2,64,Morning news</body>".getBytes("UTF-8"), false);
        // Group 6 is the track-info context action; the item id is the row position, and row 0 is
        // the first stream.
        activity.onContextItemSelected(new RoboMenu(activity).add(6, 0, 0, "Track info"));
        assertTrue(latestDialogText(R.id.shoutcast_text).contains("Current Listeners: 3 (2 unique)"));
        String separator = System.getProperty("line.separator");
        // The title view holds the track title, a blank line, then the song title from the stats
        // page.
        assertEquals("Channel one" + separator + separator + "Morning news", latestDialogText(R.id.title_text));

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Closing with the positive button clears the flag that latestDialogText waits on, so the
        // next wait sees the new dialog.
        assertFalse(activity.showingTrackInfo);
        // Robolectric prepares a managed dialog only when it creates it (Android does on each show).
        activity.removeDialog(2);
        // The shadow retriever finds metadata only for a data source equal to the one the task
        // uses: this URL with an empty header map.
        DataSource remote = DataSource.toDataSource(server.url("/radio34017/show.mp3"), new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Evening band");
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        activity.onContextItemSelected(new RoboMenu(activity).add(6, 4, 0, "Track info"));
        assertEquals("Evening band", latestDialogText(R.id.artist_text));
        assertEquals("2024", latestDialogText(R.id.year_text));
        // No album was registered, so the album row is hidden instead of shown empty.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.album_text).getVisibility());

        // Recreated while an asset's info is pending and the playlist is still loading.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        activity.removeDialog(2);
        // Row 3 is the bundled asset; its info is requested and the activity is recreated before
        // it is shown.
        activity.onContextItemSelected(new RoboMenu(activity).add(6, 3, 0, "Track info"));
        activity = controller.recreate().get();
        // Right after recreation the playlist is still loading, so the info request has to be
        // carried over and shown once loading ends.
        assertNull(activity.playlist);
        // Android restores the progress dialog; Robolectric keeps no managed dialogs, so show it.
        activity.showDialog(3);
        idle();
        assertEquals("Sample tone", latestDialogText(R.id.title_text));
    }

    @Test
    public void shareCarriesTheListeningToText() {
        // Group 4 is the share context action, and the item id is the row position.
        activity.onContextItemSelected(new RoboMenu(activity).add(4, 3, 0, "Share"));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to Sample tone", shared.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.share);
        // The options-menu share uses the app's own title instead of a track title.
        assertEquals("Listening to Radio 34017", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The options menu's refresh item, which shows the spinner. */
    private com.actionbarsherlock.view.MenuItem refreshItem() throws Exception {
        // The field is private, so it is read by reflection. Its action view is non-null only
        // while the refresh spinner is shown.
        java.lang.reflect.Field field = Radio34017.class.getDeclaredField("refreshItem");
        field.setAccessible(true);
        return (com.actionbarsherlock.view.MenuItem) field.get(activity);
    }

    @Test
    public void refreshExpandsAndTheSpinnerStopsWhenExpanded() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.refresh);
        Intent expand = shadowOf(app).peekNextStartedService();
        // Refresh sends the playlist manager an EXPAND intent. The spinner is set before that
        // intent is handled and cleared once drain() has run it.
        assertEquals("com.mivorio.dev245803.app275428.Radio34017.PlaylistManager.action.EXPAND", expand.getAction());
        assertNotNull(refreshItem().getActionView());
        drain();
        assertNull(refreshItem().getActionView());
        assertEquals(5, activity.getListView().getAdapter().getCount());

        // A refresh whose station list no longer holds the playing stream marks no other row.
        shadowOf(activity.getListView()).performItemClick(1);
        drain();
        // HttpServer refuses a second handler for a path that already has one, so the old station
        // file's context is removed before new content is served.
        server.server.removeContext("/radio34017/station.pls");
        server.serve("/radio34017/station.pls", "audio/x-scpls", ("[playlist]\nFile1=" + server.url("/one") + "\nTitle1=Channel one\n"
                + "File2=" + server.url("/three") + "\nTitle2=Channel three\n").getBytes("UTF-8"), false);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        drain();
        assertEquals("Channel three", activity.playlist.getItem(1).getTitle());
        // The playing stream, channel two's URL, is absent from the refreshed list, so no index is
        // current: -1.
        assertEquals(-1, activity.playlist.getCurrentIndex());
    }
}
