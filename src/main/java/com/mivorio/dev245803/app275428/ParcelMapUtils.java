package com.mivorio.dev245803.app275428;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map format: a string array of keys followed by a Bundle of Parcelable values; reading and
 * writing must stay in step.
 */
public final class ParcelMapUtils {

    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Reads a map of keys to Parcelable values from the Parcel, casting each value to the given class.
     * 
     * @param in
     *            the Parcel to read from; an empty map is returned when null
     * @param cls
     *            the class of the values
     * @return the map read
     */
    public static Map readStringMap(Parcel in, Class cls) {
        Map map = new HashMap();
        if (in != null) {
            // The keys array drives lookup, so key order does not matter.
            String[] keys = in.createStringArray();
            // The value class's loader is needed to unparcel custom Parcelable values.
            Bundle b = in.readBundle(cls.getClassLoader());
            for (String key : keys) {
                // cls.cast throws ClassCastException if a value is another type; a key absent from
                // the Bundle maps to null.
                map.put(key, cls.cast(b.getParcelable(key)));
            }
        }
        return map;
    }
    
    /**
     * Writes the map's keys as a string array followed by a Bundle of its values.
     * 
     * @param m
     *            the map to write
     * @param out
     *            the Parcel to write to
     */
    public static void writeStringMap(Map m, Parcel out) {
        // Null and empty maps still write both entries, so the reader always finds an array and a
        // Bundle.
        if (m != null && m.size() > 0) {
        	
        	// Keys of the map
            Set<String> keys = m.keySet();
            Bundle b = new Bundle();
            for (String key : keys) {
                // Each value must be Parcelable and each key a String, or a ClassCastException is
                // thrown.
                b.putParcelable(key, (Parcelable) m.get(key));
            }
            out.writeStringArray(keys.toArray(new String[keys.size()]));
            out.writeBundle(b);
        } else {
            out.writeStringArray(EMPTY_STRINGS);
            out.writeBundle(Bundle.EMPTY);
        }
    }
}
