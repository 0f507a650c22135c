package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's shared schedule as stored in the Parse class "Schedule": the Facebook id of its owner
 * and the ids of the events on it.
 */
public class Schedule implements Parcelable {

    public static final String PARSE_CLASS = "Schedule";

    public String objectId;
    public String facebook_id;
    public List<Long> event_ids = new ArrayList<>();

    public Schedule() {
    }

    protected Schedule(Parcel in) {
        objectId = in.readString();
        facebook_id = in.readString();
        long[] ids = in.createLongArray();
        for (long id : ids) {
            event_ids.add(id);
        }
    }

    public static Schedule toSchedule(ParseObject po) {
        Schedule schedule = new Schedule();
        schedule.objectId = po.getObjectId();
        schedule.facebook_id = po.getString("facebook_id");
        List<Object> ids = po.getList("event_ids");
        if (ids != null) {
            for (Object id : ids) {
                // Parse gives numbers back as Integer or Long
                schedule.event_ids.add(((Number) id).longValue());
            }
        }
        return schedule;
    }

    public static List<Schedule> toFriendSchedules(List<ParseObject> objects) {
        List<Schedule> schedules = new ArrayList<>();
        if (objects != null) {
            for (ParseObject po : objects) {
                schedules.add(toSchedule(po));
            }
        }
        return schedules;
    }

    /**
     * A schedule read from Parse keeps its object id, so saving it updates that row.
     */
    public static ParseObject toParseObject(Schedule schedule) {
        ParseObject po = schedule.objectId != null
                ? ParseObject.createWithoutData(PARSE_CLASS, schedule.objectId)
                : new ParseObject(PARSE_CLASS);
        po.put("facebook_id", schedule.facebook_id);
        po.put("event_ids", schedule.event_ids);
        return po;
    }

    public String getProfileImageUrl(int width, int height) {
        return "https://graph.facebook.com/" + facebook_id + "/picture?width=" + width + "&height=" + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(facebook_id);
        long[] ids = new long[event_ids.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = event_ids.get(i);
        }
        dest.writeLongArray(ids);
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
