/*
 * Static helpers run SQL against the app's Database wrappers and return ids, names, flags or
 * loaded models for events, artists, map pins, parking, reviews, FAQs, news feeds, schedule days
 * and search. Most methods build one query and pass the Cursor to a convertCursorTo helper, which
 * walks every row, reads column 0 and closes the cursor in a finally block. Single-value lookups
 * move to the first row, read it and close the cursor in finally, returning a fallback such as
 * null, 0, -1 or false when no row matches. Feed and news methods choose the global or the app
 * database from preferences themselves instead of taking one as a parameter. A few methods combine
 * earlier lookups, such as artist events merged from two tables or pins gathered per map pin type,
 * and several write flags back, such as read state or scheduling.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;

import com.bridania.master.api.FestApiModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.SearchResult;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ModelQueries {
    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private ModelQueries(){}
    private static final String TAG = "ModelQueries";

    /**
     * Answers whether sqlite_master has any object whose tbl_name equals tableName; a match on the
     * name alone is enough, so an index that belongs to that table also counts.
     */
    public static boolean isTableExists(Database database, String tableName) {

        // DISTINCT folds the table's own row and any index rows that share its tbl_name into one,
        // though only the row count matters to the result.
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        // A null cursor is treated the same as no match and gives false; the cursor is closed on
        // both non-null paths before returning.
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Reads column 0 of every row as a long, in cursor order, and always closes the cursor, so a
     * caller must not use it again after this call. An empty result gives an empty list, never
     * null.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        ArrayList<Long> ids = new ArrayList<>();
        try {
            // moveToNext from the cursor's starting position before the first row visits the first
            // row on its first call, so no separate moveToFirst is needed.
            while (cursor.moveToNext()) {
                Long id = cursor.getLong(0);
                ids.add(id);
            }
        }finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Turns column 0 of every row into a Boolean: any non-zero integer is true, so 1 and 2 both
     * give true and 0 gives false. The cursor is closed even if reading throws.
     */
    public static ArrayList<Boolean> convertCursorToBooleans(Cursor cursor) {
        ArrayList<Boolean> booleans = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    booleans.add(cursor.getInt(0) != 0);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return booleans;
    }

    /**
     * Reads column 0 of every row as a String, in row order, and closes the cursor; when
     * moveToFirst fails on an empty result the list stays empty.
     */
    public static ArrayList<String> convertCursorToStrings(Cursor cursor) {
        ArrayList<String> rows = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    rows.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Events are ordered by StartTime and, for events starting at the same moment, by EventTitle,
     * so the order of ties does not depend on table insertion order.
     */
    public static ArrayList<Long> getAllEvents(Database database) {
        String query = "SELECT EventId FROM Events ORDER BY StartTime ASC, EventTitle ASC";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * filterId is written into the SQL text as a number rather than bound. A row whose EventTypeId
     * is NULL fails the != test in SQL as well, so it is left out together with the filtered type.
     */
    public static ArrayList<Long> getAllEventsExcludingFilterId(Database database, long filterId) {
        String query = "SELECT EventId FROM Events WHERE EventTypeId != " + filterId
                + " ORDER BY StartTime ASC, EventTitle ASC";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Returns one StageId per event row with no DISTINCT, so a stage that hosts three events
     * appears three times; callers that need unique stages must drop the repeats themselves.
     */
    public static ArrayList<Long> getAllEventStages(Database database) {
        String query = "SELECT StageId FROM Events";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Like getAllEventStages, but limited to one event type; repeats are kept for the same reason.
     */
    public static ArrayList<Long> getAllEventStagesForEventTypeId(Database database, long eventTypeId) {
        String query = "SELECT StageId FROM Events WHERE EventTypeId=?";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(eventTypeId)}));
    }

    public static ArrayList<Long> getAllEventsWithEventType(Database database, long eventTypeId) {
        String query = "SELECT EventId FROM Events WHERE EventTypeId=?";
        return convertCursorToIds(database.rawQuery(query, new String[] {String.valueOf(eventTypeId)}));
    }

    /**
     * eventTypeIds goes into the IN list as it stands, so it has to be a comma-separated list of
     * numeric ids, for example "3,7,12", which selects events of any of those three types.
     */
    public static ArrayList<Long> getAllEventsWithEventTypes(Database database, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE EventTypeId IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * The NOT IN form of getAllEventsWithEventTypes; eventTypeIds follows the same comma-separated
     * format.
     */
    public static ArrayList<Long> getAllEventsNotWithEventTypes(Database database, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE EventTypeId NOT IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static ArrayList<Long> getAllEventArtists(Database database) {
        String query = "SELECT EventArtistId FROM EventArtists";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Despite working on an artist id, this returns event ids: every EventArtists row that names
     * the artist contributes its EventId.
     */
    public static ArrayList<Long> getEventArtistsEventId(Database database, long artistId) {
        String query = "SELECT EventId FROM EventArtists WHERE ArtistId=" + artistId;
        return convertCursorToIds(database.rawQuery(query));
    }

    public static ArrayList<Long> getAllEventTypes(Database database) {
        String query = "SELECT EventTypeId FROM EventTypes";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Looks up which of the listed type ids exist in EventTypes; eventTypeIds is spliced into the
     * IN list as a comma-separated string.
     */
    public static ArrayList<Long> getAllEventTypesWithEventTypes(Database database, String eventTypeIds) {
        String query = "SELECT EventTypeId FROM EventTypes WHERE EventTypeId IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static ArrayList<Long> getAllEventTypesNotWithEventTypes(Database database, String eventTypeIds) {
        String query = "SELECT EventTypeId FROM EventTypes WHERE EventTypeId NOT IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Reads the scheduled event ids through ScheduledEvent.getScheduledEvents with the given
     * database, then clears IsScheduled in the user database's ScheduledEvents table. The update
     * always goes to the user database, whatever database is passed in.
     */
    public static void clearScheduledEvents(Database database) {
        List<Long> scheduledEvents = ScheduledEvent.getScheduledEvents(database);
        if(!scheduledEvents.isEmpty()) {
            for(Long eventId:scheduledEvents) {
                ContentValues values = new ContentValues();
                values.put("IsScheduled", 0);
                // One UPDATE runs per event id, each matching rows by EventId in the where clause;
                // an id with no ScheduledEvents row changes nothing.
                DatabaseFactory.getUserDatabase().update("ScheduledEvents", values, "EventId=" + eventId);
            }
        }
    }

    /**
     * Reads the IsScheduled flag stored on the Events table itself, not the user database's
     * ScheduledEvents table that clearScheduledEvents updates.
     */
    public static List<Long> getScheduledEvents(Database database) {
        String query = "SELECT EventId FROM Events WHERE IsScheduled=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Adds events flagged dirty, whether or not they are still scheduled, to the scheduled ones.
     */
    public static List<Long> getScheduledOrDirtyEvents(Database database) {
        String query = "SELECT EventId FROM Events WHERE IsScheduled=1 OR IsDirty=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Uses the current user time converted to festival time, the same clock used by the other
     * time-based queries here.
     */
    public static List<Long> getNowPlaying(Database database) {
        long currentTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        return getPlayingAtTime(database, currentTime);
    }

    /**
     * Adds 3600 to the current festival time and asks what is playing at that single instant. With
     * a current time of 1000 the query runs at 4600: an event from 4000 to 5000 matches, one from
     * 1000 to 4000 does not.
     */
    public static List<Long> getUpcoming(Database database) {
        long currentTime = TimeUtils.getCurrentUserTimeAsFestivalTime() + 3600;
        return getPlayingAtTime(database, currentTime);
    }

    /**
     * Both bounds are inclusive: an event with StartTime 100 and EndTime 200 matches for any time
     * from 100 to 200, including 200 itself. The same text is bound to both placeholders.
     */
    public static List<Long> getPlayingAtTime(Database database, long time) {
        String query = "SELECT EventId FROM Events WHERE StartTime <= ? AND EndTime >= ?";
        String timeAsText = String.valueOf(time);
        return convertCursorToIds(database.rawQuery(query, new String[]{timeAsText, timeAsText}));
    }

    public static List<Long> getEventsByStage(Database database, long stageId) {
        String query = "SELECT EventId FROM Events WHERE StageId=?";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(stageId)}));
    }

    public static List<Long> getEventsByStageAndType(Database database, long stageId, long eventTypeId) {
        String query = "SELECT EventId FROM Events WHERE StageId=? AND EventTypeId=?";
        return convertCursorToIds(database.rawQuery(query, new String[] {String.valueOf(stageId), String.valueOf(eventTypeId)}));
    }

    /**
     * The stage id is a bound parameter, while the type list is spliced into the SQL as a
     * comma-separated string.
     */
    public static List<Long> getEventsByStageAndWithType(Database database, long stageId, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StageId=? AND EventTypeId IN (" + eventTypeIds + ")";

        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(stageId)}));
    }

    public static List<Long> getEventsByStageAndNotWithType(Database database, long stageId, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StageId=? AND EventTypeId NOT IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(stageId)}));
    }

    /**
     * Uses StartTime < time, while getEventsAfterTime uses >=, so for the same time every event
     * with a StartTime lands in exactly one of the two lists.
     */
    public static List<Long> getEventsBeforeTime(Database database, long time) {
        String query = "SELECT EventId FROM Events WHERE StartTime < ? ORDER BY StartTime ASC";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(time)}));
    }

    public static List<Long> getEventsAfterTime(Database database, long time) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? ORDER BY StartTime ASC";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(time)}));
    }

    /**
     * The window is half-open: with start 100 and end 200, an event starting at 100 is included
     * and one starting at 200 is not, so adjacent windows do not share events.
     */
    public static List<Long> getEventsByTime(Database database, long start, long end) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime ASC, EventTitle ASC";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    /**
     * Same window as getEventsByTime, but events whose EndTime is 0 are left out.
     */
    public static List<Long> getEventsByTimeWithEndTimes(Database database, long start, long end) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EndTime != 0"
                + " ORDER BY StartTime ASC, EventTitle ASC";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    public static List<Long> getEventsByTimeWithEventTypeIds(Database database, long start, long end, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN ("
                + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    public static List<Long> getEventsByTimeNotWithEventTypeIds(Database database, long start,
                                                                long end, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN ("
                + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end)}));
    }
    /**
     * Return a list of event ids where the event type ids are in the list of eventTypeIds and
     * times are within start through end
     * @param database
     * @param start
     * @param end
     * @param eventTypeIds
     */
    public static List<Long> getEventsByTimeWithEventFilterIds(Database database, long start, long end, String eventTypeIds) {
        // The filter ids are spliced into the IN list, so they must be a comma-separated list of
        // numeric ids.
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    /**
     * Return a list of event ids where the event type ids are in the list of eventTypeIds and
     * times are within start through end and the event has a valid end time
     * @param database
     * @param start
     * @param end
     * @param eventTypeIds
     */
    public static List<Long> getEventsByTimeWithEventFilterIdsWithEndTimes(Database database, long start, long end, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN ("
                + eventTypeIds + ")"
                + " AND EndTime != 0";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    /**
     * Return a list of event ids where the event type ids are not in the list of eventTypeIds and
     * times are within start through end
     * @param database
     * @param start
     * @param end
     * @param eventTypeIds
     */
    public static List<Long> getEventsByTimeNotWithEventFilterIds(Database database, long start, long end, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    /**
     * Return a list of event ids where the event type ids are not in the list of eventTypeIds and
     * times are within start through end and have valid end times
     * @param database
     * @param start
     * @param end
     * @param eventTypeIds
     */
    public static List<Long> getEventsByTimeNotWithEventFilterIdsWithEndTimes(Database database, long start, long end, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + eventTypeIds + ")"
                + " AND EndTime != 0";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end)}));
    }

    public static List<Long> getEventsByTimeExcludeFilterId(Database database, long start,
                                                            long end, long eventTypeId) {
        // As with getAllEventsExcludingFilterId, events whose EventTypeId is NULL fail the != test
        // and are left out of the result.
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId != ?";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start),
                String.valueOf(end), String.valueOf(eventTypeId)}));
    }

    public static List<Long> getScheduledEventsByTime(Database database, long start, long end) {
        // Only the IsScheduled flag on Events is checked; the window is half-open as in
        // getEventsByTime.
        String query = "SELECT EventId FROM Events WHERE IsScheduled=1 AND StartTime >= ? AND StartTime < ?";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end)}));
    }


    public static List<Long> getEventsByStageAndTime(Database database, long stage, long start, long end) {
        // The bound arguments are given in the order start, end, stage to match the placeholders,
        // even though the method takes stage first.
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end), String.valueOf(stage)}));
    }

    public static List<Long> getEventsByStageAndTimeAndType(Database database, long stage,
                                                            long start, long end, long type) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId = ? AND EventTypeId = ?";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start),
                String.valueOf(end), String.valueOf(stage), String.valueOf(type)}));
    }

    public static List<Long> getEventsByArtistAndTime(Database database, long artist, long start, long end) {
        // Matches only the ArtistId column of Events; artists linked through the EventArtists
        // table are not found here, unlike getArtistEvents.
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND ArtistId=?";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(start), String.valueOf(end), String.valueOf(artist)}));
    }

    public static List<Long>getEventTypes(Database database) {
        // Returns event type ids sorted alphabetically by EventTypeName rather than by id.
        String query = "SELECT EventTypeId FROM EventTypes ORDER BY EventTypeName ASC";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * The value is read as text and parsed, so a stored "1" or "0" both work. A null column gives
     * false. A missing row also gives false. The cursor is closed on every path.
     */
    public static boolean isEventMulti(Database database, long eventId) {
        String query = "Select IsMultiArtist FROM Events WHERE EventId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(eventId)});
        try {
            if(cursor.moveToFirst()) {
                String boolString = cursor.getString(0);
                if(boolString==null) {
                    return false;
                }else{
                    int boolInt = Integer.valueOf(boolString);
                    return boolInt!=0;
                }
            }
        }finally {
            cursor.close();
        }
        return false;
    }

    /**
     * True if any event whose ArtistId column is this artist has IsScheduled set; every flag is
     * read first, then scanned. With no such events the list is empty and the answer is false.
     */
    public static boolean isArtistScheduled(Database database, long id) {
        String query = "Select IsScheduled FROM Events WHERE ArtistId=?";
        List<Boolean> booleans = convertCursorToBooleans(database.rawQuery(query, new String[] {String.valueOf(id)}));
        for(boolean b : booleans) {
            if(b) {
                return true;
            }
        }
        return false;
    }

    public static String getEventName(Database database, long id) {
        String query = "Select EventTitle FROM Events WHERE EventId=?";
        // Returns the title of the first matching row, or null when no event has that id.
        Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }finally {
            cursor.close();
        }
        return null;
    }

    public static long getEventStartTime(Database database, long id) {
        String query = "Select StartTime FROM Events WHERE EventId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                // A missing event gives 0, which callers cannot tell apart from an event stored
                // with StartTime 0.
                return cursor.getLong(0);
            }
        }finally {
            cursor.close();
        }
        return 0;
    }

    public static boolean getEventIsFeatured(Database database, long id) {
        String query = "Select IsFeatured FROM Events WHERE EventId=" + id;
        Cursor cursor = database.rawQuery(query);
        try {
            if (cursor.moveToFirst()) {
                int result = cursor.getInt(0);
                // Only a stored value of exactly 1 counts as featured; a row with 2 or 0 gives
                // false.
                return result == 1;
            }
        }finally {
            cursor.close();
        }
        //the default should be that the event is featured
        return true;
    }

    /**
     * Merges two sources: events whose ArtistId column is the artist, then EventArtists links,
     * kept only when the event exists in Events. Example: Events gives [10, 11], links give [11,
     * 12, 13], Events holds 10, 11 and 12; the result is [10, 11, 12], with 11 not repeated and 13
     * dropped as it has no event row.
     */
    public static List<Long> getArtistEvents(Database database, long id) {
        //events on the original Event table by artist id
        String artistQuery = "Select EventId FROM Events WHERE ArtistId=?";
        List<Long> artistEvents = convertCursorToIds(database.rawQuery(
                artistQuery, new String[]{String.valueOf(id)}));
        //all events on the Event table so we know if this event exists
        String allEventsQuery = "Select EventId FROM Events";
        List<Long> allEvents = convertCursorToIds(database.rawQuery(allEventsQuery));
        //event artists by artist id
        String eventArtistQuery = "Select EventId FROM EventArtists WHERE ArtistId=?";
        List<Long> eventArtists = convertCursorToIds(
                database.rawQuery(eventArtistQuery, new String[]{String.valueOf(id)}));
        // Events found through EventArtists are appended after those from the Events table, in
        // link order; each contains call scans a list, so the cost grows with the product of the
        // list sizes.
        for(long l: eventArtists) {
            if(!artistEvents.contains(l)) {
                if(allEvents.contains(l)) {
                    artistEvents.add(l);
                }
            }
        }
        return artistEvents;
    }

    /**
     * Same merge as getArtistEvents, but both the direct query and the existence check keep only
     * events whose EndTime is strictly after the current festival time.
     */
    public static List<Long> getArtistFutureEvents(Database database, long id) {
        long currentTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        //events on the original Event table by artist id
        String artistQuery = "Select EventId FROM Events WHERE ArtistId=? AND EndTime > ?";
        List<Long> artistEvents = convertCursorToIds(database.rawQuery(
                artistQuery, new String[]{String.valueOf(id), String.valueOf(currentTime)}));
        //all events on the Event table so we know if this event exists
        String allEventsQuery = "Select EventId FROM Events WHERE EndTime > ?";
        List<Long> allEvents = convertCursorToIds(database.rawQuery(allEventsQuery, new String[]{String.valueOf(currentTime)}));
        //event artists by artist id
        String eventArtistQuery = "Select EventId FROM EventArtists WHERE ArtistId=?";
        List<Long> eventArtists = convertCursorToIds(
                database.rawQuery(eventArtistQuery, new String[]{String.valueOf(id)}));
        for(long l: eventArtists) {
            if(!artistEvents.contains(l)) {
                if(allEvents.contains(l)) {
                    artistEvents.add(l);
                }
            }
        }
        return artistEvents;
    }

    /**
     * Mirror of getArtistFutureEvents with EndTime strictly before now; an event whose EndTime
     * equals the current time is in neither the future nor the past list.
     */
    public static List<Long> getArtistPastEvents(Database database, long id) {
        long currentTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        //events on the original Event table by artist id
        String artistQuery = "Select EventId FROM Events WHERE ArtistId=? AND EndTime < ?";
        List<Long> artistEvents = convertCursorToIds(database.rawQuery(
                artistQuery, new String[]{String.valueOf(id), String.valueOf(currentTime)}));
        //all events on the Event table so we know if this event exists
        String allEventsQuery = "Select EventId FROM Events WHERE EndTime < ?";
        List<Long> allEvents = convertCursorToIds(database.rawQuery(
                allEventsQuery, new String[]{String.valueOf(currentTime)}));
        //event artists by artist id
        String eventArtistQuery = "Select EventId FROM EventArtists WHERE ArtistId=?";
        List<Long> eventArtists = convertCursorToIds(
                database.rawQuery(eventArtistQuery, new String[]{String.valueOf(id)}));
        for(long l: eventArtists) {
            if(!artistEvents.contains(l)) {
                if(allEvents.contains(l)) {
                    artistEvents.add(l);
                }
            }
        }
        return artistEvents;
    }

    public static List<Long> getDirtyScheduledEvents(Database database) {
        // Selects on IsDirty alone, so the returned events need not have IsScheduled set.
        String query = "SELECT EventId FROM Events WHERE IsDirty=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Returns the earliest schedule day start.
     */
    public static long getFirstEvent(Database database) {
        // Long.MAX_VALUE stays as the answer when ScheduleDays has no rows, so callers can see "no
        // days" by checking for that value.
        long firstDate = Long.MAX_VALUE;

        String query = "SELECT " + ScheduleDay.getKeyStart() + " FROM ScheduleDays";
        // The start times are read through the id helper since it just reads column 0 as a long.
        // Example: starts 5000, 3000, 4000 give 3000.
        for (Long startTime : convertCursorToIds(database.rawQuery(query))) {
            if (startTime <= firstDate) {
                firstDate = startTime;
            }
        }

        return firstDate;
    }

    public static List<Long> getLikedArtists(Database database) {
        // Each of these artist queries returns ids in table order, with no ORDER BY.
        String query = "SELECT ArtistId FROM Artists WHERE IsLiked=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getLineupArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists WHERE IsLineup=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getMultiArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists WHERE IsMultiArtist=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getLineupMultiArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists WHERE IsLineup=1 AND IsMultiArtist = 1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * The column is read as text and parsed with Integer.valueOf, so it must hold integer text;
     * unlike isEventMulti there is no branch for a null value. No matching artist gives false.
     */
    public static boolean isArtistMulti(Database database, long artistId) {
        String query = "Select IsMultiArtist FROM Artists WHERE ArtistId=?";
        Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(artistId)});
        try {
            if (cursor.moveToFirst()) {
                String boolString = cursor.getString(0);
                int boolInt = Integer.valueOf(boolString);
                return boolInt!=0;
            }
        }finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Null when no artist has this id.
     */
    public static String getArtistName(Database database, long id) {
        String query = "Select ArtistName FROM Artists WHERE ArtistId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }finally {
            cursor.close();
        }
        return null;
    }

    public static long getArtistIdFromEvent(Database database, long eventId) {
        // Stays 0 when the event is missing, the same value returned for an event whose ArtistId
        // is 0.
        long queryResult = 0;

        String query = "Select ArtistId FROM Events WHERE EventId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(eventId)});

        try {
            if (cursor.moveToFirst()) {
                queryResult = cursor.getLong(0);
            }
        }finally {
            cursor.close();
        }

        return queryResult;
    }



    /**
     * Reads the link table only; an artist set through the Events ArtistId column alone is not
     * included.
     */
    public static List<Long> getEventArtists(Database database, long eventId) {
        String query = "SELECT ArtistId FROM EventArtists WHERE EventId=?";
        List<Long> artistIds = convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(eventId)}));
        return artistIds;
    }

    public static List<Long> getDirtyLikedArtists(Database database){
        // Selects on IsDirty alone; whether the artist is liked does not matter.
        String query = "SELECT ArtistId FROM Artists WHERE IsDirty=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getDirtyOrLikedArtists(Database database) {
        // Covers both artists flagged dirty and artists currently liked; an artist with both flags
        // appears once, as it is a single row.
        String query = "SELECT ArtistId FROM Artists WHERE IsDirty=1 OR IsLiked=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static ArrayList<Long> getAllArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static ArrayList<Long> getAllFeaturedArtists(Database database){
        String query = "SELECT FeaturedArtistId FROM FeaturedArtists";
        return convertCursorToIds(database.rawQuery(query));
    }


    /**
     * Finds the event type named exactly 'DJs', then returns the ArtistId of every event of that
     * type. The first query must return a row, since moveToFirst's result is not checked before
     * getLong.
     */
    public static List<Long> getDJs(Database database) {
        String query = "SELECT EventTypeId FROM EventTypes WHERE EventTypeName='DJs'";

        long djId;

        Cursor cursor = database.rawQuery(query);
        try {
            cursor.moveToFirst();
            djId = cursor.getLong(0);
        }finally {
            cursor.close();
        }

        // No DISTINCT, so an artist with two DJ events appears twice.
        String query2 = "SELECT ArtistId FROM Events WHERE EventTypeId=" + djId;

        return convertCursorToIds(database.rawQuery(query2));
    }

    public static String getEventTypeName(Database database, Long eventTypeId) {
        // Null when the event type id has no row.
        String query = "SELECT EventTypeName FROM EventTypes WHERE EventTypeId=" + eventTypeId;

        Cursor cursor = database.rawQuery(query);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns the stored colour with a leading '#' added when it lacks one, so "FF0000" becomes
     * "#FF0000" and "#00FF00" stays as is. Null and empty values come back unchanged, and a
     * missing row gives null.
     */
    public static String getEventTypeColor(Database database, Long eventTypeId) {
        String query = "SELECT EventTypeColor FROM EventTypes WHERE EventTypeId=" + eventTypeId;

        Cursor cursor = database.rawQuery(query);
        try {
            if (cursor.moveToFirst()) {
                String result = cursor.getString(0);

                if (result == null || result.isEmpty()) {

                    //Do nothing

                } else if (!result.startsWith("#")) {
                    result = "#" + result;
                }

                return result;
            }
        }finally {
            cursor.close();
        }

        return null;
    }


    public static List<Long> getArtistsFromEventType(Database database, long eventType) {
        // One ArtistId per event of the type, so artists with several events of that type repeat.
        String query = "SELECT ArtistId FROM Events WHERE EventTypeId=" + eventType;
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * First looks for a featured artist whose window covers now, where Start <= now < End; the
     * first such row wins. With none, it falls back to the row with the latest End, and with an
     * empty table it returns -1.
     */
    public static long getFeaturedArtist(Database database) {
        long currentTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        String query = "SELECT FeaturedArtistId FROM FeaturedArtists WHERE Start <= " + currentTime + " AND End > " + currentTime;

        Cursor cursor = database.rawQuery(query);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }finally {
            cursor.close();
        }

        // The fallback ignores the time window completely and takes the row whose End is furthest
        // in the future, or the most recent past one if all have ended.
        query = "SELECT * FROM FeaturedArtists ORDER BY End DESC";

        cursor = database.rawQuery(query);
        try {
            if (cursor.moveToFirst()) {
                // SELECT * leaves the column position open, so the column is found by name.
                return cursor.getLong(cursor.getColumnIndex("FeaturedArtistId"));
            }
        }finally {
            cursor.close();
        }
        return -1;
    }

    public static String getPOINameFromPOIId(Database database, long id) {
        String query = "SELECT MapPinName FROM POI WHERE MapPinId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns 0 when the category is missing, the same value a category stored with SortOrder 0
     * gives.
     */
    public static int getPOISortOrderFromCategoryId(Database database, long categoryId) {
        String query = "SELECT SortOrder FROM MapPinCategories WHERE MapPinCategoryId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(categoryId)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        }finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Only the first map pin type of the category is read. With no match the returned object is a
     * fresh MapPinTypes with no setter called, never null.
     */
    public static MapPinTypes getPoiStartSortOrderFromCategoryId(Database database, long id){
        String query = "SELECT MapPinTypeId, StartSortTypeId FROM MapPinTypes WHERE MapPinCategoryId=?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        MapPinTypes mapPinTypes = new MapPinTypes();
        try {
            if(cursor.moveToFirst()){
                long poiId = cursor.getLong(cursor.getColumnIndex("MapPinTypeId"));
                int startSortTypeId =  cursor.getInt(cursor.getColumnIndex("StartSortTypeId"));
                mapPinTypes.setId(poiId);
                mapPinTypes.setStartSortTypeId(startSortTypeId);
            }
        }finally {
            cursor.close();
        }
        return mapPinTypes;
    }

    /**
     * Pins of one type, ordered by their SortOrder column; the type id goes into the SQL text as a
     * number.
     */
    public static List<Long> getAllSortedMapPinIds(Database database, long poiId) {
        String query = "SELECT MapPinId FROM POI WHERE MapPinTypeId = " +
                poiId + " ORDER BY SortOrder";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static String getPOICategoryNameFromCategoryId(Database database, long id) {
        String query = "SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }finally {
            cursor.close();
        }
        return null;
    }

    public static String getPOITypeNameFromTypeId(Database database, long id) {
        String query = "SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }finally {
            cursor.close();
        }
        return null;
    }

    /**
     * The whole array is bound to a query that has a single placeholder. Every matching category
     * id is collected, but a query that matches nothing returns null rather than an empty list.
     */
    public static List<Long> getPOICategoryIdFromCategoryName(Database database, String[] categoryName) {
        List<Long> categoryIds = new ArrayList<>();
        String query = "SELECT MapPinCategoryId FROM MapPinCategories WHERE MapPinCategoryName=?";
        Cursor cursor = database.rawQuery(query,categoryName);
        try {
            if (cursor.moveToFirst()) {
                // Walks rows with isAfterLast after a successful moveToFirst, so the first row is
                // read before the first moveToNext.
                while (!cursor.isAfterLast()) {
                    categoryIds.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
            }else{
                return null;
            }
        }finally {
            cursor.close();
        }
        return categoryIds;
    }


    /**
     * Single-name form: returns the first matching id, or null when no category has that name.
     */
    public static Long getPOICategoryIdFromCategoryName(Database database, String categoryName) {
        Long poiId = null;
        String query = "SELECT MapPinCategoryId FROM MapPinCategories WHERE MapPinCategoryName=?";
        Cursor cursor = database.rawQuery(query,new String[]{categoryName});
        try {
            if (cursor.moveToFirst()) {
                poiId = cursor.getLong(0);
            }else{
                return null;
            }
        }finally {
            cursor.close();
        }
        return poiId;
    }

    /**
     * Maps a type name to its category id, then gets the category's name with a second query. That
     * query runs while this cursor is still open; the finally block closes it after the nested
     * result has been computed.
     */
    public static String getPOICategoryNameFromTypeName(Database database, String typeName) {
        String query = "SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeName=?";
        Cursor cursor = database.rawQuery(query, new String[]{typeName});
        try {
            if (cursor.moveToFirst()) {
                // The category id is read with getInt, so it is narrowed to int before being
                // passed to a method that takes a long.
                return getPOICategoryNameFromCategoryId(database, cursor.getInt(0));
            } else {
                return null;
            }
        }finally {
            cursor.close();
        }
    }

    /**
     * Same two-step lookup as getPOICategoryNameFromTypeName, starting from a type id.
     */
    public static String getPOICategoryNameFromTypeId(Database database, long typeId) {
        String query = "SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(typeId)});
        try {
            if (cursor.moveToFirst()) {
                return getPOICategoryNameFromCategoryId(database, cursor.getInt(0));
            } else {
                return null;
            }
        }finally {
            cursor.close();
        }
    }

    /**
     * Overload that takes the type id as a string and binds it as is; it returns the display name,
     * or null when nothing matches.
     */
    public static String getPOITypeNameFromTypeId(Database database, String typeName) {
        String query = "SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?";
        Cursor cursor = database.rawQuery(query, new String[]{typeName});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Looks up by display name, not by MapPinTypeName; the first match wins and no match gives
     * null.
     */
    public static Long getPOITypeIdFromTypeName(Database database, String maPinName) {
        Long returnString = null;
        String query = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?";
        Cursor cursor = database.rawQuery(query, new String[]{maPinName});
        try {
            if (cursor.moveToFirst()) {
                returnString = cursor.getLong(0);
            } else {
                return null;
            }
        }finally {
            cursor.close();
        }
        return returnString;
    }

    /**
     * Null when the pin is missing; a pin whose row exists returns its type id.
     */
    public static Long getPOITypeIdFromPOIId(Database database, long poiId){
        Long returnLong = null;
        String query = "SELECT MapPinTypeId FROM POI WHERE MapPinId=?";
        Cursor cursor = database.rawQuery(query, new String[]{
                String.valueOf(poiId)
        });
        try {
            if(cursor.moveToFirst()){
                returnLong = cursor.getLong(0);
            }else {
                return null;
            }
        }finally {
            cursor.close();
        }
        return returnLong;
    }

    /**
     * Chains pin to type and type to category name; a missing pin, a missing type or a missing
     * category each make the result null.
     */
    public static String getPOICategoryNameFromPOIId(Database database, long poiId){
        String returnString = null;
        Long poiTypeIdFromPOIId = getPOITypeIdFromPOIId(database, poiId);
        if(poiTypeIdFromPOIId != null){
            String poiCategoryNameFromTypeId = getPOICategoryNameFromTypeId(database, poiTypeIdFromPOIId);
            if(poiCategoryNameFromTypeId != null){
                returnString = poiCategoryNameFromTypeId;
            }
        }
        return returnString;
    }


    /**
     * Null when the parking type id has no row.
     */
    public static String getParkingDisplayName(Database database, long id) {
        String query = "SELECT ParkingTypeName FROM ParkingTypes WHERE ParkingTypeId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }finally {
            cursor.close();
        }
        return null;
    }

    /**
     * First matching id for the name, or null when no parking type carries it.
     */
    public static Long getParkingTypeId(Database database, String parkingName) {
        Long returnString = null;
        String query = "SELECT ParkingTypeId FROM ParkingTypes WHERE ParkingTypeName=?";
        Cursor cursor = database.rawQuery(query, new String[]{parkingName});

        try {
            if (cursor.moveToFirst()) {
                returnString = cursor.getLong(0);
            } else {
                return null;
            }
        }finally {
            cursor.close();
        }
        return returnString;
    }

    public static List<Long> getPOICategoryIds(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT MapPinCategoryId FROM MapPinCategories"));
    }



    public static List<String> getPOICategoryNames(Database database) {
        return convertCursorToStrings(database.rawQuery("SELECT MapPinCategoryName FROM MapPinCategories"));
    }

    public static String getMapPinCategoryNameById(Database sDatabase, long id) {
        String query = "SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?";
        Cursor cursor = sDatabase.rawQuery(query, new String[] {
                String.valueOf(id)
        });

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Finds every map pin type with this MapPinTypeName, then gathers their pins in type order
     * through getAllPins.
     */
    public static List<Long> getALlPOIIdsByMapPinTypeName(Database database, String categoryName) {
        String poiGenericQuery = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeName=?";

        List<Long> typeIds = convertCursorToIds(database.rawQuery(poiGenericQuery, new String[]{categoryName}));
        List<Long> mapPins = getAllPins(database,typeIds);
        return mapPins;
    }

    /**
     * Same as getALlPOIIdsByMapPinTypeName, but matches on MapPinTypeDisplayName.
     */
    public static List<Long> getALlPOIIdsByMapPinTypeDisplayName(Database database, String mapPinTypeDisplayName) {
        String poiGenericQuery = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?";
        List<Long> typeIds = convertCursorToIds(database.rawQuery(poiGenericQuery, new String[]{mapPinTypeDisplayName}));
        List<Long> mapPins = getAllPins(database,typeIds);
        return mapPins;
    }

    public static List<Long> getALlPOIIdsByName(Database database, String mapPinTypeName) {
        String poiGenericQuery = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeName=?";
        List<Long> typeIds = convertCursorToIds(database.rawQuery(poiGenericQuery, new String[]{mapPinTypeName}));
        List<Long> mapPins = getAllPins(database,typeIds);
        return mapPins;
    }

    /**
     * Gathers pins for every map pin type in the category; the category id is an int here, so
     * callers with a long id cast it.
     */
    public static List<Long> getAllPOIIdsByCategory(Database database, int categoryId) {
        String poiGenericQuery = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?";

        List<Long> typeIds = convertCursorToIds(database.rawQuery(poiGenericQuery, new String[]{String.valueOf(categoryId)}));
        for(int i = 0; i < typeIds.size(); i++) {
            StringBuilder builder = new StringBuilder();
            builder.append("type_id ").append(i).append(": ").append(typeIds.get(i));
        }
        List<Long> mapPins = getAllPins(database,typeIds);
        return mapPins;
    }

    /**
     * A direct lookup of pins by one type id, without going through categories.
     */
    public static List<Long> getAllPOIIdsByType(Database database, long typeId) {
        String query = "SELECT MapPinId FROM POI WHERE MapPinTypeId=?";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(typeId)}));
    }

    /**
     * Types flagged IsGeneric=1 are collected first, then their pins are gathered through
     * getAllPins.
     */
    public static List<Long> getAllRankedPOIIds(Database database) {
        String rankedQuery = "SELECT MapPinTypeId FROM MapPinTypes WHERE IsGeneric=1";
        List<Long> rankedCategories = convertCursorToIds(database.rawQuery(rankedQuery));
        for(int i=0; i<rankedCategories.size();i++) {
            StringBuilder builder = new StringBuilder();
            builder.append("type_id ").append(i).append(": ").append(rankedCategories.get(i));
        }
        return getAllPins(database, rankedCategories);
    }

    public static List<Long> getAllMapPinItemIds(Database database) {
        String query = "SELECT MapPinItemId FROM MapPinItem";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Narrows the category id to int, gets all pins in that category, then appends each pin's
     * items in pin order, so items are grouped by pin.
     */
    public static List<Long> getMapPinItemsFromMapPinCategory(Database database, long mapPinCategory) {
        List<Long> mapPinItems = new ArrayList<>();
        List<Long> mapPins = getAllPOIIdsByCategory(database, (int)mapPinCategory);
        for(long pinId: mapPins) {
            mapPinItems.addAll(getAllMapPinItemIdsByPOIId(database, pinId));
        }
        return mapPinItems;
    }

    public static List<Long> getAllMapPinItemIdsByPOIId(Database database, long mapPinId) {
        // Two columns are selected, but the id helper reads only column 0; MapPinItemSort serves
        // only to order the items.
        String query = "SELECT MapPinItemId, MapPinItemSort FROM MapPinItem WHERE MapPinId=? ORDER BY MapPinItemSort ASC";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(mapPinId)}));
    }

    /**
     * Items the user put on a menu; getAllMapPinItemIdsUserTried does the same for tried items.
     */
    public static List<Long> getAllMapPinItemIdsUserMenu(Database database) {
        String query = "SELECT MapPinItemId FROM MapPinItem WHERE IsUserMenu=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getAllMapPinItemIdsUserTried(Database database) {
        String query = "SELECT MapPinItemId FROM MapPinItem WHERE IsUserTried=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getDirtyTriedMapPinItemIds(Database database) {
        // Selects on IsDirty alone, whether or not the item is marked tried.
        String query = "SELECT MapPinItemId FROM MapPinItem WHERE IsDirty=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getMenuTriedOrDirtyMapPinItemIds(Database database) {
        // One row per item, so an item that is dirty, tried and on the menu still appears once.
        String query = "SELECT MapPinItemId FROM MapPinItem WHERE IsDirty=1 OR IsUserTried=1 OR IsUserMenu=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getAllVendorIds(Database database) {
        String poiGenericQuery = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeName=" + "\"Vendors\"";
        int typeId;

        Cursor cursor = database.rawQuery(poiGenericQuery);
        try {
            // This assumes a type named "Vendors" exists. The id it finds, narrowed to int, is
            // then used to look up the pins of that type.
            cursor.moveToFirst();
            typeId = cursor.getInt(0);
        }finally {
            cursor.close();
        }
        return getAllPOIIdsByType(database, typeId);

    }

    public static List<Long> getAllSubTypeIdsForPoiId(Database database, long poiId) {
        // Sub type ids linked to one pin through MapPinSubType.
        String poiSubQuery = "SELECT SubTypeId FROM MapPinSubType WHERE MapPinId=?";
        List<Long> subTypeIds = (convertCursorToIds(database.rawQuery(poiSubQuery, new String[]{String.valueOf(poiId)})));
        for(int i =0;i < subTypeIds.size();i++) {
            StringBuilder iBuilder = new StringBuilder();
            iBuilder.append("SubTypeId ").append(i).append(": ").append(subTypeIds.get(i));
        }
        return subTypeIds;
    }

    /**
     * Reads id and name by position from SELECT *, so SubType's first two columns must be the id
     * and the name; each entry starts with its third constructor argument set to false.
     */
    public static List<SubTypes> getAllSubTypes(Database database) {
        ArrayList<SubTypes> subTypes = new ArrayList<SubTypes>();
        String query = "SELECT * FROM SubType";
        Cursor cursor = database.rawQuery(query);
        try {
            if (cursor.moveToFirst()) {
                do {
                    SubTypes subType = new SubTypes(cursor.getLong(0), cursor.getString(1), false);
                    subTypes.add(subType);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return subTypes;
    }

    /**
     * Builds a model per row with the MapPinTypes loader, reading every type in table order.
     */
    public static ArrayList<MapPinTypes> getAllMapPinTypes(Database database){
        Cursor cursor = database.rawQuery("SELECT * FROM MapPinTypes");
        ArrayList<MapPinTypes> mapPinTypes = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    MapPinTypes mapPinType = (MapPinTypes)MapPinTypes.LOADER.loadModel(cursor);
                    mapPinTypes.add(mapPinType);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        return mapPinTypes;
    }

    public static ArrayList<String> getAllMapPinCategoryNames(Database database) {
        return convertCursorToStrings(database.rawQuery("SELECT MapPinCategoryName FROM MapPinCategories"));
    }

    public static List<Long> getMapPinTypeIdsByCategory(Database database, long mapPinCategoryId) {
        return convertCursorToIds(database.rawQuery("SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?",
                new String[]{String.valueOf(mapPinCategoryId)}));
    }

    /**
     * Pins linked to a sub type through the MapPinSubType table.
     */
    public static List<Long> getMapPinIdsBySubTypeId(Database database, long subTypeId) {
        return convertCursorToIds(database.rawQuery("SELECT MapPinId FROM MapPinSubType WHERE SubTypeId=?",
                new String[]{String.valueOf(subTypeId)}));
    }

    public static List<Long> getAllMapPinTypeIds(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT MapPinTypeId FROM MapPinTypes"));
    }

    /**
     * Returns a list even though a type row has one category column, since the id helper is
     * reused.
     */
    public static List<Long> getMapPinCategoryIdsByMapPinTypeId(Database database, long typeId) {
        return convertCursorToIds(database.rawQuery("SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeId=?",
                new String[]{String.valueOf(typeId)}));
    }

    public static ArrayList<String> getMapPinTypeDisplayNamesByCategory(Database database, long mapPinCategoryId) {
        return convertCursorToStrings(database.rawQuery("SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinCategoryId=?",
                new String[]{String.valueOf(mapPinCategoryId)}));
    }

    /**
     * Same loading as getAllMapPinTypes, limited to one category; a null cursor gives an empty
     * list.
     */
    public static ArrayList<MapPinTypes> getMapPinTypesByCategory(Database database, long mapPinCategoryId) {
        Cursor cursor = database.rawQuery("SELECT * FROM MapPinTypes WHERE MapPinCategoryId=?",
                new String[]{String.valueOf(mapPinCategoryId)});
        ArrayList<MapPinTypes> mapPinTypes = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        MapPinTypes mapPinType = (MapPinTypes)MapPinTypes.LOADER.loadModel(cursor);
                        mapPinTypes.add(mapPinType);
                    } while (cursor.moveToNext());
                }
            }finally {
                cursor.close();
            }
        }

        return mapPinTypes;
    }

    public static List<Long> getMapPinsByMapPinTypeId(Database database, long mapPinTypeId) {
        String mapPinIdQuery = "SELECT MapPinId FROM POI WHERE MapPinTypeId=?" ;
        return convertCursorToIds(database.rawQuery(mapPinIdQuery, new String[]{String.valueOf(mapPinTypeId)}));
    }

    /**
     * Runs one query per type id and appends its pins, so the result is grouped by type in the
     * order of typeIds. An empty typeIds returns an empty list without querying.
     */
    public static List<Long> getAllPins(Database database, List<Long> typeIds) {
        List<Long> results = new ArrayList<>();

        for(long type_id: typeIds){
            String query = "SELECT MapPinId FROM POI WHERE MapPinTypeId=?";
            ArrayList<Long> mapPins =convertCursorToIds(database.rawQuery(query, new String[]{Long.toString(type_id)}));
            StringBuilder builder = new StringBuilder();
            builder.append("Found ").append(mapPins.size()).append(" matching pins for category ").append(typeIds.get(0));

            results.addAll(mapPins);
        }
        return results;
    }

    /**
     * Looks up the categories with the given names and collects the pins of all their map pin types.
     *
     * @param database      The database for making queries
     * @param categoryNames The category names for retrieving the pins
     * @return The pin ids, or null if no category matches or the lookup fails
     */
    public static List<Long> getAllPOIsByGivenCategoryNames(Database database, String[] categoryNames) {
        // Any exception from the lookups is printed and turned into a null result, the same value
        // returned when no category name matches.
        try {
            List<Long> categoryIds = getPOICategoryIdFromCategoryName(database, categoryNames);

            if (categoryIds != null) {

                ArrayList<Long> typeIds = new ArrayList<>();

                for (Long categoryId : categoryIds) {

                    // Collects the type ids of every matched category before any pins are queried,
                    // so pins come out grouped by category and then by type.
                    typeIds.addAll(getMapPinTypeIdsByCategory(database, categoryId));
                }

                return getAllPins(database, typeIds);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<Long> getAllParking(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT ParkingId FROM Parking"));
    }

    /**
     * The table name comes from the ParkingTypes loader, so the query follows whatever table that
     * loader reports.
     */
    public static List<ParkingTypes> getAllParkingTypes(Database database) {
        ArrayList<ParkingTypes> parkingTypes = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + ParkingTypes.LOADER.getTableName());

        try {
            if (cursor.moveToFirst()) {
                do {
                    ParkingTypes parkingType = (ParkingTypes)ParkingTypes.LOADER.loadModel(cursor);
                    parkingTypes.add(parkingType);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        return parkingTypes;
    }

    public static List<Long> getSpecificParking(Database database, long typeId) {
        return convertCursorToIds(database.rawQuery("SELECT ParkingId FROM Parking WHERE ParkingTypeId = ?",
                new String[]{Long.toString(typeId)}));
    }

    /**
     * Loads a VendorReview for every row whose VendorId is the given id; passing null as the
     * column array selects all columns for the loader.
     */
    public static List<ReviewModel> getReviewsByPOI(Database database, long id) {
        ArrayList<ReviewModel> vendorReviews = new ArrayList<>();
        Cursor cursor = database.query("VendorReviews", null, "VendorId=?", new String[]{Long.toString(id)}, null, null, null);
        try {
            // On an empty result moveToFirst fails and leaves the cursor after the last row, so
            // the while loop below does not run and the list stays empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                VendorReview review = (VendorReview) VendorReview.LOADER.loadModel(cursor);
                vendorReviews.add(review);
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }

        return vendorReviews;
    }

    public static List<ReviewModel> getReviewsByEvent(Database database, long id) {
        ArrayList<ReviewModel> eventReviews = new ArrayList<>();

        // Keeps only reviews that have text: rows whose ReviewText is empty, NULL or the literal
        // word 'null' are skipped.
        String selectClause = "EventId=? AND ReviewText!='' AND ReviewText IS NOT NULL AND ReviewText!='null'";

        Cursor cursor = database.query("EventReviews",null, selectClause, new String[]{Long.toString(id)}, null, null,null);
        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                EventReview review = (EventReview)EventReview.LOADER.loadModel(cursor);
                eventReviews.add(review);
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }

        return eventReviews;
    }

    public static ArrayList<Long> getAllVendorReviews(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT ReviewId FROM VendorReviews"));
    }

    public static ArrayList<Long> getAllVendorFoodTypes(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT VendorFoodTypeId FROM VendorFoodTypes"));
    }

    /**
     * Loads the first address row for the pin. A failure while loading the model gives null, the
     * same result as no row.
     */
    public static MapPinAddress getMapPinAddressFromPoiId(Database database, long id) {
        String query = "SELECT * FROM MapPinAddress WHERE MapPinId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});

        MapPinAddress address = null;
        try {
            if (cursor.moveToFirst()) {
                try {
                    address = (MapPinAddress) MapPinAddress.LOADER.loadModel(cursor);
                } catch (Exception e) {
                    //Couldn't load model
                    address = null;
                }
            }
        }finally {
            cursor.close();
        }

        return address;
    }


    public static List<Long> getAllPOIIds(Database database) {
        String query = "SELECT MapPinId FROM POI";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static ArrayList<Long> getAllFoodTypes(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT FoodTypeId FROM FoodTypes"));
    }

    public static ArrayList<Long> getAllMapPinModels(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT MapPinId FROM MapPinModels"));
    }

    public static List<Long> getPartners(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT PartnerId FROM Partners"));
    }

    public static List<Long> getSponsors(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT SponsorId FROM Sponsors"));
    }

    public static List<String> getSponsorNames(Database database) {
        return convertCursorToStrings(database.rawQuery("SELECT SponsorName FROM Sponsors"));
    }
    public static List<String> getSponsorImages(Database database) {
        return convertCursorToStrings(database.rawQuery("SELECT SponsorImage FROM Sponsors"));
    }
    public static List<String> getSponsorUrl(Database database) {
        return convertCursorToStrings(database.rawQuery("SELECT SponsorUrl FROM Sponsors"));
    }

    /**
     * Reads feeds from the global database when the app is in festival promoter mode with master
     * app news enabled, and from the app database otherwise; the other feed and news methods below
     * use the same choice.
     */
    public static ArrayList<Long> getAllFeeds() {

        Database database;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        }else {
            database = DatabaseFactory.getAppDatabase();
        }

        String query = "SELECT AppFeedId FROM Feeds";

        return convertCursorToIds(database.rawQuery(query));
    }

    public static ArrayList<Long> getNotificationFeeds() {

        Database database;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        }else {
            database = DatabaseFactory.getAppDatabase();
        }

        // IS compares like = here, since 'Push' and 'DeepLinkPush' are not NULL; a feed with any
        // other name, or a NULL name, is left out.
        String selectionClause = "FeedName IS 'Push' OR FeedName IS 'DeepLinkPush'";

        String query = "SELECT AppFeedId FROM Feeds WHERE " + selectionClause;

        return convertCursorToIds(database.rawQuery(query));
    }

    public static ArrayList<Long> getAllFaqs(Database database) {

        String query = "SELECT FaqId FROM Faq";

        return convertCursorToIds(database.rawQuery(query));
    }

    public static ArrayList<FaqCategory> getAllFaqCategories(Database database) {
        ArrayList<FaqCategory> faqCategories = new ArrayList<>();

        String query = "SELECT * FROM FaqCategory";
        Cursor cursor = database.rawQuery(query);

        try {
            if (cursor.moveToFirst()) {
                do {
                    FaqCategory faqCategory = (FaqCategory)FaqCategory.LOADER.loadModel(cursor);
                    faqCategories.add(faqCategory);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        return faqCategories;
    }

    public static List<Faq> getAllFaqsForCategory(Database database, long categoryId) {
        Cursor cursor = database.rawQuery("SELECT * FROM Faq WHERE FaqCategoryId=?", new String[]{String.valueOf(categoryId)});
        ArrayList<Faq> faqs = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Faq faq = (Faq)Faq.LOADER.loadModel(cursor);
                    faqs.add(faq);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        return faqs;
    }

    /**
     * Counts rows through the cursor instead of COUNT(*); a category with no FAQs gives 0.
     */
    public static int getFaqCategoryCount(Database database, long categoryId) {

        int queryResult = 0;

        String query = "SELECT FaqId FROM Faq WHERE FaqCategoryId=?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(categoryId)});

        try {
            queryResult = cursor.getCount();
        }finally {
            cursor.close();
        }
        return queryResult;
    }

    /**
     * Two lookups: the FAQ's category id, then that category's name. Both rows must exist, since
     * neither moveToFirst result is checked before reading column 0.
     */
    public static String getCategoryFromFaq(Database database, long faqId) {

        long queryResult = 0;

        String queryOne = "SELECT FaqCategoryId FROM Faq WHERE FaqId=?";
        Cursor cursorOne = database.rawQuery(queryOne, new String[] {String.valueOf(faqId)});
        try {
            cursorOne.moveToFirst();
            queryResult = cursorOne.getLong(0);
        }finally {
            cursorOne.close();
        }


        String queryTwo = "SELECT CategoryName FROM FaqCategory WHERE FaqCategoryId=?";
        Cursor cursorTwo = database.rawQuery(queryTwo, new String[] {String.valueOf(queryResult)});
        try {
            cursorTwo.moveToFirst();
            return cursorTwo.getString(0);
        }finally {
            cursorTwo.close();
        }

    }

    public static ArrayList<Long> getAllNews() {

        Database database;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        }else {
            database = DatabaseFactory.getAppDatabase();
        }

        // Newest first, by CreatedDate descending.
        String query = "SELECT NewsId FROM News ORDER BY CreatedDate DESC";

        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * globalFeedIds is spliced into the IN list, so it must be a comma-separated list of feed ids.
     */
    public static ArrayList<Long> getAllNotifications(String globalFeedIds) {

        Database database;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        }else {
            database = DatabaseFactory.getAppDatabase();
        }

        // IS NOT, unlike !=, is true when DeviceType is NULL, so news with no device type is kept
        // and only rows marked 'IOS' are dropped.
        String selectionClause = "FeedId IN (" + globalFeedIds + ") AND DeviceType IS NOT 'IOS'";

        String query = "SELECT NewsId FROM News WHERE "
                + selectionClause
                + " ORDER BY CreatedDate DESC";

        String.format("getAllNotifications SQL:%s", query);

        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * The query needs at least one feed named 'Push'; with none, the empty list makes get(0)
     * throw. appId is used only in the non-promoter branch.
     */
    public static long getPushFeedId(int appId) {

        Database database;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        }else {
            database = DatabaseFactory.getAppDatabase(appId);
        }

        String query = "SELECT AppFeedId FROM Feeds WHERE FeedName IS 'Push' LIMIT 1";

        return convertCursorToIds(database.rawQuery(query)).get(0);
    }

    /**
     * Same shape as getPushFeedId for the feed named 'News'; at least one such feed must exist.
     */
    public static long getNewsFeedId(int appId) {

        Database database;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        }else {
            database = DatabaseFactory.getAppDatabase(appId);
        }

        String query = "SELECT AppFeedId FROM Feeds WHERE FeedName IS 'News' LIMIT 1";

        return convertCursorToIds(database.rawQuery(query)).get(0);
    }


    /**
     * Same shape as getPushFeedId for the feed named 'DeepLinkPush'.
     */
    public static long getDeepLinkPushFeedId(int appId){

        Database database;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        }else {
            database = DatabaseFactory.getAppDatabase(appId);
        }

        String query = "SELECT AppFeedId FROM Feeds WHERE FeedName IS 'DeepLinkPush' LIMIT 1";

       return convertCursorToIds(database.rawQuery(query)).get(0);
    }




    /**
     * COUNT(*) always yields one row, so moveToFirst finds a row even when no news matches and the
     * count is 0.
     */
    public static int getUnreadNotificationsCount(String globalFeedIds) {

        Database database;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        }else {
            database = DatabaseFactory.getAppDatabase();
        }

        // A row counts as unread when HasRead is 0 or NULL; setAllNotificationsToRead uses the
        // same condition, so after it runs with the same feed ids this count is 0.
        String rawSQL = "SELECT COUNT(*) FROM News WHERE "
                + "(FeedId IN (" + globalFeedIds + "))" + " AND "
                + "(HasRead=0 OR HasRead IS NULL)";

        Cursor cursor = database.rawQuery(rawSQL);

        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Marks every unread news row in the given feeds as read in one UPDATE; rows already read are
     * not touched.
     */
    public static void setAllNotificationsToRead(String globalFeedIds) {
        Database database;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        }else {
            database = DatabaseFactory.getAppDatabase();
        }

        String rawSQL = "UPDATE News SET HasRead=1 WHERE "
                + "(FeedId IN (" + globalFeedIds + "))"
                + " AND "
                + "(HasRead=0 OR HasRead IS NULL)";

        database.execSQL(rawSQL);
    }

    /**
     * Loads every schedule day ordered by its start column, whose name comes from
     * ScheduleDay.getKeyStart.
     */
    public static List<ScheduleDay> getAllScheduleDays(Database database) {
        List<ScheduleDay> scheduleDays = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM ScheduleDays ORDER BY " + ScheduleDay.getKeyStart() + " ASC");
        try {
            while (cursor.moveToNext()) {
                scheduleDays.add((ScheduleDay)ScheduleDay.LOADER.loadModel(cursor));
            }
        }finally {
            cursor.close();
        }

        return scheduleDays;
    }

    /**
     * Returns the latest ScheduleDayEnd across all days.
     */
    public static long getFestEnd(Database database) {
        String maxQuery = "SELECT MAX(ScheduleDayEnd) FROM ScheduleDays";

        Cursor cursor = database.rawQuery(maxQuery);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }finally {
            cursor.close();
        }
        // No result row
        return -1;

    }

    /**
     * Takes the smallest ScheduleDayId among tickets, which is the first day by id order, not by
     * start time; no tickets gives -1.
     */
    public static long getFirstTicketDay(Database database) {
        String rawQuery = "SELECT ScheduleDayId FROM Tickets ORDER BY ScheduleDayId";

        Cursor cursor = database.rawQuery(rawQuery);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }finally {
            cursor.close();
        }

        return -1;
    }

    /**
     * Returns a list of start values for the day id, using the id helper to read the long column;
     * a missing day gives an empty list.
     */
    public static ArrayList<Long> getScheduleDayStart(Database database, long scheduleDayId){
        return convertCursorToIds(database.rawQuery("SELECT  " +
                        ScheduleDay.getKeyStart() + "  FROM ScheduleDays WHERE ScheduleDayId=?",
                new String[]{String.valueOf(scheduleDayId)}));
    }

    /**
     * Names come in start order, matching the order of getAllScheduleDays.
     */
    public static ArrayList<String> getAllScheduleDayNames(Database database) {

        return convertCursorToStrings(database.rawQuery("SELECT ScheduleDayName FROM ScheduleDays ORDER BY "
                + ScheduleDay.getKeyStart() + " ASC"));
    }

    /**
     * Stages are ordered by their StageOrder column, not by id.
     */
    public static ArrayList<Long> getAllStages(Database database) {
        return convertCursorToIds(database.rawQuery("SELECT StageId FROM Stages ORDER BY StageOrder ASC"));
    }

    public static String getStageNameById(Database database, long stageId) {
        String stageNameQuery = "Select StageName FROM Stages WHERE StageId=?";

        Cursor stageNameCursor = database.rawQuery(stageNameQuery, new String[]{String.valueOf(stageId)});
        try {
            if (stageNameCursor.moveToFirst()) {
                return stageNameCursor.getString(0);
            }
        }finally {
            stageNameCursor.close();
        }
        return null;
    }

    /**
     * Loads every address row for the stage and keeps the last one that loads as non-null. A load
     * that throws sets the result to null, but a later row that loads can set it again, so only
     * the final rows decide the result.
     */
    public static StageAddress getStageAddressFromStageId(Database database, long stageId) {
        StageAddress stageAddress = null;
        String query = "SELECT * FROM Address WHERE StageId=?";
        Cursor cursor = database.rawQuery(query, new String[] {
                String.valueOf(stageId)
        });

        try {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        StageAddress address = (StageAddress)StageAddress.LOADER.loadModel(cursor);
                        if (address != null) {
                            stageAddress = address;
                        }
                    } catch (Exception e) {
                        //Couldn't load address model
                        stageAddress = null;
                    }
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        return stageAddress;
    }

    /**
     * The events table name comes from the Event loader; stage ids repeat once per matching event.
     */
    public static List<Long> getStageIdsByEventTypeId(Database database, long eventTypeId) {
        String query = "SELECT StageId FROM " + Event.LOADER.getTableName() + " WHERE EventTypeId=?";
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(eventTypeId)}));
    }

    /**
     * The type list is spliced into the IN list as a comma-separated string.
     */
    public static List<Long> getStageIdsWithEventTypeIds(Database database, String eventTypeIds) {
        String query = "SELECT StageId FROM "
                + Event.LOADER.getTableName() + " WHERE EventTypeId IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getStageIdsWithEventTypeId(Database database, String eventTypeIds) {
        String query = "SELECT StageId FROM "
                + Event.LOADER.getTableName() + " WHERE EventTypeId"
                + " IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query));
    }

    public static List<Long> getStageIdsNotWithEventTypeIds(Database database, String eventTypeIds) {
        String query = "SELECT StageId FROM "
                + Event.LOADER.getTableName() + " WHERE EventTypeId"
                + " NOT IN (" + eventTypeIds + ")";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Despite the name, this returns loaded EventAlert models, one per row of the loader's table,
     * not ids.
     */
    public static List<EventAlert> getEventAlertIds(Database database) {
        List<EventAlert> alerts = new ArrayList<>();

        Cursor cursor = database.query(EventAlert.LOADER.getTableName(), null, null, null, null, null, null);

        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                EventAlert alert = (EventAlert) EventAlert.LOADER.loadModel(cursor);
                alerts.add(alert);
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }

        return alerts;
    }

    /**
     * Always reads the app database rather than a passed one, ordering forecasts by Epoch; a null
     * cursor gives an empty list.
     */
    public static List<Weathers> getWeathers() {
        ArrayList<Weathers> weathers = new ArrayList<>();

        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM Weathers ORDER BY Epoch ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        weathers.add((Weathers) Weathers.LOADER.loadModel(cursor));
                    } while (cursor.moveToNext());
                }
            }finally {
                cursor.close();
            }
        }

        return weathers;
    }

    /**
     * Maps a table name to a model type, then asks ModelCore for the item; an unknown table gives
     * false, and any exception from the request is printed and treated as the item being absent.
     */
    public static boolean doesItemExistOnDevice(String tableName, long item) {
        FestApiModel apiModel = FestApiModel.getModel(tableName);
        if (apiModel == null) {
            return false;
        }

        Model.ModelType type = apiModel.getModelType();
        Model model = null;
        try {
            model = ModelCore.getCore().requestModel(type, item);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return model != null;
    }

    /**
     * Queries MapConfiguration in the active app's database, binding the active app id and the
     * type keys "1" and "6". The answer depends only on whether a row is found, so the SortOrder
     * ordering does not change it.
     */
    public static boolean hasGpsMap() {
        Cursor cursor = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId()).query("MapConfiguration",
                null,
                "AppId=? AND TypeKey=? OR TypeKey=?",
                new String[]{Long.toString(PreferencesFactory.getGlobalPreferences().getActiveAppId()), "1", "6"},
                null, null,
                "SortOrder ASC");

        try {
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        }finally {
            cursor.close();
        }

    }

    /**
     * Get artist data for search
     *
     * @param sDatabase database
     * @return List of artist data
     */
    public static List<SearchResult> getArtistSearchData(Database sDatabase) {
        // Builds one search entry per artist, with searchable words made of the name followed by
        // the plain text of the bio, the name as key and the list image url.
        List<SearchResult> results = new ArrayList<>();

        String selectClause = "SELECT ArtistName, ArtistId, ArtistBio, ListViewImage FROM Artists";
        Cursor cursor = sDatabase.rawQuery(selectClause);
        try {
            while (cursor.moveToNext()) {
                SearchResult searchResult = new SearchResult();

                String artistName = cursor.getString(0);
                long artistId = cursor.getLong(1);
                String bio = "";

                String rawBio = cursor.getString(2);
                if (rawBio != null) {
                    bio = rawBio;

                    // Removes every HTML tag except anchor tags: "<a href='x'>" and "</a>" stay,
                    // while "<p>", "<br/>" and "<abbr>" go, before Html.fromHtml turns the rest
                    // into plain text.
                    bio = bio.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "");

                    // Html.fromHtml also decodes entities such as "&amp;", so the searchable words
                    // match what the user sees rather than the raw markup.
                    bio = Html.fromHtml(bio).toString();
                }
                // With a null bio the words are the name plus a trailing space, since bio stays
                // empty.
                String candidate = artistName + " " + bio;
                String imageUrl = cursor.getString(3);

                searchResult.setEntityId(artistId);
                searchResult.setType("ARTIST");
                searchResult.setWords(candidate);
                searchResult.setKey(artistName);
                searchResult.setImage(imageUrl);
                results.add(searchResult);
            }
        }finally {
            cursor.close();
        }
        return results;
    }
    /**
     * Get Event data for search
     *
     * @param sDatabase database
     * @return List of event data
     */
    public static List<SearchResult> getEventSearchData(Database sDatabase) {
        List<SearchResult> results = new ArrayList<>();

        // The inner join leaves out events whose ArtistId has no row in Artists; IFNULL makes a
        // missing artist image an empty string rather than null.
        String selectClause = "SELECT EventTitle, EventId, ShowInfo, IFNULL(Artists.ListViewImage, '') AS Image"
                + " FROM Events INNER JOIN Artists On Artists.ArtistId = Events.ArtistId";
        Cursor cursor = sDatabase.rawQuery(selectClause);
        try {
            while (cursor.moveToNext()) {
                SearchResult searchResult = new SearchResult();

                String eventTitle = cursor.getString(0);
                long eventId = cursor.getLong(1);
                String showInfo = "";

                String rawShowInfo = cursor.getString(2);
                if (rawShowInfo != null) {
                    showInfo = rawShowInfo;

                    // Example: show info "<p>Live &amp; loud</p>" loses the two paragraph tags
                    // here, then decoding gives "Live & loud", so the words for a title "Set"
                    // become "Set Live & loud".
                    showInfo = showInfo.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "");

                    showInfo = Html.fromHtml(showInfo).toString();
                }
                String candidate = eventTitle + " " + showInfo;
                String imageUrl = cursor.getString(3);

                // The entity id is the event id and the key is the event title, so results point
                // back to events rather than to the joined artist.
                searchResult.setEntityId(eventId);
                searchResult.setType("EVENT");
                searchResult.setWords(candidate);
                searchResult.setKey(eventTitle);
                searchResult.setImage(imageUrl);
                results.add(searchResult);
            }
        }finally {
            cursor.close();
        }
        return results;
    }
    /**
     * Get POI data for search
     *
     * @param sDatabase database
     * @return List of POI data
     */
    public static List<SearchResult> getPoiSearchData(Database sDatabase) {
        List<SearchResult> results = new ArrayList<>();

        // POI entries follow the same recipe, using the pin name, the stripped description and the
        // list view image url.
        String selectClause = "SELECT MapPinName, MapPinId, MapPinDescription, ListViewImageUrl FROM POI";
        Cursor cursor = sDatabase.rawQuery(selectClause);
        try {
            while (cursor.moveToNext()) {
                SearchResult searchResult = new SearchResult();

                String poiName = cursor.getString(0);
                long poiId = cursor.getLong(1);
                String description = "";

                String rawDescription = cursor.getString(2);
                if (rawDescription != null) {
                    description = rawDescription;

                    description = description.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "");

                    description = Html.fromHtml(description).toString();
                }
                String candidate = poiName + " " + description;
                String imageUrl = cursor.getString(3);

                searchResult.setEntityId(poiId);
                searchResult.setType("POI");
                searchResult.setWords(candidate);
                searchResult.setKey(poiName);
                searchResult.setImage(imageUrl);
                results.add(searchResult);
            }
        }finally {
            cursor.close();
        }
        return results;
    }



}
