/*
 * Maps rows of a link table that pairs a rule id with a group id in the proximity database. The
 * static helpers build the table's create statement, insert one pairing per call and issue a
 * delete against the whole table. The constructor only bumps a process-wide count of created
 * instances.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseFactory;

public class RuleGroup {

    public final static class Columns {
        public static final String TABLE_NAME = "rule_group";

        public static final String KEY_ID    = "id";
        public static final String KEY_RULE_ID = "rule_id";
        public static final String KEY_GROUP_ID = "group_id";


    }

    private static final String logTag = RuleGroup.class.getSimpleName();

    /**
     * Shared by every RuleGroup, incremented once per constructor call and never decremented.
     */
    public static int ruleGroupObjectCount = 0;

    public long id;
    public long ruleId;
    public long groupId;

    public RuleGroup() {
        incrementObjectCountAndPrint();
    }

    public static void incrementObjectCountAndPrint() {
        ruleGroupObjectCount++;
        printLogs();
    }

    public static void printLogs() {
        new StringBuilder("Created new RuleGroup object. Total count = ").append(ruleGroupObjectCount);
    }

    /**
     * Arguments come group first and rule second. No id is supplied, so SQLite fills the INTEGER
     * PRIMARY KEY column with a new rowid on each insert, and calling twice with the same pair
     * stores two rows.
     */
    public static void storeRuleGroup(long groupId, long ruleId) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.KEY_RULE_ID, ruleId);
        cv.put(Columns.KEY_GROUP_ID, groupId);

        DatabaseFactory.getProximityDatabase().insert(Columns.TABLE_NAME, cv);
    }

    public static String getSqlCreateString() {

        StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE IF NOT EXISTS ");
        s.append(Columns.TABLE_NAME);
        s.append("(");
        s.append(Columns.KEY_ID + " INTEGER PRIMARY KEY" + ",");
        s.append(Columns.KEY_RULE_ID + " INTEGER" + ",");
        s.append(Columns.KEY_GROUP_ID + " INTEGER");
        s.append(")");

        return s.toString();
    }

    public static void deleteTable() {
        DatabaseFactory.getProximityDatabase().delete(Columns.TABLE_NAME, null);
    }

}
