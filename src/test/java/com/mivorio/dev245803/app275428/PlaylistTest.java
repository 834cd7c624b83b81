/*
 * Checks Playlist's own state. A parcel round trip must keep the tracks, current index, repeat
 * mode, folder and per-item kinds. The tests also cover how moveToNext and moveToPrevious behave
 * under each repeat mode and under shuffle. three() builds a stream, an asset and a remote track;
 * the name part before the slash becomes the folder.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static Playlist three() {
        return new PlaylistBuilder("Radio34017/p", "owner").addTracks(new String[] { "u0", "u1", "u2" },
                new String[] { "t0", "t1", "t2" }, new String[] { "d", "d", "d" },
                new String[] { "stream", "asset", "remote" }).build();
    }

    @Test
    public void survivesAParcel() {
        Playlist playlist = three();
        playlist.selectTrack(2);
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        Parcel parcel = Parcel.obtain();
        playlist.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // CREATOR rebuilds the playlist from the rewound parcel. The index and repeat mode are
        // checked apart from matches.
        Playlist read = Playlist.CREATOR.createFromParcel(parcel);
        assertTrue(read.matches(playlist));
        assertEquals(2, read.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, read.getRepeatMode());
        assertEquals("Radio34017", read.getFolder());
        assertTrue(read.getItem(1).isAsset());
        // The remote-type track is the one reported cacheable.
        assertTrue(read.getItem(2).isCacheable());
    }

    @Test
    public void nextAndPreviousWrapOnlyUnderRepeatAll() {
        Playlist playlist = three();
        playlist.selectTrack(2);
        // At the last track with no repeat mode set, a manual next returns false and stays at 2.
        assertFalse(playlist.moveToNext(AdvanceMode.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // Under ONE_TRACK an automatic advance succeeds but stays on index 2.
        assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
        // ALL_TRACKS wraps forward from 2 to 0 and backward from 0 to 2. Under OFF, previous from
        // 0 returns false.
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.moveToPrevious());
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.selectTrack(0);
        assertFalse(playlist.moveToPrevious());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shuffleVisitsEveryTrackOnceBeforeStopping() {
        Playlist playlist = three();
        playlist.setPlaybackOrder(PlaybackOrder.SHUFFLE);
        Set<Integer> seen = new HashSet<Integer>();
        // Each successful move must land on an unseen index. Three distinct indices followed by
        // false show that every track, the starting one included, plays once before shuffle stops.
        while (playlist.moveToNext(AdvanceMode.MANUAL)) {
            assertTrue(seen.add(playlist.getCurrentIndex()));
        }
        assertEquals(3, seen.size());
    }
}
