/*
 * Maps one lineup row, linking an artist to an event, onto a model keyed by EventArtistId. A
 * private nested loader describes the EventArtists table. The loader registers JSON parsers for
 * seven columns, creates a table with those same seven columns, and turns a cursor row into an
 * EventArtist. Only the id is copied onto the model, so artist and event details stay in the
 * table. Instances come only from the loader, since the constructor is private.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Artists who are on the lineup for an event.
 */
public class EventArtist extends Model {

    /**
     * Shared loader instance through which the model layer reaches this type's table name, schema
     * and row mapping.
     */
    public static final ModelLoader LOADER = new EventArtistLoader();

    private long eventArtistId;

    private EventArtist() {
        // use LOADER to instantiate
    }

    @Override
    public long getId() {
        return eventArtistId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ARTIST;
    }

    private static final class EventArtistLoader extends ModelLoader {

        private EventArtistLoader() {

            // Each parser helper is registered under the same name it reads, and
            // getSqlCreateString uses that name as a column, so these spellings are kept in step.
            putParserHelper(
                            "EventArtistId",
                            new JsonLongParser("EventArtistId"));
            putParserHelper("ArtistId",
                            new JsonLongParser("ArtistId"));
            putParserHelper(
                            "ArtistName",
                            new JsonStringParser("ArtistName"));
            putParserHelper(
                            "ArtistTitle",
                            new JsonStringParser("ArtistTitle"));
            putParserHelper(
                            "ArtistCompany",
                            new JsonStringParser("ArtistCompany"));
            putParserHelper(
                            "EventId",
                            new JsonLongParser("EventId"));
            putParserHelper(
                            "EventTitle",
                            new JsonStringParser("EventTitle"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_ARTIST;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The single subpackage name is the same string getTableName returns.
            return Arrays.asList("EventArtists");
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Reads only EventArtistId from the row the cursor is already positioned on; the other
            // columns are not carried on the model.
            EventArtist eventArtist = new EventArtist();
            eventArtist.eventArtistId = readLong(cursor, "EventArtistId");

            return eventArtist;
        }

        @Override
        public String getIdColumnName() {
            return "EventArtistId";
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS lets the statement run again without error when the table is already
            // there.
            return "CREATE TABLE IF NOT EXISTS "
                    + getTableName()
                    + "(EventArtistId INTEGER PRIMARY KEY,ArtistId INTEGER,ArtistName TEXT,ArtistTitle TEXT,ArtistCompany TEXT,EventId INTEGER,EventTitle TEXT)";
        }

        @Override
        public String getTableName() {
            return "EventArtists";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

    }
}
