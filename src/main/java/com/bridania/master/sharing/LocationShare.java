package com.bridania.master.sharing;

import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.modelcore.Model;
import com.parse.ParseObject;

import java.util.Date;

/**
 * A user's last shared location as stored in the Parse class "LocationShare": the owner's Facebook
 * id and name, the position and when it was saved. Shown as a pin on the location map.
 */
public class LocationShare extends Model {

    public static final String PARSE_CLASS = "LocationShare";

    public String objectId;
    public String facebook_id;
    public String facebook_name;
    public double latitude;
    public double longitude;
    public Date updatedAt;

    public static LocationShare toLocationShare(ParseObject po) {
        LocationShare share = new LocationShare();
        share.objectId = po.getObjectId();
        share.facebook_id = po.getString("facebook_id");
        share.facebook_name = po.getString("facebook_name");
        share.latitude = po.getDouble("latitude");
        share.longitude = po.getDouble("longitude");
        share.updatedAt = po.getUpdatedAt() != null ? po.getUpdatedAt() : new Date();
        return share;
    }

    /**
     * A share read from Parse keeps its object id, so saving it updates that row.
     */
    public static ParseObject toParseObject(LocationShare share) {
        ParseObject po = share.objectId != null
                ? ParseObject.createWithoutData(PARSE_CLASS, share.objectId)
                : new ParseObject(PARSE_CLASS);
        po.put("facebook_id", share.facebook_id);
        if (share.facebook_name != null) {
            po.put("facebook_name", share.facebook_name);
        }
        po.put("latitude", share.latitude);
        po.put("longitude", share.longitude);
        return po;
    }

    public FacebookFriend getFacebookFriend() {
        FacebookFriend friend = new FacebookFriend();
        friend.id = facebook_id;
        friend.name = facebook_name;
        return friend;
    }

    @Override
    public long getId() {
        return facebook_id != null ? facebook_id.hashCode() : 0;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.LOCATION_SHARE;
    }
}
