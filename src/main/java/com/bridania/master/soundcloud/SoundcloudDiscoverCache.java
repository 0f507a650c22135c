/*
 * Records, per artist name, whether a track check found tracks. The map is static and has weak
 * keys, so an entry can disappear once nothing else references that name string.
 */
package com.bridania.master.soundcloud;

import java.util.Map;
import java.util.WeakHashMap;

public class SoundcloudDiscoverCache {

    private static Map<String, Boolean> artistTrackChecks = new WeakHashMap<String, Boolean>();

    /**
     * The first stored result wins. Later calls for a name already present are ignored.
     */
    public static void putArtist(String name, boolean hasTracks) {
        if (!hasArtistTracksBeenChecked(name)) {
            artistTrackChecks.put(name, hasTracks);
        }
    }

    public static boolean hasArtistTracksBeenChecked(String name) {
        if (artistTrackChecks.containsKey(name)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false both for unchecked names and for names with no tracks. Callers use
     * hasArtistTracksBeenChecked to tell these apart.
     */
    public static boolean doesArtistHaveTracks(String name) {
        if (artistTrackChecks.containsKey(name)) {
            return artistTrackChecks.get(name);
        } else {
            return false;
        }
    }
}
