/*
 * Records songs played on the radio in the RadioHistory table, aiming for one row per artist and
 * song pair. putHistoryItem looks for a row matching both, then either inserts a new row or
 * updates the matching rows with the album and current time. The nested loader maps rows back into
 * RadioHistory objects, which have no setters, and supplies the create statement with an
 * autoincrement _id.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class RadioHistory extends Model {

    /**
     * Filled from _id by the loader. The constructor is private, so instances only come from
     * loadModel.
     */
    private long historyId;
    private String songName;
    private String artistName;
    private String albumName;
    /**
     * Seconds since the epoch, as putHistoryItem writes it.
     */
    private int date;

    public static final ModelLoader LOADER = new RadioHistoryLoader();


    private RadioHistory() {
        // Don't allow instantiation.
    }

    @Override
    public long getId() {
        return historyId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.RADIO_HISTORY;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getDate() {
        return date;
    }

    /**
     * Throws NullPointerException if artist, song or album is null, because each is used before
     * any query runs. The match uses LIKE, so it ignores ASCII case and treats % and _ in names as
     * wildcards. For example, a song named 100% also matches 100% Pure.
     */
    public static long putHistoryItem(String artist, String song, String album) {
        ContentValues values = new ContentValues();

        artist = artist.replace("'", "'");
        song = song.replace("'", "'");
        album = album.replace("'", "'");

        String[] selectArgs = {artist, song};

        values.put("SongName", song);
        values.put("ArtistName", artist);
        values.put("AlbumName", album);
        // Stores whole seconds: 1,700,000,000,123 milliseconds becomes 1,700,000,000.
        values.put("Date", (System.currentTimeMillis() / 1000));

        final Cursor c = DatabaseFactory.getAppDatabase().query("RadioHistory", null, "ArtistName LIKE ? AND SongName LIKE ?", selectArgs, null, null, null);
        try {
            // With no row yet for this artist and song, a new one is inserted. Otherwise every
            // matching row gets the new album and time.
            if (!c.moveToFirst()) {
                return DatabaseFactory.getAppDatabase().insert("RadioHistory", values);
            } else {
                // The update binds the artist and song to its two placeholders. What it returns is
                // whatever the database wrapper's update returns.
                return DatabaseFactory.getAppDatabase().update("RadioHistory", values, "ArtistName LIKE ? AND SongName LIKE ?", selectArgs);
            }
        } finally {
            // Closing in finally releases the cursor whichever branch returns.
            c.close();
        }
    }


    private static final class RadioHistoryLoader extends ModelLoader {

        @Override
        public final ModelType getModelType() {
            return ModelType.RADIO_HISTORY;
        }

        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList("RadioHistory");
        }

        @Override
        public final String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS RadioHistory("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "SongName TEXT,"
                    + "ArtistName TEXT,"
                    + "AlbumName TEXT,"
                    + "Date INTEGER"
                    + ")";
        }

        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Returns null, so this loader supplies no table hash map.
            return null;
        }

        @Override
        public final Model loadModel(Cursor c) {
            RadioHistory history = new RadioHistory();

            history.historyId = readLong(c, "_id");
            history.songName = readString(c, "SongName");
            history.artistName = readString(c, "ArtistName");
            history.albumName = readString(c, "AlbumName");
            history.date = readInt(c, "Date");

            return history;
        }

        @Override
        public final String getIdColumnName() {
            return "_id";
        }

        @Override
        public final String getTableName() {
            return "RadioHistory";
        }
    }
}
