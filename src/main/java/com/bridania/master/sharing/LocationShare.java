package com.bridania.master.sharing;

import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.modelcore.Model;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A location shared through Parse: the last position of one Facebook user ("LocationShare"
 * object) and when it was saved; a Model so the map can pin it.
 */
public class LocationShare extends Model {

    public static final String PARSE_CLASS = "LocationShare";
    static final String KEY_FACEBOOK_ID = "facebook_id";
    static final String KEY_LATITUDE = "latitude";
    static final String KEY_LONGITUDE = "longitude";

    /** The Parse object id; null until the location was saved. */
    public String objectId;
    public String facebook_id;
    public double latitude;
    public double longitude;
    public Date updatedAt;

    /** The sharing user's Facebook id (numeric), as the model id. */
    @Override
    public long getId() {
        try {
            return Long.parseLong(facebook_id);
        } catch (NumberFormatException e) {
            return facebook_id == null ? 0 : facebook_id.hashCode();
        }
    }

    @Override
    public ModelType getModelType() {
        return ModelType.LOCATION_SHARE;
    }

    /** The sharing user, known here by id only. */
    public FacebookFriend getFacebookFriend() {
        FacebookFriend friend = new FacebookFriend();
        friend.id = facebook_id;
        return friend;
    }

    public static LocationShare toLocationShare(ParseObject po) {
        LocationShare share = new LocationShare();
        share.objectId = po.getObjectId();
        share.facebook_id = po.getString(KEY_FACEBOOK_ID);
        share.latitude = po.getDouble(KEY_LATITUDE);
        share.longitude = po.getDouble(KEY_LONGITUDE);
        share.updatedAt = po.getUpdatedAt() != null ? po.getUpdatedAt() : po.getCreatedAt();
        return share;
    }

    public static List<LocationShare> toLocationShares(List<ParseObject> objects) {
        List<LocationShare> shares = new ArrayList<>();
        if (objects != null) {
            for (ParseObject po : objects) {
                shares.add(toLocationShare(po));
            }
        }
        return shares;
    }

    /** A stored location (with an id) becomes an update of that object, others a new object. */
    public static ParseObject toParseObject(LocationShare share) {
        ParseObject po = share.objectId == null
                ? ParseObject.create(PARSE_CLASS)
                : ParseObject.createWithoutData(PARSE_CLASS, share.objectId);
        po.put(KEY_FACEBOOK_ID, share.facebook_id);
        po.put(KEY_LATITUDE, share.latitude);
        po.put(KEY_LONGITUDE, share.longitude);
        return po;
    }
}
