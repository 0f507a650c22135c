/*
 * Links groups to reactions through rows of the group_reaction table, each row holding a group id
 * and a reaction id under its own integer key. storeGroupReaction inserts one link per call and
 * does not check for an existing pair. getSqlCreateString supplies the table definition, and
 * deleteTable passes no where clause.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

public class GroupReaction {

    private static final String TAG = "GroupReaction";

    /**
     * Counts constructed instances; only the constructor increments it.
     */
    public static int groupReactionObjectCount = 0;

    public static final class Columns {
        public static final String TABLE_NAME = "group_reaction";

        public static final String KEY_ID = "id";
        public static final String KEY_GROUP_ID = "group_id";
        public static final String KEY_REACTION_ID = "reaction_id";
    }

    public long groupId;
    public long reactionId;
    public long id;
    
    public GroupReaction(){
        incrementObjectCountAndPrint();
    }

    public static void incrementObjectCountAndPrint() {
        groupReactionObjectCount++;

        printLogs();
    }

    public static void printLogs() {
        new StringBuilder("Created new GroupReaction object. Total count = ").append(groupReactionObjectCount);
    }

    /**
     * Takes the reaction id first and the group id second. id is left out of the values, so SQLite
     * assigns it, since an INTEGER PRIMARY KEY column aliases the rowid.
     */
    public static void storeGroupReaction(long reactionId, long groupId) {
        ContentValues values = new ContentValues();

        values.put(Columns.KEY_GROUP_ID, groupId);
        values.put(Columns.KEY_REACTION_ID, reactionId);

        Database db = DatabaseFactory.getProximityDatabase();
        db.insert(Columns.TABLE_NAME, values);
    }

    public static String getSqlCreateString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(");

        sb.append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,");
        sb.append(Columns.KEY_GROUP_ID).append(" INTEGER,");
        sb.append(Columns.KEY_REACTION_ID).append(" INTEGER");

        sb.append(")");

        return sb.toString();
    }

    public static void deleteTable() {
        DatabaseFactory.getProximityDatabase().delete(Columns.TABLE_NAME, null);
    }
}
