/*
 * Downloads the gzipped reviews of one vendor, whose id is the first execute argument, and stores
 * them in the database on a background thread. saveReviews replaces that vendor's VendorReviews
 * rows, rebuilds each item's review count and average in MapPinItem, and, when some reviews carry
 * no item id, writes the vendor's own count and average into POI. After the background step ends,
 * with or without data, onPostExecute calls the ReviewCallback. The task always yields a null
 * result; its work shows up only in the database.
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
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSONObject result type is never filled; doInBackground returns null on every path.
 */
public class ReviewFetcher extends AsyncTask<Long, Void, JSONObject> {
    private static final String LOG_TAG = ReviewFetcher.class.getSimpleName();

    public interface ReviewCallback {
        /**
         * Called when the task completes.
         */
        void finished();
    }

    private ReviewCallback callback;

    /**
     * The callback must be non-null, because onPostExecute calls it unconditionally.
     */
    public ReviewFetcher(ReviewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    List<Long> ids = null;

    // Download the gzipped reviews of the given POI and save them to the Database
    @Override
    protected JSONObject doInBackground(Long... params) {
        // Only params[0] is used, both as the vid query value and as the POI id looked up below.
        String url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/MapPin.svc/reviews?vid=" + params[0] + "&count=999";

        InputStream is = Utils.download(url);
        // A failed download returns early, yet onPostExecute still calls finished.
        if (is == null) {
            return null;
        }

        String inputString = null;
        try {
            // The body must be gzip data; otherwise the stream throws and the catch skips saving.
            GZIPInputStream gis = new GZIPInputStream(is);
            inputString = Utils.streamToString(gis);
            Utils.closeStream(is);

            // If no POI is returned, p.getId() throws and the reviews are not saved.
            POI p = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, params[0]);

            JSONObject response = new JSONObject(inputString);
            saveReviews(p.getId(), response);
        } catch (Exception e) {
            // Reviews that could not be downloaded or parsed are skipped
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        callback.finished();
    }

    /**
     * Public, so a caller holding already parsed JSON can store it without downloading.
     */
    public void saveReviews(long vendorId, JSONObject data) {
        try {
            JSONArray vendorReviews = data.getJSONArray("Reviews");

            // Every stored review of this vendor is deleted, but only after a "Reviews" array
            // has been found. If the key is missing, the old data is kept.
            DatabaseFactory.getAppDatabase().delete("VendorReviews", "VendorId=?", new String[] { String.valueOf(vendorId) });

            // The fetched reviews are all of the vendor's, so its items' counts start again from
            // zero rather than growing on every fetch.
            ContentValues cleared = new ContentValues();
            cleared.put("NumberOfReviews", 0);
            cleared.put("MapPinItemAverageRating", 0);
            DatabaseFactory.getAppDatabase().update("MapPinItem", cleared, "MapPinId=?", new String[] { String.valueOf(vendorId) });
            int vendorCount = 0;
            double vendorSum = 0;

            for (int i = 0; i < vendorReviews.length(); i++) {
                JSONObject o = vendorReviews.getJSONObject(i);

                // Save review to database
                ContentValues values = new ContentValues();
                values.put("VendorId", vendorId);
                // optLong yields 0 when MapPinItemId is missing; such reviews count toward the
                // vendor itself below.
                values.put("MenuItemId", o.optLong("MapPinItemId"));
                values.put("ReviewDateTime", o.optLong("ReviewDateTime"));
                values.put("Rating", o.optLong("Rating"));
                values.put("Title", o.optString("Title"));
                values.put("ReviewText", o.optString("ReviewText"));
                values.put("IsDirty", Boolean.FALSE);

                String selection = "MapPinItemId=?";

                Database db = DatabaseFactory.getAppDatabase();

                db.rawQuery("SELECT ReviewId FROM VendorReviews WHERE VendorId=?", new String[] { String.valueOf(vendorId) });

                db.insert("VendorReviews", values);

                // Update menu item data
                long currentNumReviews = 0;
                double averageRating = 0;

                Cursor menuItemCursor = db.query("MapPinItem", new String[] { "NumberOfReviews", "MapPinItemAverageRating" }, selection, new String[] { o.optString("MapPinItemId") }, null, null, null);
                menuItemCursor.moveToFirst();

                // With no matching item row the counts start from zero, and the later update
                // changes no row.
                if (!menuItemCursor.isAfterLast()) {
                    currentNumReviews = menuItemCursor.getLong(menuItemCursor.getColumnIndex("NumberOfReviews"));
                    averageRating = menuItemCursor.getDouble(menuItemCursor.getColumnIndex("MapPinItemAverageRating"));
                }

                menuItemCursor.close();

                values.clear();

                // The running average takes in each review's rating: 3 reviews averaging 2 plus a
                // new rating of 4 become 4 reviews averaging 2.5.
                averageRating = (averageRating * currentNumReviews + o.optLong("Rating")) / (currentNumReviews + 1);
                currentNumReviews += 1;
                // Reviews with item id 0 belong to the vendor; ratings 3 and 4 give vendorCount 2
                // and vendorSum 7, so an average of 3.5.
                if (o.optLong("MapPinItemId") == 0) {
                    vendorCount++;
                    vendorSum += o.optLong("Rating");
                }

                values.put("NumberOfReviews", currentNumReviews);
                values.put("MapPinItemAverageRating", averageRating);

                DatabaseFactory.getAppDatabase().update("MapPinItem", values, selection, new String[] { o.optString("MapPinItemId") });
            }
            // With no vendor-level reviews the POI row keeps its previous average and count.
            if (vendorCount > 0) {
                updatePOIData(vendorId, vendorCount, vendorSum / vendorCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Overwrites the POI row's AverageRating and ReviewCount for the given vendor id.
     */
    public void updatePOIData(long vendorId, int numberOfReviews, double averageRating) {
        ContentValues values = new ContentValues();

        values.put("AverageRating", averageRating);
        values.put("ReviewCount", numberOfReviews);

        String vendorSelection = "MapPinId=?";
        String[] vendorSelectionArgs = { String.valueOf(vendorId) };

        DatabaseFactory.getAppDatabase().update("POI", values, vendorSelection, vendorSelectionArgs);
    }

    public void deleteOldReviews() {
        // Removes the stored reviews of every vendor, not just one.
        DatabaseFactory.getAppDatabase().delete("VendorReviews", null);
    }
}
