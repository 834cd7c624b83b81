/*
 * Robolectric tests that drive AudioService and SoundboardService only through onStartCommand
 * intents on a two-track playlist. ShadowMediaPlayer stands in for the real player, so the sources
 * never touch the network. Outcomes are read from the STATE_CHANGED and ERROR broadcasts and from
 * the services' own getters.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Loopback address, port 9; playback of these URIs is served entirely by the shadow media info
     * registered in registerSources.
     */
    private static final String A = "http://127.0.0.1:9/a.mp3";
    private static final String B = "http://127.0.0.1:9/b.mp3";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerSources() {
        // Each source gets a 60000 ms duration and no preparation delay, so preparing completes on
        // the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(B), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static Playlist playlist() {
        // A playlist with A as track 0 titled Song A and B as track 1 titled Song B.
        return new PlaylistBuilder("Radio34017/p", "owner").addTracks(new String[] { A, B }, new String[] { "Song A", "Song B" },
                new String[] { "", "" }, new String[] { "remote", "remote" }).build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The STATE_CHANGED states broadcast so far, in order. */
    private List<String> states() {
        List<String> states = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().endsWith("broadcast.STATE_CHANGED")) {
                // One entry per STATE_CHANGED broadcast, taken from its STATE extra, in the order
                // sent.
                states.add(intent.getStringExtra("com.mivorio.dev245803.app275428.extra.STATE"));
            }
        }
        return states;
    }

    private static void send(AudioService service, String action, int index) {
        // Every action carries TRACK_INDEX, with -1 where the action picks no track; idling
        // afterwards runs the player's posted callbacks before any assertion.
        service.onStartCommand(new Intent(action).putExtra("com.mivorio.dev245803.app275428.extra.TRACK_INDEX", index), 0, 1);
        idle();
    }

    @Test
    public void playsPausesAndStopsATrackOfItsPlaylist() {
        AudioService service = Robolectric.setupService(AudioService.class);
        service.setPlaylist(playlist());
        send(service, service.getPlayAction(), 1);
        // Playing a track goes through Preparing before Playing.
        assertEquals("[Preparing, Playing]", states().toString());
        assertEquals("Song B", service.getNowPlayingText());
        assertEquals(B, service.getCurrentItem().getUri());
        send(service, service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        // Play with no track index resumes the paused track.
        send(service, service.getPlayAction(), -1);
        assertTrue(service.isPlaying());
        send(service, service.getStopAction(), -1);
        assertEquals("[Preparing, Playing, Paused, Playing, Stopped]", states().toString());
        // After a stop there is no current position, which is reported as -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void nextPastTheEndWrapsOnlyUnderRepeatAll() {
        AudioService service = Robolectric.setupService(AudioService.class);
        service.setPlaylist(playlist());
        send(service, service.getPlayAction(), 1);
        // Without a repeat mode, next on the last track stays on B.
        send(service, service.getNextAction(), -1);
        assertEquals(B, service.getCurrentItem().getUri());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Under ALL_TRACKS the same next wraps round to track 0 and keeps playing.
        send(service, service.getNextAction(), -1);
        assertEquals(A, service.getCurrentItem().getUri());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aSourceThatFailsBroadcastsError() {
        // The registered exception makes setting A as the data source throw, standing in for an
        // unreachable stream.
        ShadowMediaPlayer.addException(DataSource.toDataSource(A), new IOException("unreachable"));
        AudioService service = Robolectric.setupService(AudioService.class);
        service.setPlaylist(playlist());
        send(service, service.getPlayAction(), 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The ERROR broadcast is the last one sent, and its message names the track's title.
        Intent error = sent.get(sent.size() - 1);
        assertEquals("com.mivorio.dev245803.app275428.broadcast.ERROR", error.getAction());
        assertEquals("Unable to play Song A", error.getStringExtra("com.mivorio.dev245803.app275428.extra.ERROR_MESSAGE"));
        // A failed start leaves the service Stopped rather than Preparing.
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void soundboardPlayRestartsASoundPlaysAUrlAndIgnoresUnknownActions() {
        SoundboardService service = Robolectric.setupService(SoundboardService.class);
        service.setPlaylist(playlist());
        send(service, service.getPlayAction(), 0);
        // The soundboard marks the sound that is playing in its now-playing text.
        assertEquals("Song A (playing)", service.getNowPlayingText());
        service.player.seekTo(5000);
        idle();
        assertEquals(5000, service.player.getCurrentPosition());
        // Playing the sound that is already playing restarts it from 0 ms instead of ignoring the
        // request.
        send(service, service.getPlayAction(), 0);
        assertEquals(0, service.player.getCurrentPosition());

        // Played to its end, the sound plays again from the start.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertFalse(service.player.isPlaying());
        send(service, service.getPlayAction(), 0);
        assertTrue(service.player.isPlaying());
        assertEquals(0, service.player.getCurrentPosition());

        // The URL action plays the address it is given.
        service.onStartCommand(new Intent("com.mivorio.dev245803.app275428.soundboard.action.URL")
                .putExtra("com.mivorio.dev245803.app275428.extra.URL", B), 0, 1);
        idle();
        // B was registered in registerSources, so the shadow player can prepare and play it.
        assertEquals(B, service.getCurrentItem().getUri());
        assertTrue(service.player.isPlaying());

        // Counts the broadcasts so far; neither action below may add any.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        send(service, "com.mivorio.dev245803.app275428.soundboard.action.UNKNOWN", 0);
        // A plain AudioService is built only to read its pause action; the soundboard doesn't
        // handle that action and keeps playing.
        send(service, new AudioService().getPauseAction(), 0);
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertTrue(service.isPlaying());
    }
}
