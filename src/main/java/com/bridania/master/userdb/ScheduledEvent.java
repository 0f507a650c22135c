/*
 * Tracks whether an event is on the user's schedule, along with a pending-sync flag and the time
 * of the last change, in the ScheduledEvents table of the user database. The constructor loads the
 * row for the id if one exists; otherwise the event starts unscheduled and clean, with time 0. The
 * mutators write the fields back with an update or, for a new id, an insert. A user toggle also
 * records the change in the active app preferences and then triggers a schedule push, while
 * putOnScheduleFromSync marks the event scheduled and clean without either step. Static helpers
 * list ids by flag and intersect scheduled ids with events in a time window.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScheduledEvent extends PersonalDataModel {

	public static final String KEY_TABLE_NAME = "ScheduledEvents";

	// ScheduledEvents
	public static final String KEY_ID = "EventId", KEY_IS_DIRTY = "IsDirty", KEY_IS_SCHEDULED = "IsScheduled", KEY_SCHEDULED_TIME = "ScheduledTime", KEY_ADD1 = "KeyAdd1", KEY_ADD2 = "KeyAdd2", KEY_ADD3 = "KeyAdd3", KEY_ADD4 = "KeyAdd4";

	/**
	 * User database from the factory, set once in the constructor.
	 */
	private Database database;

	private long eventId;
	private boolean scheduled;
	private boolean dirty;
	/**
	 * Seconds since the epoch, taken from currentTimeMillis()/1000 by the mutators.
	 */
	private long scheduledTime;

	public static final EventSqlCreator CREATOR = new EventSqlCreator();

	public static class EventSqlCreator implements SqlCreator {
		@Override
		public String getSqlCreateString() {
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS ").append(KEY_TABLE_NAME).append("(");
			// EventId is the primary key, so inserting an id that already has a row would violate
			// the constraint; the mutators check for the row first.
			sql.append(KEY_ID).append(" INTEGER PRIMARY KEY,");
			sql.append(KEY_IS_DIRTY).append(" INTEGER,");
			sql.append(KEY_IS_SCHEDULED).append(" INTEGER,");
			sql.append(KEY_SCHEDULED_TIME).append(" INTEGER,");
			sql.append(KEY_ADD1).append(" TEXT,");
			sql.append(KEY_ADD2).append(" TEXT,");
			sql.append(KEY_ADD3).append(" TEXT,");
			sql.append(KEY_ADD4).append(" TEXT)");
			return sql.toString();
		}
	}

	@Override
	public long getId() {
		return eventId;
	}

	public boolean isScheduled() {
		return scheduled;
	}
	
	/**
	 * Sets IsScheduled to 0 on each currently scheduled row, leaving IsDirty and ScheduledTime as
	 * they are.
	 */
	public static void clearScheduledEvents(Database database) {
		
		List<Long> scheduledEvents = ScheduledEvent.getScheduledEvents(database);
		
		if(!scheduledEvents.isEmpty()) {
			for(long event : scheduledEvents) {
				
				ContentValues values = new ContentValues();
				values.put(ScheduledEvent.KEY_IS_SCHEDULED, 0);
				DatabaseFactory.getUserDatabase().update(ScheduledEvent.KEY_TABLE_NAME, values, ScheduledEvent.KEY_ID+"="+event);
				
			}
		}
	}
	

	public long getScheduledTime() {
		return scheduledTime;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void clearDirty() {
		dirty = false;
		ContentValues values = new ContentValues();
		values.put(KEY_IS_DIRTY, 0);

		database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + eventId);
	}

	public ScheduledEvent(long eventId) {

		this.database = DatabaseFactory.getUserDatabase();
		this.eventId = eventId;

		// Whether a row exists decides whether to load; a new id is not inserted here.
		if (getEvents(database).contains(this.eventId)) {
			this.dirty = loadDirty(this.eventId);
			this.scheduled = loadScheduled(this.eventId);
			this.scheduledTime = loadScheduledTime(this.eventId);
		} else {
			this.scheduled = false;
			this.dirty = false;
			this.scheduledTime = 0;
		}
	}
	
	/**
	 * Reads IsDirty: 1 gives true, other values give false, and no matching row gives true.
	 */
	private boolean loadDirty(long eventId) {
		Cursor cursor = database.rawQuery("SELECT " +
				KEY_IS_DIRTY +
				" FROM " + KEY_TABLE_NAME +
				" WHERE " + KEY_ID + "=" + eventId);
        try {
            if(cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            } else {
                return true;
            }
        } finally {
            cursor.close();
        }
	}
	
	/**
	 * Reads IsScheduled: 1 gives true, other values give false, and no matching row gives true.
	 */
	private boolean loadScheduled(long eventId) {
        Cursor cursor = database.rawQuery("SELECT " +
                KEY_IS_SCHEDULED +
                " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_ID + "=" + eventId);
        try {
            if(cursor.moveToFirst()) {
                return cursor.getInt(0) == 1;
            } else {
                return true;
            }
        } finally {
            cursor.close();
        }
	}
	
	/**
	 * No matching row gives 0.
	 */
	private long loadScheduledTime(long eventId) {
		Cursor cursor = database.rawQuery("SELECT " +
				KEY_SCHEDULED_TIME +
				" FROM " + KEY_TABLE_NAME +
				" WHERE " + KEY_ID + "=" + eventId);
        try {
            if(cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
	}

    /**
     * Sets scheduled and clean whatever the current state is, stamps the time and then updates or
     * inserts. Unlike toggleScheduledEvent, it neither updates the preferences nor triggers a
     * push.
     */
    public void putOnScheduleFromSync() {
        List<Long> scheduledEvents = getEvents(database);

        scheduled = true;
        dirty = false;
        scheduledTime = System.currentTimeMillis()/1000;
        ContentValues values = new ContentValues();
        values.put(KEY_IS_SCHEDULED, scheduled ? 1 : 0);
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_SCHEDULED_TIME, scheduledTime);

        if (scheduledEvents.contains(eventId)) {
            database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + eventId);
        } else {
            values.put(KEY_ID, eventId);
            database.insert(KEY_TABLE_NAME, values);
        }
    }

	public void toggleScheduledEvent() {
		List<Long> scheduledEvents = getEvents(database);

        // toggle scheduled
        dirty = !dirty;
        scheduled = !scheduled;
        scheduledTime = System.currentTimeMillis()/1000;
        ContentValues values = new ContentValues();
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_IS_SCHEDULED, scheduled ? 1 : 0);
        values.put(KEY_SCHEDULED_TIME, scheduledTime);

		// The preferences learn the new state before the row is written, keyed by the id as a
		// string.
		if(scheduled){
			PreferencesFactory.getActiveAppPreferences().updateScheduleAdded(String.valueOf(eventId));
		} else {
			PreferencesFactory.getActiveAppPreferences().updateScheduleRemoved(String.valueOf(eventId));
		}

        // Update when a row exists; otherwise insert with the id, which the primary key requires
        // to be new.
        if (scheduledEvents.contains(eventId)) {
            database.update(KEY_TABLE_NAME, values, KEY_ID + "=" + eventId);
        } else {
            values.put(KEY_ID, eventId);
            database.insert(KEY_TABLE_NAME, values);
        }

		// Push the updated schedule
        ScheduleShareManager.getInstance();
        // Triggered only after the row has been written.
        ScheduleShareManager.triggerSchedulePush();
	}

	public void remove() {
		// Deletes the row; the in-memory fields keep their values.
		database.delete(KEY_TABLE_NAME, KEY_ID + "=" + eventId);
	}

	public static ArrayList<Long> getEvents(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME);
        return Utils.convertCursorToIds(cursor);
	}

	/**
	 * Only rows whose IsScheduled is exactly 1.
	 */
	public static ArrayList<Long> getScheduledEvents(Database database) {
        Cursor cursor = database.rawQuery("SELECT " +
                KEY_ID +
                " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_IS_SCHEDULED + "=1");
        return Utils.convertCursorToIds(cursor);
	}

	public static ArrayList<Long> getDirtyEvents(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=1");
        return Utils.convertCursorToIds(cursor);
	}

    /**
     * Keeps the ids from the time-window query on eventDatabase that are also scheduled in
     * scheduleDatabase, in the window query's order. For example, window ids [4, 7, 9] and
     * scheduled ids [9, 4] give [4, 9]. Each check is a linear List.contains scan.
     */
    public static ArrayList<Long> getScheduledEventsByTimeWithEndTimes(Database scheduleDatabase, Database eventDatabase, long startTime, long endTime) {
        List<Long> eventsToSearch = ModelQueries.getEventsByTimeWithEndTimes(eventDatabase, startTime, endTime);
        List<Long> scheduledEvents = getScheduledEvents(scheduleDatabase);

        ArrayList<Long> eventList = new ArrayList<Long>();
        for (long event : eventsToSearch) {
            if (scheduledEvents.contains(event)) {
                eventList.add(event);
            }
        }
        return eventList;
    }

}
