/*
 * Gathers shared-content data from two sources: the user's friends, fetched synchronously from the
 * Facebook Graph API, and shared general and schedule records, read from the app database. Each
 * database row is rebuilt through a fresh model's loadModel. getFriendsSharingEvent builds on
 * getSharedSchedules to find the friends whose stored schedule contains a given event.
 */
package com.bridania.master.facebook.sharing;

import android.database.Cursor;
import android.os.Bundle;

import com.bridania.master.database.DatabaseFactory;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShareUtil {

    private static final String logTag = "FacebookShareUtil";

    /**
     * executeAndWait blocks the calling thread until the response arrives. The result is null on a
     * Graph error or on any exception during parsing, and a list of friends otherwise.
     */
    public static List<FacebookFriend> retrieveFacebookFriends() {

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, null);

        try {
            Bundle parameters = new Bundle();
            // Limits each returned friend to the name and id fields.
            parameters.putString("fields", "name,id");

            request.setHttpMethod(HttpMethod.GET);
            request.setParameters(parameters);

            GraphResponse response = request.executeAndWait();
            if (response.getError() == null) {
                List<FacebookFriend> friendsList = new ArrayList<>();
                JSONArray dataArray = response.getJSONObject().getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject data = dataArray.getJSONObject(i);
                    friendsList.add(new FacebookFriend(data));
                }

                return friendsList;
            }
        }
        catch (Exception ignore) { }

        return null;
    }

    public static List<FacebookGeneral> getSharedGenerals() {
        ArrayList<FacebookGeneral> facebookGenerals = new ArrayList<>();

        // friend_name DESC orders rows from Z to A. An absent or empty table gives an empty list,
        // never null.
        String selectGeneralsQuery = "SELECT * FROM FacebookGeneralShare ORDER BY friend_name DESC";

        Cursor cursor = DatabaseFactory.getAppDatabase()
                            .rawQuery(selectGeneralsQuery);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // A fresh FacebookGeneral reads the cursor's current row, so each list entry
                    // is its own object.
                    FacebookGeneral fbGeneral = (FacebookGeneral) (new FacebookGeneral()).loadModel(cursor);
                    facebookGenerals.add(fbGeneral);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return facebookGenerals;
    }

    public static List<FacebookSchedule> getSharedSchedules() {
        ArrayList<FacebookSchedule> facebookSchedules = new ArrayList<>();

        String selectSchedulesQuery = "SELECT * FROM FacebookShareSchedule ORDER BY friend_name DESC";

        Cursor cursor = DatabaseFactory.getAppDatabase()
                .rawQuery(selectSchedulesQuery);

        if (cursor != null) {
            // The finally block closes the cursor even if loadModel throws partway through the
            // rows.
            try {
                if (cursor.moveToFirst()) {
                    do {
                        FacebookSchedule fbSchedule = (FacebookSchedule) (new FacebookSchedule()).loadModel(cursor);
                        facebookSchedules.add(fbSchedule);
                    } while (cursor.moveToNext());
                }
            }
            finally {
                cursor.close();
            }

        }

        return facebookSchedules;
    }

    public static List<FacebookFriend> getFriendsSharingEvent(Long event_id) {
        List<FacebookFriend> friendsList = new ArrayList<>();

        List<FacebookSchedule> fbSchedules = getSharedSchedules();
        for (FacebookSchedule fbSchedule : fbSchedules) {
            // List.contains compares with Long.equals, so the ids match by value, not by boxed
            // identity.
            if (fbSchedule.event_ids.contains(event_id)) {
                // The friend is assembled from the schedule row's stored friend fields; no Graph
                // call is made here.
                FacebookFriend fbFriend = new FacebookFriend();
                fbFriend.id = fbSchedule.friend_id;
                fbFriend.name = fbSchedule.friend_name;
                fbFriend.cover = fbSchedule.friend_cover;
                friendsList.add(fbFriend);
            }
        }

        return friendsList;
    }
}
