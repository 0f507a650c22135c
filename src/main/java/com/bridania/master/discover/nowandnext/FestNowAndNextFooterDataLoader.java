/*
 * Queries the app database for events that start or end between the current festival time and that
 * time plus mTimeInterval, or that are running now. The constructor fills mEventList with the
 * result once, in start-time then title order. isDataValid lets callers detect when a loaded event
 * has finished or starts beyond the window.
 */
package com.bridania.master.discover.nowandnext;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class FestNowAndNextFooterDataLoader {

    private static final String TAG = FestNowAndNextFooterDataLoader.class.getSimpleName();

    /**
     * 60 * 60 = 3600, in the same time units as getCurrentTime; with now = 1000 the window runs up
     * to 4600.
     */
    protected static final long NOW_PLAYING_DEFAULT_INTERVAL = (60 * 60);

    protected long mTimeInterval = NOW_PLAYING_DEFAULT_INTERVAL;

    protected List<Event> mEventList;

    public FestNowAndNextFooterDataLoader() {
        mEventList = loadData();
    }

    public List<Event> loadData() {
        List<Event> result = null;

        Database db;

        // An IllegalStateException while getting the database or running the query yields an empty
        // list rather than null.
        try {

            db = DatabaseFactory.getAppDatabase();

            Cursor cursor = getCursor(getCurrentTime(), getUpperBound(), db);
            result = new ArrayList<>();

            // Any other exception while reading rows ends the loop silently and keeps the events
            // already added. The cursor is closed in every case.
            try {
                if ( cursor.moveToFirst() ) {
                    do {
                        Event event = (Event) Event.LOADER.loadModel(cursor);

                        if ( event != null ) {
                            result.add(event);
                        }
                    } while( cursor.moveToNext() );
                }
            } catch( Exception e ) {

            } finally {
                cursor.close();
            }
        } catch( IllegalStateException illegalException ) {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * now and then are written into the SQL as plain numbers. For now = 1000 and then = 4600, an
     * event from 900 to 9000 matches only the third clause, and one from 5000 to 6000 matches
     * none.
     */
    public Cursor getCursor(long now, long then, Database db) {
        Cursor cursor;

        // start events between now and then
        String sqlQuery = "SELECT * FROM Events WHERE " +
                "(StartTime >= "+now +" AND StartTime < "+then+") " +
                "OR " +
                "(EndTime >= "+ now + " AND EndTime < "+then+") " +
                // end events between now and then
                "OR " +
                // currently happening events
                "(EndTime >= "+ now + " AND StartTime <= "+now+")" +
                " ORDER BY StartTime ASC, EventTitle ASC";

        cursor = db.rawQuery(sqlQuery);

        return cursor;
    }

    /**
     * Returns false as soon as one event has both started and ended before now, or starts after
     * the upper bound. An empty list counts as valid.
     */
    public boolean isDataValid() {

        for( int i = 0; i < mEventList.size(); i++) {
            Event  event = mEventList.get(i);

            if ( (event.getStart() < getCurrentTime() && event.getEnd() < getCurrentTime())
                    || event.getStart() > getUpperBound() ) {
                return false;
            }
        }
        return true;
    }

    protected long getCurrentTime() {
        return TimeUtils.getCurrentUserTimeAsFestivalTime();
    }

    protected long getUpperBound() {
        return getCurrentTime() + mTimeInterval;
    }

}
