/*
 * Models a shared schedule as a list of event ids and moves that list between three forms: a JSON
 * array from the server, a comma-separated TEXT column in the FacebookShareSchedule table, and
 * string extras on an Intent. The FacebookObject hooks it overrides supply its type, table, column
 * definition, share title and share image. Equality and hashing both follow the id, ignoring case.
 * Objects without an id are compared by identity.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSchedule extends FacebookObject {

    /**
     * Returned by getTableName, and also queried by this literal name in
     * FacebookShareUtil.getSharedSchedules.
     */
    public static final String KEY_TABLE = "FacebookShareSchedule";
    public static final String OBJECT_KEY = "schedule";
    private static final String typeName = "FacebookSchedule";

    /**
     * Null after the no-argument constructor until something loads it, whereas parseEventIds
     * always yields a list, possibly empty.
     */
    public List<Long> event_ids;

    public FacebookSchedule() { }

    public FacebookSchedule(List<Long> eventIds) {
        this.event_ids = eventIds;
    }

    public FacebookSchedule(JSONObject serverObject) {
        loadFromJSON(serverObject);
    }

    @Override
    protected void loadDataFromJSON(JSONObject serverObject) {
        if (serverObject == null) return;

        try {
            // optJSONArray gives null when the key is absent or not an array, and event_ids then
            // keeps whatever value it already had.
            JSONArray jsonArray = serverObject.optJSONArray("event_ids");
            if (jsonArray != null) {
                event_ids = new ArrayList<Long>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    event_ids.add(jsonArray.getLong(i));
                }
            }
        }
        catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error in loadDataFromJSON:\n")
            .append(serverObject.toString());
        }
    }

    @Override
    protected JSONObject getDataInnerJSONObject() {
        JSONObject dataJsonObj = new JSONObject();

        try {
            dataJsonObj.put("event_ids", new JSONArray(event_ids));
        } catch (JSONException e) {
        }
        return dataJsonObj;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FacebookSchedule) {
            // Without an id only the same instance is equal, which matches the identityHashCode
            // branch of hashCode.
            if (this.id == null) return this == o;
            return this.id.equalsIgnoreCase(((FacebookSchedule)o).id);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT makes ids that equals treats as equal because they differ
        // only in case hash alike, without locale-specific casing rules.
        return id == null ? System.identityHashCode(this) : id.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    protected Type getType() {
        return Type.Schedule;
    }

    @Override
    protected void getDataContentValues(ContentValues cv) {
        // Stored as a joined string because the column is declared as plain TEXT.
        cv.put("event_ids", eventIdsToString(event_ids));
    }

    /**
     * Joins the ids with commas and no spaces, e.g. [12, 7, 30] becomes "12,7,30". A null or empty
     * list gives "".
     */
    private static String eventIdsToString(List<Long> event_ids) {
        StringBuilder sb = new StringBuilder();

        if (event_ids != null && event_ids.size() > 0) {
            for (int i = 0; i < event_ids.size(); i++) {
                sb.append(event_ids.get(i));
                if (i + 1 < event_ids.size()) {
                    sb.append(',');
                }
            }
        }

        return sb.toString();
    }

    /**
     * Writes into the passed fbObj, not this, so the caller's target object receives the column
     * value.
     */
    @Override
    protected void loadDataModel(Cursor cursor, FacebookObject fbObj) {
        ((FacebookSchedule) fbObj).event_ids = parseEventIds(readString(cursor, "event_ids"));
    }

    /**
     * Inverse of eventIdsToString: "12,7,30" becomes [12, 7, 30], and null or "" becomes an empty
     * list. Each piece goes through Long.valueOf, so a non-numeric piece throws
     * NumberFormatException.
     */
    private static List<Long> parseEventIds(String event_ids) {
        List<Long> retList = new ArrayList<>();

        if (event_ids != null && !"".equalsIgnoreCase(event_ids)) {
            String[] splitStringArray = event_ids.split(",");
            for (String idString : splitStringArray)
                retList.add(Long.valueOf(idString));
        }

        return retList;
    }

    @Override
    protected FacebookObject getModel() {
        return new FacebookSchedule();
    }

    @Override
    public Model.ModelType getModelType() {
        return Model.ModelType.FACEBOOK_SCHEDULE;
    }

    @Override
    public String getTypeString() {
        return typeName;
    }

    @Override
    protected String getShareTitle() {
        // With a festival name of Summer Fest this yields "My Summer Fest Schedule".
        return "My " + PreferencesFactory.getGlobalPreferences().getFestivalName() + " Schedule";
    }

    @Override
    protected String getImageUrl() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareScheduleImageUrl();
    }

    /**
     * Packs the type tag, joined ids and object id as string extras, the exact keys that
     * createFromShareIntent reads back.
     */
    public static Intent createShareIntent(FacebookSchedule fbSchedule) {
        Intent shareIntent = new Intent();

        shareIntent.putExtra("intent_facebook_object", fbSchedule.getTypeString());
        shareIntent.putExtra("event_ids", eventIdsToString(fbSchedule.event_ids));
        shareIntent.putExtra("facebook_object_id", fbSchedule.id);

        return shareIntent;
    }

    public static FacebookObject createFromShareIntent(Intent fromIntent) {
        FacebookSchedule retObject = new FacebookSchedule();

        // check for proper intent object type
        String intentObjectTypeName = fromIntent.getStringExtra("intent_facebook_object");
        // Returns null for an intent whose type tag is not "FacebookSchedule", compared ignoring
        // case.
        if (!intentObjectTypeName.equalsIgnoreCase(retObject.getTypeString())) {
            return null;
        } else {

            retObject.id = fromIntent.getStringExtra("facebook_object_id");

            String eventIdsString = fromIntent.getStringExtra("event_ids");
            List<Long> eventIds = parseEventIds(eventIdsString);
            retObject.event_ids = eventIds;

            return retObject;
        }
    }

    // Database table
    @Override
    protected String getDataSqlCreateString() { return "event_ids TEXT,"; }
    @Override
    protected String getTableName() { return KEY_TABLE; }

}
