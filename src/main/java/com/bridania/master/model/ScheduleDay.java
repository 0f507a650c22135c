/*
 * Represents one schedule day with start and end timestamps in seconds, loaded from the
 * ScheduleDays table, and answers which days contain events. Each getDays... filter loads all days
 * and asks one scheduleDay... helper whether Events has a matching event starting in the day's
 * half-open range. A day is kept if the helper finds one and no equal day is already kept. Because
 * equals treats days that share a month and day as equal, that check also drops later days falling
 * on an already kept month and day. Days can be parcelled, and the nested loader builds them from
 * cursor rows and defines the table.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The default ScheduleDay constructor leaves all fields unset.
 * Use ModelQueries.getAllScheduleDays or getScheduleDayForEvent to
 * obtain filled instances of this class.
 */
public class ScheduleDay extends Model implements Parcelable {
    
    public static final String      TAG          = "ScheduleDay";
    
    /**
     * Column names shared by the queries, the loader's parsers and its create statement. The start
     * column's name comes from getKeyStart instead.
     */
    public static final String KEY_ID = "ScheduleDayId";
    public static final String KEY_NAME = "ScheduleDayName";
    public static final String KEY_TABLE_NAME = "ScheduleDays";
    public static final String KEY_COLOR = "ScheduleDayColor";
    public static final String KEY_TITLE = "ScheduleDayTitle";
    public static final String KEY_END = "ScheduleDayEnd";


    private long                    scheduleDayId;
    private String                  name;
    private String                  title;
    /**
     * Seconds. equals multiplies start by 1000 to get the milliseconds that Date expects.
     */
    private long                    start;
    private long                    end;
    private String                  color;
    /**
     * Carried through the parcel only. The loader does not read it, so loaded days have it false.
     */
    private boolean                 active;


    public static final ModelLoader LOADER       = new ScheduleDayLoader();
    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<ScheduleDay> CREATOR = new Creator<ScheduleDay>() {
                                                     
                                                     @Override
                                                     public ScheduleDay createFromParcel(
                                                             Parcel source) {
                                                         return new ScheduleDay(source);
                                                     }
                                                     
                                                     @Override
                                                     public ScheduleDay[] newArray(int size) {
                                                         return new ScheduleDay[size];
                                                     }
                                                 };
    
    public ScheduleDay() {
        
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other shifts every later value.
     */
    private ScheduleDay(Parcel source) {
        scheduleDayId = source.readLong();
        name = source.readString();
        title = source.readString();
        start = source.readLong();
        end = source.readLong();
        color = source.readString();
        // Any stored value other than 1 reads back as false.
        active = source.readInt() == 1? true : false;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(scheduleDayId);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeString(color);
        dest.writeInt(active ? 1 : 0);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public long getId() {
        return scheduleDayId;
    }
    
    public void setId(long id) {
        this.scheduleDayId = id;
    }
    
    @Override
    public ModelType getModelType() {
        return ModelType.SCHEDULE_DAY;
    }
    
    public String getName() {
        return name;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getColor() {
        return color;
    }
    
    public long getStart() {
        return start;
    }
    
    public long getEnd() {
        return end;
    }
    
    @Override
    public boolean equals(Object o) {
        // Uses the default time zone and ignores the year. For example, starts at 0 and 31,536,000
        // seconds are one non-leap year apart and are equal when the zone is UTC.
        if (o instanceof ScheduleDay) {
            ScheduleDay other = (ScheduleDay) o;
            Date date2 = new Date(other.getStart() * 1000);
            Date date1 = new Date(this.getStart() * 1000);

            //Days with the same id, or starting on the same month and day of the month, count as equal
            if(scheduleDayId == other.scheduleDayId
                    || (date2.getMonth() == date1.getMonth() && date2.getDate() == date1.getDate())) {
                return true;
            }
        }
        // Anything not matched above, including objects that are not ScheduleDay, is judged by the
        // parent's equals.
        return super.equals(o);
    }
    
    /**
     * Returns what ModelQueries gives for the default app database, without any event filtering.
     */
    public static List<ScheduleDay> getDays() {
        return ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
    }

    /**
     * Keeps a day only if some event starts within it. The contains check uses equals, so the
     * first day for each month and day wins and later ones are skipped. Each day costs one Events
     * query.
     */
    public static List<ScheduleDay> getDaysWithEvents(){
        List<ScheduleDay> scheduleDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
        List<ScheduleDay> scheduleDaysWithEvents =  new ArrayList<ScheduleDay>();
        for(ScheduleDay scheduleDay: scheduleDays){
            if(scheduleDayHasEvents(scheduleDay.getStart(), scheduleDay.getEnd()) && !scheduleDaysWithEvents.contains(scheduleDay)){
                scheduleDaysWithEvents.add(scheduleDay);
            }
        }

        return scheduleDaysWithEvents;
    }

    /**
     * Same as getDaysWithEvents, but counts only events whose EndTime is not 0.
     */
    public static List<ScheduleDay> getDaysWithEventsWithEndTimes(){
        List<ScheduleDay> scheduleDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
        List<ScheduleDay> scheduleDaysWithEvents =  new ArrayList<ScheduleDay>();
        for(ScheduleDay scheduleDay: scheduleDays){
            if(scheduleDayHasEventsWithEndTimes(scheduleDay.getStart(), scheduleDay.getEnd()) && !scheduleDaysWithEvents.contains(scheduleDay)){
                scheduleDaysWithEvents.add(scheduleDay);
            }
        }

        return scheduleDaysWithEvents;
    }

    /**
     * Keeps days that have at least one event at the given stage.
     */
    public static List<ScheduleDay> getDaysWithEventsAtStage(long stageId){
        List<ScheduleDay> scheduleDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
        List<ScheduleDay> scheduleDaysWithEvents =  new ArrayList<ScheduleDay>();
        for(ScheduleDay scheduleDay: scheduleDays){
            if(scheduleDayHasEventsAtStage(stageId, scheduleDay.getStart(), scheduleDay.getEnd()) && !scheduleDaysWithEvents.contains(scheduleDay)){
                scheduleDaysWithEvents.add(scheduleDay);
            }
        }

        return scheduleDaysWithEvents;
    }

    /**
     * eventTypeIds is pasted into the SQL as an IN list, so it must be comma-separated numbers
     * such as 3,7.
     */
    public static List<ScheduleDay> getDaysWithEventsWithEventTypes(String eventTypeIds){
        List<ScheduleDay> scheduleDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
        List<ScheduleDay> scheduleDaysWithEvents =  new ArrayList<ScheduleDay>();

        for(ScheduleDay scheduleDay: scheduleDays){
            if(scheduleDayHasEventsWithEventTypeId(eventTypeIds,scheduleDay.getStart(), scheduleDay.getEnd()) && !scheduleDaysWithEvents.contains(scheduleDay)){
                scheduleDaysWithEvents.add(scheduleDay);
            }
        }

        return scheduleDaysWithEvents;
    }

    /**
     * Combines the type list filter with the nonzero EndTime filter.
     */
    public static List<ScheduleDay> getDaysWithEventsWithEventTypesWithEndTimes(String eventTypeIds){
        List<ScheduleDay> scheduleDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
        List<ScheduleDay> scheduleDaysWithEvents =  new ArrayList<ScheduleDay>();

        for(ScheduleDay scheduleDay: scheduleDays){
            if(scheduleDayHasEventsWithEventTypeIdWithEndTimes(eventTypeIds, scheduleDay.getStart(), scheduleDay.getEnd()) && !scheduleDaysWithEvents.contains(scheduleDay)){
                scheduleDaysWithEvents.add(scheduleDay);
            }
        }

        return scheduleDaysWithEvents;
    }

    /**
     * Keeps a day when at least one event in it has a type outside the list. A day whose events
     * all have listed types, or that has no events, is dropped.
     */
    public static List<ScheduleDay> getDaysWithEventsNotWithEventTypes(String eventTypeIds){
        List<ScheduleDay> scheduleDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
        List<ScheduleDay> scheduleDaysWithEvents =  new ArrayList<ScheduleDay>();

        for(ScheduleDay scheduleDay: scheduleDays){
            if(scheduleDayDoesNotHaveEventsWithEventTypeId(eventTypeIds, scheduleDay.getStart(), scheduleDay.getEnd()) && !scheduleDaysWithEvents.contains(scheduleDay)){
                scheduleDaysWithEvents.add(scheduleDay);
            }
        }

        return scheduleDaysWithEvents;
    }

    /**
     * Same as the previous filter, but counts only events whose EndTime is not 0.
     */
    public static List<ScheduleDay> getDaysWithEventsNotWithEventTypesWithEndTimes(String eventTypeIds){
        List<ScheduleDay> scheduleDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
        List<ScheduleDay> scheduleDaysWithEvents =  new ArrayList<ScheduleDay>();

        for(ScheduleDay scheduleDay: scheduleDays){
            if(scheduleDayDoesNotHaveEventsWithEventTypeIdWithEndTimes(eventTypeIds, scheduleDay.getStart(), scheduleDay.getEnd()) && !scheduleDaysWithEvents.contains(scheduleDay)){
                scheduleDaysWithEvents.add(scheduleDay);
            }
        }

        return scheduleDaysWithEvents;
    }

    /**
     * The range is half-open. For a day running from 1000 to 2000, events starting at 1000 and
     * 1999 count, but one starting at 2000 does not. The method returns true as soon as one row
     * exists.
     */
    public static boolean scheduleDayHasEvents(long currentStartTimestamp, long currentEndTimestamp){
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ?", new String[] {String.valueOf(currentStartTimestamp),String.valueOf(currentEndTimestamp)});
        try {
            if(cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Same range test, counting only events whose EndTime differs from 0.
     */
    public static boolean scheduleDayHasEventsWithEndTimes(long currentStartTimestamp, long currentEndTimestamp){
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EndTime != ?", new String[] {String.valueOf(currentStartTimestamp),String.valueOf(currentEndTimestamp), "0"});
        try {
            if(cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Adds a StageId match to the same half-open range test.
     */
    public static boolean scheduleDayHasEventsAtStage(long stageId, long currentStartTimestamp, long currentEndTimestamp){
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?", new String[] {String.valueOf(currentStartTimestamp),String.valueOf(currentEndTimestamp), String.valueOf(stageId)});
        try {
            if(cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Only the two timestamps are bound parameters. The type list becomes part of the SQL text
     * itself.
     */
    public static boolean scheduleDayHasEventsWithEventTypeId(String eventTypeIds, long currentStartTimestamp, long currentEndTimestamp){
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ?" + " AND EventTypeId IN (" + eventTypeIds + ")", new String[] {String.valueOf(currentStartTimestamp),String.valueOf(currentEndTimestamp)});
        try {
            if(cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Adds the type list and the nonzero EndTime test to the range query.
     */
    public static boolean scheduleDayHasEventsWithEventTypeIdWithEndTimes(String eventTypeIds, long currentStartTimestamp, long currentEndTimestamp){
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ?" + " AND EventTypeId IN (" + eventTypeIds + ")" + " AND EndTime != 0", new String[] {String.valueOf(currentStartTimestamp),String.valueOf(currentEndTimestamp)});
        try {
            if(cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * True when any event in the range has a type not in the list.
     */
    public static boolean scheduleDayDoesNotHaveEventsWithEventTypeId(String eventTypeIds, long currentStartTimestamp, long currentEndTimestamp) {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ?"  + " AND EventTypeId NOT IN (" + eventTypeIds + ")", new String[] {String.valueOf(currentStartTimestamp),String.valueOf(currentEndTimestamp)});
        try {
            if(cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Same as the previous helper, further limited to events whose EndTime is not 0.
     */
    public static boolean scheduleDayDoesNotHaveEventsWithEventTypeIdWithEndTimes(String eventTypeIds, long currentStartTimestamp, long currentEndTimestamp) {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ?"  + " AND EventTypeId NOT IN (" + eventTypeIds + ")" + " AND EndTime != 0", new String[] {String.valueOf(currentStartTimestamp),String.valueOf(currentEndTimestamp)});
        try {
            if(cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }
    
    /**
     * Finds a day that fully contains the span: its start is at or before start and its end is at
     * or after end. For a day from 1000 to 5000, a span from 2000 to 3000 matches, but one from
     * 4000 to 6000 does not. Returns the first such row, or null when none matches.
     */
    public static ScheduleDay getScheduleDayForEvent(long start, long end) {
        ScheduleDay scheduleDay = null;
        String query = "SELECT * FROM " + KEY_TABLE_NAME + " WHERE "
                + getKeyStart() + " <= ? AND " + KEY_END + " >= ?";

        
        Cursor c = DatabaseFactory.getAppDatabase().rawQuery(query, new String[] { String.valueOf(start),
                String.valueOf(end) });
        
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            
            scheduleDay = (ScheduleDay) LOADER.loadModel(c);
            
        } finally {
            c.close();
        }
        
        return scheduleDay;
    }

    /**
     * Name of the start column, used by getScheduleDayForEvent, the create statement and the
     * loader.
     */
    public static String getKeyStart() {
        return "ScheduleDayStart";
    }
    
    private static final class ScheduleDayLoader extends ModelLoader {
        
        /**
         * Registers JSON parsers. The start parser is keyed under ScheduleDayBegin while being
         * constructed with the ScheduleDayStart name.
         */
        private ScheduleDayLoader() {
            putParserHelper(KEY_ID, new JsonLongParser(KEY_ID));
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper("ScheduleDayBegin", new JsonLongParser(getKeyStart()));
            putParserHelper(KEY_END, new JsonLongParser(KEY_END));
            putParserHelper(KEY_COLOR, new JsonStringParser(KEY_COLOR));
        }
        
        @Override
        public final ModelType getModelType() {
            return ModelType.SCHEDULE_DAY;
        }
        
        @Override
        public final Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }
        
        @Override
        public final String getSqlCreateString() {
            // The table has no column for active.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + getKeyStart()
                    + " INTEGER," + KEY_END + " INTEGER," + KEY_COLOR + " TEXT,"
                    + KEY_TITLE + " TEXT)";
        }
        
        @Override
        public final HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Returns null, so this loader supplies no table hash map.
            return null;
        }
        
        @Override
        public final Model loadModel(Cursor c) {
            ScheduleDay sDay = new ScheduleDay();
            
            sDay.scheduleDayId = this.readLong(c, KEY_ID);
            sDay.name = this.readString(c, KEY_NAME);
            sDay.start = this.readLong(c, getKeyStart());
            sDay.end = this.readLong(c, KEY_END);
            sDay.color = this.readString(c, KEY_COLOR);
            sDay.title = this.readString(c, KEY_TITLE);
            
            return sDay;
        }
        
        @Override
        public final String getIdColumnName() {
            return KEY_ID;
        }
        
        @Override
        public final String getTableName() {
            return KEY_TABLE_NAME;
        }
        
    }


}
