/*
 * DBFlow table row in ProximityDatabase for one recorded rule event, holding an auto-increment id,
 * the rule's own id, a timestamp, a name and a Type. Type maps text labels to constants, with a
 * fallback to unknown. toString builds a four-line summary.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@Table(database = ProximityDatabase.class)
public class RecordedRuleObject extends BaseModel {

    public enum Type {
        beacon("Beacon"),
        geo("Geofence"),
        unknown("null");

        private String label;

        Type(String labelName) {
            this.label = labelName;
        }

        /**
         * Matches labels ignoring case, e.g. "GEOFENCE" gives geo. A constant name such as "geo"
         * does not match its label Geofence and falls to unknown, as do null and any other text.
         */
        public static Type fromString(String text) {
            if(text != null) {
                for(Type t : Type.values()) {
                    if (text.equalsIgnoreCase(t.label)) {
                        return t;
                    }
                }
            }

            return unknown;
        }
    }

    /**
     * Assigned on insert, so descending id order means newest inserted first; the DAO sorts on it.
     */
    @PrimaryKey(autoincrement = true)
    private long id;

    @Column
    private long ruleId;

    /**
     * The adapter multiplies this value by 1000 before building a Date.
     */
    @Column
    private long timestamp;

    @Column
    private String name;

    @Column
    private Type type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp =  timestamp;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId =  ruleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The pattern uses the default locale and time zone; the type line prints the constant
        // name, e.g. beacon.
        DateFormat format = new SimpleDateFormat("MM/dd/yy - HH:mm");

        return "Rule ID: " + ruleId + "\n" +
               "Rule Type: " + type + "\n" +
               "Rule Name: " + name + "\n" +
               "Time: " + format.format(timestamp);
    }

}
