/*
 * Checks that ParcelMapUtils writes a map of keys to Intents into a Parcel and reads it back
 * intact when given the Intent class for the values. An empty or a null map reads back as an empty
 * map.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelMapUtilsTest {
    private static Map roundTrip(Map map) {
        Parcel parcel = Parcel.obtain();
        ParcelMapUtils.writeStringMap(map, parcel);
        // Rewinding is needed because writing leaves the position at the end of the data, where a
        // read would find nothing.
        parcel.setDataPosition(0);
        Map read = ParcelMapUtils.readStringMap(parcel, Intent.class);
        // The parcel is recycled only after readStringMap has built the returned map.
        parcel.recycle();
        return read;
    }

    @Test
    public void mapSurvivesParcel() {
        Map<String, Intent> map = new HashMap<String, Intent>();
        map.put("a", new Intent("one"));
        map.put("b", new Intent("two"));
        Map read = roundTrip(map);
        assertEquals(2, read.size());
        assertEquals("one", ((Intent) read.get("a")).getAction());
        assertEquals("two", ((Intent) read.get("b")).getAction());
    }

    @Test
    public void emptyAndNullMapsReadBackEmpty() {
        assertTrue(roundTrip(new HashMap()).isEmpty());
        assertTrue(roundTrip(null).isEmpty());
    }
}
