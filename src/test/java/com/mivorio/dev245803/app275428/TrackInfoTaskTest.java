/*
 * Runs the background tasks behind the track-info dialog, and the ringtone service, outside any
 * activity. The stats task reads a stream server's stats page, and the remote and asset tasks read
 * tags through the shadow metadata retriever. Each task reports through a callback that fills the
 * one-slot received array, which the test polls with Wait.until before asserting; the slot is
 * cleared between tasks. setSound() runs SetRingtoneService synchronously and returns the action
 * of the last broadcast it sent.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An array slot lets the callback lambdas write a result while the field stays final.
     */
    private final Object[] received = new Object[1];

    @Test
    public void streamStatsComeFromTheServersStatsPage() throws Exception {
        TestHttpServer server = new TestHttpServer().serve("/7.html", "text/html",
                "<html><body>12,1,40,100,9,128,Artist - Song, live</body></html>".getBytes("UTF-8"), false);
        try {
            new StreamStatsTask(info -> received[0] = info).execute(server.url("/stream"));
            Wait.until(() -> received[0] != null);
        } finally {
            server.stop();
        }
        StreamInfo info = (StreamInfo) received[0];
        assertEquals(1, info.getStatus());
        assertEquals(12, info.getCurrentListeners());
        assertEquals(40, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(9, info.getUniqueListeners());
        assertEquals(128, info.getBitrate());
        assertEquals("Artist - Song, live", info.getSongTitle());

        received[0] = null;
        // When the stats page cannot be fetched, the callback still runs, with the shared empty
        // StreamInfo instance instead of null.
        new StreamStatsTask(stats -> received[0] = stats).execute("http://127.0.0.1:1/stream");
        Wait.until(() -> received[0] != null);
        assertSame(StreamInfo.empty(), received[0]);
    }

    @Test
    public void remoteAndAssetTracksGiveTheirTags() throws Exception {
        String url = "http://127.0.0.1:9/show.mp3";
        // The tags are keyed by the URL with an empty header map, which must equal the data source
        // the task opens.
        DataSource remote = DataSource.toDataSource(url, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live");
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        new RemoteTrackTask(info -> received[0] = info).execute(url);
        Wait.until(() -> received[0] != null);
        TrackInfo info = (TrackInfo) received[0];
        assertEquals("The Band", info.getArtist());
        assertEquals("Live", info.getAlbum());
        assertEquals("1999", info.getYear());

        AssetFileDescriptor fd = app.getAssets().openFd("Radio34017/sample.wav");
        // Asset tags are keyed by the descriptor with its start offset and length, as the asset
        // task passes them.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone maker");
        received[0] = null;
        new AssetTrackTask(tags -> received[0] = tags).execute(fd);
        Wait.until(() -> received[0] != null);
        assertEquals("Tone maker", ((TrackInfo) received[0]).getArtist());
        // A tag with no value comes back as an empty string, not null.
        assertEquals("", ((TrackInfo) received[0]).getAlbum());
    }

    private String setSound(AudioItem item) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("com.mivorio.dev245803.app275428.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("com.mivorio.dev245803.app275428.SetRingtoneService.AUDIO_FOLDER", "Radio34017")
                .putExtra("com.mivorio.dev245803.app275428.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
        Robolectric.setupService(SetRingtoneService.class).onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The service reports its outcome by broadcast, and the latest one is the result of this
        // call.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void setRingtoneServiceSetsAFileAsDefaultOrReportsError() throws Exception {
        // A three-byte file is enough, since the service only copies it and sets it as the
        // default.
        File sound = new File(app.getCacheDir(), "bell.wav");
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        AudioItem item = new AudioItem(sound.toURI().toString(), "Bell", "", AudioItem.Location.REMOTE);
        assertEquals("com.mivorio.dev245803.app275428.SetRingtoneService.RINGTONE_SET", setSound(item));
        // A successful run sets the default alarm sound.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        // The file is never created, so the service reports ERROR.
        AudioItem missing = new AudioItem(new File(app.getCacheDir(), "none.wav").toURI().toString(), "None", "", AudioItem.Location.REMOTE);
        assertEquals("com.mivorio.dev245803.app275428.SetRingtoneService.ERROR", setSound(missing));
    }
}
