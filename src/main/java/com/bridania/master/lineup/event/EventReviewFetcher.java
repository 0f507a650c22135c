/*
 * Downloads the reviews of one event off the main thread, stores them in the local database, and
 * then notifies a callback on the main thread. doInBackground takes the event id as its first
 * parameter, fetches a gzip-compressed JSON response and hands it to saveReviews. saveReviews
 * replaces the event's stored reviews and updates the review count and average rating in the
 * Events table. The task always delivers null as its result, and the callback runs after a null
 * download or a caught failure as well as after success.
 */
package com.bridania.master.lineup.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReviewFetcher extends AsyncTask<Long, Void, JSONObject> {

    private static final String TAG = EventReviewFetcher.class.getSimpleName();

    public static final String JSON_REVIEWS = "Reviews";
    public static final String JSON_AVG_RATING = "AverageRating";

    private EventReviewCallback eventReviewCallback;

    private List<Long> eventIds = null;

    public interface EventReviewCallback {
        void finished();
    }

    public EventReviewFetcher(EventReviewCallback callback) {
        this.eventReviewCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Long... params) {
        String hostname = PreferencesFactory.getGlobalPreferences().getServerHost();
        String requestString = hostname + "/api/Event.svc/reviews?vid=" + params[0] + "&count=999";

        InputStream stream = Utils.download(requestString);
        // A null stream ends the task without touching the database; onPostExecute still calls
        // finished().
        if (stream == null) {
            return null;
        }

        try {
            // The body is read as gzip; a body without a gzip header makes GZIPInputStream throw,
            // and the catch below ends the task without saving.
            String responseStringData = Utils.streamToString(new GZIPInputStream(stream));
            Utils.closeStream(stream);

            // The event is loaded by id so that saveReviews receives its id; an exception here
            // also skips saving.
            Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, params[0]);

            JSONObject reviews = new JSONObject(responseStringData);

            // fails before saving when the response has no review list
            reviews.getJSONArray(JSON_REVIEWS).length();

            saveReviews(event.getId(), reviews);
        } catch (Exception exception) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        eventReviewCallback.finished();
    }

    /**
     * Deletes the event's stored reviews, then for each array entry inserts an EventReviews row
     * and adds to the counters of the Events row named by that review's own EventId field. After
     * the loop, the event's counters are overwritten with the array length and the response
     * average. A missing review list throws in getJSONArray before the delete, so the old reviews
     * stay. A JSONException inside the loop keeps the rows inserted so far and skips the final
     * update.
     */
    public void saveReviews(long eventId, JSONObject result) {
        try {
            //Get array of event reviews
            JSONArray reviewArray = result.getJSONArray(JSON_REVIEWS);
            reviewArray.length();
            result.optDouble(JSON_AVG_RATING);

            // delete old reviews
            deleteOldReviews(eventId);

            for (int i = 0; i < reviewArray.length(); i++) {
                JSONObject review = reviewArray.getJSONObject(i);

                ContentValues cv = new ContentValues();
                cv.put("EventId", eventId);
                cv.put("Rating", review.optLong("Rating"));
                cv.put("ReviewTitle", review.optString("ReviewTitle"));
                cv.put("ReviewText", review.optString("ReviewText"));
                cv.put("CreatedOn", review.optLong("ReviewDateTime"));
                cv.put("IsDirty", false);

                // we need to update the stats too
                Database db = DatabaseFactory.getAppDatabase();
                db.insert("EventReviews", cv);

                String[] columns = new String[]{"NumberOfReviews", "AverageRating"};
                // The Events row is matched by the EventId string in the review JSON, not by the
                // eventId parameter.
                String args[] = new String[]{review.optString("EventId")};
                Cursor cursor = db.query("Events", columns, "EventId=?", args, null, null, null);

                long oldNumberReviews = 0;
                long oldAverageRating = 0;

                try {
                    // For an empty result, isAfterLast() is true after moveToFirst(), which leaves
                    // both old values at 0.
                    cursor.moveToFirst();

                    if (!cursor.isAfterLast()) {
                        oldNumberReviews = cursor.getLong(cursor.getColumnIndex("NumberOfReviews"));
                        oldAverageRating = cursor.getLong(cursor.getColumnIndex("AverageRating"));
                    }
                } finally {
                    cursor.close();
                }

                cv.clear();
                // Example: with 2 stored reviews and AverageRating 7, a review carrying
                // AverageRating 4 writes 3 and 11.
                cv.put("NumberOfReviews", oldNumberReviews + 1);
                // The incoming value is added to the stored AverageRating as a running sum; both
                // totals are set from the whole response below.
                cv.put("AverageRating", oldAverageRating + review.optLong("AverageRating"));

                DatabaseFactory.getAppDatabase().update("Events", cv, "EventId=?", new String[]{review.optString("EventId")});
            }
            // Overwrites the per-review sums above with the response totals; optDouble yields NaN
            // when the average field is missing.
            updatePOIData(eventId, reviewArray.length(), result.optDouble(JSON_AVG_RATING));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes both totals to the Events row whose EventId equals the given id.
     */
    public void updatePOIData(long eventId, int numReviews, double avgRating) {
        ContentValues cv = new ContentValues();

        cv.put("AverageRating", avgRating);
        cv.put("NumberOfReviews", numReviews);

        DatabaseFactory.getAppDatabase().update("Events", cv, "EventId=?", new String[]{String.valueOf(eventId)});
    }

    public void deleteOldReviews(long eventId) {
        // Only the rows of the given event are deleted from EventReviews.
        DatabaseFactory.getAppDatabase().delete("EventReviews", "EventId=?", new String[]{String.valueOf(eventId)});
    }
}
