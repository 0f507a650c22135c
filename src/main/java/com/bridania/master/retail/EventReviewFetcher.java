/*
 * Downloads the reviews for one vendor id in the background and stores them. It replaces that
 * vendor's stored reviews and rebuilds the per-item review counts and rating totals in the
 * MapPinItem table. The vendor id is the first execute argument. doInBackground downloads and
 * parses, saveReviews writes, and the callback is told when the task ends on the main thread.
 * doInBackground returns null on every path, so success and failure look the same to the callback.
 */
package com.bridania.master.retail;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReviewFetcher extends AsyncTask<Long, Void, JSONObject> {

	private static final String TAG = "EventReviewFetcher";
	
	private ReviewCallback callback;
	
	List<Long> vendorIds = null;
	
	public EventReviewFetcher(ReviewCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected JSONObject doInBackground(Long... params) {
		StringBuilder url = new StringBuilder();
		url.append(PreferencesFactory.getGlobalPreferences().getServerHost());
		url.append("/api/MapPin.svc/reviews");
		url.append("?vid=");
		// Only params[0] is read; any further ids are ignored.
		url.append(params[0]);
		url.append("&count=");
		url.append(999);
		String response = null;
		InputStream inStream = Utils.download(url.toString());
        // A failed download ends the task with no database change.
        if (inStream == null) {
            return null;
        }

        try {
        	// The body is read as gzip; a body that is not gzip makes the stream throw, and the
        	// empty catch below swallows that along with any parse or database error.
        	InputStream gzipStream = new GZIPInputStream(inStream);
            response = Utils.streamToString(gzipStream);

            Utils.closeStream(inStream);

            // The POI is loaded through the model core by the same id, and its own id keys the
            // stored reviews.
            POI poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, params[0]);
            JSONObject json = new JSONObject(response);
            // Save the reviews to the database
            saveReviews(poi.getId(), json);
        } catch (Exception e) {
        }

		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Runs on the main thread whether or not anything was saved.
		callback.finished();
	}
	public void saveReviews(long vendorId, JSONObject response) {
		try {
			JSONArray reviews = response.getJSONArray("Reviews");
			
			// This vendor's stored reviews are cleared before the new ones are inserted.
			DatabaseFactory.getAppDatabase().delete("VendorReviews", "VendorId=?", new String[]{ String.valueOf(vendorId) });
			Set<Long> countedItems = new HashSet<Long>();
			for (int i = 0; i < reviews.length(); i++) {
				JSONObject reviewItem = reviews.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("VendorId", vendorId);
				// optLong gives 0 for a missing or non-numeric field, so a review without an item
				// id is stored and counted under item 0.
				values.put("MenuItemId", reviewItem.optLong("MapPinItemId"));
				values.put("ReviewDateTime", reviewItem.optLong("ReviewDateTime"));
				values.put("Rating", reviewItem.optLong("Rating"));
				values.put("Title", reviewItem.optString("Title"));
				values.put("ReviewText", reviewItem.optString("ReviewText"));
				values.put("IsDirty", false);
                Database database = DatabaseFactory.getAppDatabase();

                Cursor currentEntry = database.rawQuery("SELECT ReviewId FROM VendorReviews WHERE " + "VendorId" + "=?", new String[]{String.valueOf(vendorId)});

				try {
	                database.insert("VendorReviews", values);
                    currentEntry.close();
                    currentEntry = database.query("MapPinItem", new String[]{ "NumberOfReviews", "MapPinItemAverageRating" }, "MapPinItemId=?", new String[]{ reviewItem.optString("MapPinItemId") }, null, null, null);
                    currentEntry.moveToFirst();
                    long count = 0;
                    long averageRating = 0;
                    // countedItems.add returns false only for an item already seen in this call,
                    // so an item's first review resets its count and total and later reviews add
                    // to them. For example, ratings 4 then 2 for one item give count 1, total 4,
                    // then count 2, total 6.
                    if(!countedItems.add(reviewItem.optLong("MapPinItemId")) && !currentEntry.isAfterLast()) {
                    	int pos = currentEntry.getColumnIndex("NumberOfReviews");
                        count = currentEntry.getLong(pos);

                        pos = currentEntry.getColumnIndex("MapPinItemAverageRating");
                        averageRating = currentEntry.getLong(pos);
                    }
                    values.clear();
                    values.put("NumberOfReviews", count + 1);
                    // The column receives a running sum of ratings, not their mean.
                    values.put("MapPinItemAverageRating", reviewItem.optLong("Rating") + averageRating);
                    DatabaseFactory.getAppDatabase().update("MapPinItem", values, "MapPinItemId=?", new String[]{ reviewItem.optString("MapPinItemId") });
				} finally {
					// Closes whichever cursor is current: the item query, or the vendor query if
					// the insert threw.
					currentEntry.close();
				}
			}
		} catch (JSONException e) {
			// A malformed review stops the loop, keeping the delete and the rows written so far.
			e.printStackTrace();
		}
	}

    public void updatePOIData(long itemId, int reviewCount, double rating) {
        ContentValues values = new ContentValues();
        values.put("AverageRating", rating);
        values.put("NumberOfReviews", reviewCount);
        // Writes the given totals into the POI row whose MapPinId matches; saveReviews does not
        // call it.
        DatabaseFactory.getAppDatabase().update("POI", values, "MapPinId=?", new String[]{ String.valueOf(itemId) });
    }
	
	public void deleteOldReviews() {
		// Clears the stored reviews of every vendor, not just one.
		DatabaseFactory.getAppDatabase().delete("VendorReviews", null);
	}

	public interface ReviewCallback {
		/**
		 * Called from onPostExecute once per run.
		 */
		public void finished();
	}
}
