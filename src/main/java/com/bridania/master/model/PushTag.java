/*
 * Represents one push-notification tag row in the PushTags table, along with the queries that read
 * such rows. The nested loader turns a cursor row into a PushTag and supplies the table's create
 * statement. In the other direction, getContentValues and insertOrUpdateTag write the current
 * fields through ModelCore into the master app's database. The static finders build a query, hand
 * the cursor to loadTagList or the loader, and close any non-null cursor in a finally block.
 * Calling setRegistered writes to the database at once; the other setters only change the object
 * in memory.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class PushTag extends Model {

    /**
     * Shared loader that every finder in this class uses to turn a cursor row into a PushTag.
     */
    public static final PushTagModelLoader LOADER = new PushTagModelLoader();
    private long tagId;
    private String name;
    private String displayName;
    private int appId;
    private int subAppId;
    private boolean adHoc;
    private boolean registered;
    private boolean registeredToggled = false;
    /**
     * Filled from the IsRemoved column by the loader or set by setIsRemoved. getContentValues does
     * not write it back.
     */
    private boolean removed = false;

    /**
     * Column and table names shared by the finders, getContentValues and the loader's create
     * statement, so renaming one here changes all of them together.
     */
    public interface Columns {
        String TABLE_NAME       = "PushTags";
        String TAG_ID           = "PushTagId";
        String NAME             = "PushTagName";
        String DISPLAY_NAME     = "DisplayName";
        String APP_ID           = "AppId";
        String SUB_APP_ID       = "SubAppId";
        String IS_AD_HOC        = "IsAdHoc";
        String IS_REGISTERED    = "IsRegistered";
        String IS_REMOVED       = "IsRemoved";
    }

    public PushTag() {
    }

    /**
     * Leaves the id at zero and the display name, app ids and ad hoc flag at their defaults.
     * Nothing is stored until insertOrUpdateTag or setRegistered runs.
     */
    public PushTag(String name, boolean registered) {
        this.name = name;
        this.registered = registered;

    }

    @Override
    public long getId() {
        return tagId;
    }

    public void setId(long id) {
        this.tagId = id;
    }

    public String getName() {
        return name;
    }

    public boolean isRegistered() {
        return this.registered;
    }

    /**
     * Unlike the other setters, this persists the whole tag immediately. Set the id and other
     * fields first, or the row is written with whatever values they hold now.
     */
    public void setRegistered(boolean value) {
        this.registered = value;
        insertOrUpdateTag();
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int value) {
        this.appId = value;
    }

    public int getSubAppId() { return subAppId; }

    public void setSubAppId(int value) { this.subAppId = value; }

    public boolean isAdHoc() {
        return this.adHoc;
    }

    public void setAdHoc(boolean value) {
        this.adHoc = value;
    }

    public boolean getIsRegisteredToggled() {
        return this.registeredToggled;
    }

    public void setIsRemoved(boolean value) { this.removed = value; }

    public boolean isRemoved() { return this.removed; }

    /**
     * Puts in six columns only. IsAdHoc and IsRemoved are not part of these values, so a persist
     * never sets them from this object.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.TAG_ID, this.tagId);
        contentValues.put(Columns.NAME, this.name);
        contentValues.put(Columns.DISPLAY_NAME, this.displayName);
        contentValues.put(Columns.APP_ID, this.appId);
        contentValues.put(Columns.SUB_APP_ID, this.subAppId);
        contentValues.put(Columns.IS_REGISTERED, this.registered);

        return contentValues;
    }

    public void insertOrUpdateTag() {
        // Always targets the database of the master app id from global preferences, keyed on the
        // tag id column, whatever appId this tag holds.
        ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getMasterAppId()), Columns.TABLE_NAME, Columns.TAG_ID, this.getContentValues());
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PUSH_TAG;
    }


    /**
     * Returns null when no row has this id. The id is a long, so concatenating it into the SQL
     * adds only digits and possibly a minus sign.
     */
    public static PushTag getTagFromId(long id){
        String query = "SELECT * FROM "
                + Columns.TABLE_NAME
                + " WHERE "
                + Columns.TAG_ID
                + " = " + id;

        Cursor c = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getMasterAppId()).rawQuery(query);
        PushTag tag = null;

        try {
            if (c != null && c.moveToFirst()) {
                tag = (PushTag) LOADER.loadModel(c);
            }
        } finally {
            if(c != null) {
                c.close();
            }
        }

        return tag;
    }

    /**
     * Keeps tags whose IsAdHoc is 0 and whose name does not start with AllUsers, sorted by name.
     * For example, AllUsersIOS is dropped while Sports stays. SQLite's LIKE ignores ASCII case, so
     * a name starting with allusers is dropped too.
     */
    public static List<PushTag> getNotAdHocTags(int appId){
        String query = "SELECT *"
                + " FROM " + Columns.TABLE_NAME
                + " WHERE " + Columns.IS_AD_HOC + " = 0"
                + " AND " + Columns.NAME + " NOT LIKE 'AllUsers%'"
                + " ORDER BY " + Columns.NAME;

        Cursor c = DatabaseFactory.getAppDatabase(appId).rawQuery(query);
        return loadTagList(c);
    }

    /**
     * Binds the string 1 against IsRegistered, which SQLite compares as a number because the
     * column is INTEGER. Results are sorted by name, and the list is empty when nothing matches.
     */
    public static List<PushTag> getAllRegisteredTags(int appId){
        Cursor c = DatabaseFactory.getAppDatabase(appId).query(
                Columns.TABLE_NAME,
                null,
                Columns.IS_REGISTERED + "= ?",
                new String[]{"1"},
                null,
                null,
                Columns.NAME,
                null);
        return loadTagList(c);
    }

    /**
     * Loads one tag per row, starting from the first. A null or empty cursor gives an empty list,
     * never null. The cursor is closed here, so callers must not use it afterwards.
     */
    private static List<PushTag> loadTagList(Cursor c) {
        List<PushTag> pushTags = new ArrayList<PushTag>();

        try {
            if (c != null && c.moveToFirst()) {
                do {
                    PushTag tag = (PushTag) LOADER.loadModel(c);
                    pushTags.add(tag);
                } while (c.moveToNext());
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return pushTags;
    }

    /**
     * Holds display names, not tag names, in the same name order that getAllRegisteredTags
     * returns.
     */
    public static JSONArray getAllRegisteredTagsAsJSONArray(int appId) {
        List<PushTag> registeredTags = getAllRegisteredTags(appId);
        JSONArray tagList = new JSONArray();

        for(PushTag tag : registeredTags) {
            tagList.put(tag.getDisplayName());
        }
        return tagList;
    }

    /**
     * Returns the same list as getAllRegisteredTags, typed as a raw List.
     */
    public static List getAllRegisteredTagsAsList(int appId) {
        return getAllRegisteredTags(appId);
    }

    public static class PushTagModelLoader extends ModelLoader {

        /**
         * Registers a JSON parser for each column except IsRegistered, each keyed by its column
         * name.
         */
        protected PushTagModelLoader() {
            putParserHelper(Columns.TAG_ID, new JsonLongParser(Columns.TAG_ID));
            putParserHelper(Columns.NAME, new JsonStringParser(Columns.NAME));
            putParserHelper(Columns.DISPLAY_NAME, new JsonStringParser(Columns.DISPLAY_NAME));
            putParserHelper(Columns.APP_ID, new JsonLongParser(Columns.APP_ID));
            putParserHelper(Columns.SUB_APP_ID, new JsonLongParser(Columns.SUB_APP_ID));
            putParserHelper(Columns.IS_AD_HOC, new JsonBooleanParser(Columns.IS_AD_HOC));
            putParserHelper(Columns.IS_REMOVED, new JsonBooleanParser(Columns.IS_REMOVED));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PUSH_TAG;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(Columns.TABLE_NAME);
        }

        @Override
        public String getSqlCreateString() {
            // IsRegistered is declared INTEGER while the other two flags are BOOLEAN. SQLite gives
            // all three numeric affinity.
            return "CREATE TABLE IF NOT EXISTS " + Columns.TABLE_NAME + "(" +
                    Columns.TAG_ID + " INTEGER PRIMARY KEY," +
                    Columns.NAME + " TEXT," +
                    Columns.DISPLAY_NAME + " TEXT," +
                    Columns.APP_ID + " INTEGER," +
                    Columns.SUB_APP_ID + " INTEGER," +
                    Columns.IS_AD_HOC + " BOOLEAN," +
                    Columns.IS_REGISTERED + " INTEGER," +
                    Columns.IS_REMOVED + " BOOLEAN" +
                    ")";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Every call throws, because this loader offers no table hash map.
            throw new UnsupportedOperationException();
        }

        @Override
        public Model loadModel(Cursor c) {
            // Reads every column, IsRegistered included, straight into the fields. This bypasses
            // setRegistered, so loading a tag never triggers a write.
            PushTag pushTag = new PushTag();

            pushTag.tagId = this.readLong(c, Columns.TAG_ID);
            pushTag.name = this.readString(c, Columns.NAME);
            pushTag.displayName = this.readString(c, Columns.DISPLAY_NAME);
            pushTag.appId = this.readInt(c, Columns.APP_ID);
            pushTag.subAppId = this.readInt(c, Columns.SUB_APP_ID);
            pushTag.adHoc = this.readBoolean(c, Columns.IS_AD_HOC);
            pushTag.registered = this.readBoolean(c, Columns.IS_REGISTERED);
            pushTag.removed = this.readBoolean(c, Columns.IS_REMOVED);

            return pushTag;
        }

        @Override
        public String getIdColumnName() {
            return Columns.TAG_ID;
        }

        @Override
        public String getTableName() {
            return Columns.TABLE_NAME;
        }
    }
}
