package com.bridania.master.sharing;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.util.ContextHelper;
import com.facebook.Profile;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Location sharing with Facebook friends through Parse: while the user shares, each location fix
 * replaces the user's "LocationShare" object; friends' objects are read back for the map.
 */
public class LocationShareManager {

    static final String TAG = "LocationShareManager";

    private static final String PREFERENCES = "LocationShareManager";
    private static final String KEY_SHARING_LOCATION = "sharing_location";
    /** The LocationShare field holding the owner's Facebook id. */
    private static final String KEY_FACEBOOK_ID = "facebook_id";

    private LocationShareManager() {
    }

    public interface RetrieveLocationShareCallback {
        void onSuccess(LocationShare share);

        void onFailure();
    }

    /** Whether this app offers location sharing at all. */
    public static boolean isSharingLocationAvailable() {
        return ContextHelper.getApplicationContext().getResources().getBoolean(R.bool.LS_SHARING_LOCATION_ENABLED);
    }

    /** Whether the user chose to share the location. */
    public static boolean isSharingLocation() {
        return preferences().getBoolean(KEY_SHARING_LOCATION, false);
    }

    /** Stopping the share also removes the user's shared location. */
    public static void setSharingLocation(boolean sharing) {
        preferences().edit().putBoolean(KEY_SHARING_LOCATION, sharing).apply();
        if (!sharing) {
            removeMyLocation();
        }
    }

    public static void toggleLocationSharing() {
        setSharingLocation(!isSharingLocation());
    }

    /** Shares the location fix when the user shares and a Facebook profile is there. */
    public static void triggerLocationSharePush(Location location) {
        Profile profile = Profile.getCurrentProfile();
        if (location == null || profile == null || !isSharingLocation()) {
            return;
        }
        final LocationShare share = new LocationShare();
        share.facebook_id = profile.getId();
        share.facebook_name = profile.getName();
        share.latitude = location.getLatitude();
        share.longitude = location.getLongitude();

        // An existing object of this user is updated, so each user has one shared location.
        buildLocationQuery(share.facebook_id).findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null || !isSharingLocation()) {
                    return;
                }
                if (objects != null && !objects.isEmpty()) {
                    share.objectId = objects.get(0).getObjectId();
                    for (int i = 1; i < objects.size(); i++) {
                        objects.get(i).deleteInBackground();
                    }
                }
                LocationShare.toParseObject(share).saveInBackground();
            }
        });
    }

    /** Blocking: the user's shared location, or null (none, several, or a query error). */
    public static LocationShare retrieveLocation(String fbId) {
        try {
            List<ParseObject> list = buildLocationQuery(fbId).find();
            if (list != null && list.size() == 1) {
                return LocationShare.toLocationShare(list.get(0));
            }
        } catch (ParseException e) {
            // no shared location
        }
        return null;
    }

    /** The user's shared location in the background; onFailure when there is not exactly one. */
    public static void retrieveLocation(String fbId, final RetrieveLocationShareCallback callback) {
        buildLocationQuery(fbId).findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null && objects != null && objects.size() == 1) {
                    callback.onSuccess(LocationShare.toLocationShare(objects.get(0)));
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /** Blocking: the friends' shared locations; empty for no friends or a query error. */
    public static List<LocationShare> retrieveFriendsLocationsByFriends(List<FacebookFriend> friends) {
        List<LocationShare> shares = new ArrayList<>();
        if (friends == null || friends.isEmpty()) {
            return shares;
        }
        List<String> friendIds = new ArrayList<>(friends.size());
        for (FacebookFriend friend : friends) {
            friendIds.add(friend.id);
        }
        ParseQuery<ParseObject> q = ParseQuery.getQuery(LocationShare.PARSE_CLASS);
        q.whereContainedIn(KEY_FACEBOOK_ID, friendIds);
        try {
            for (ParseObject po : q.find()) {
                shares.add(LocationShare.toLocationShare(po));
            }
        } catch (ParseException e) {
            // no locations
        }
        return shares;
    }

    private static void removeMyLocation() {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            return;
        }
        buildLocationQuery(profile.getId()).findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null && objects != null) {
                    for (ParseObject po : objects) {
                        po.deleteInBackground();
                    }
                }
            }
        });
    }

    private static ParseQuery<ParseObject> buildLocationQuery(String fbId) {
        ParseQuery<ParseObject> q = ParseQuery.getQuery(LocationShare.PARSE_CLASS);
        q.whereEqualTo(KEY_FACEBOOK_ID, fbId);
        return q;
    }

    private static SharedPreferences preferences() {
        return ContextHelper.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
