package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.facebook.FacebookAccount;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule shared through Parse: the "Schedule" object of one Facebook user, holding that
 * user's scheduled event ids. Parcelable, so a friend's schedule can be handed to its screen.
 */
public class Schedule implements Parcelable {

    public static final String PARSE_CLASS = "Schedule";
    static final String KEY_FACEBOOK_ID = "facebook_id";
    static final String KEY_EVENT_IDS = "event_ids";

    /** The Parse object id; null until the schedule was saved. */
    public String id;
    public String facebook_id;
    public List<Long> event_ids = new ArrayList<>();

    public Schedule() {
    }

    protected Schedule(Parcel in) {
        id = in.readString();
        facebook_id = in.readString();
        long[] ids = in.createLongArray();
        for (long eventId : ids) {
            event_ids.add(eventId);
        }
    }

    /** The owner's Facebook profile picture. */
    public String getProfileImageUrl(int width, int height) {
        FacebookAccount account = new FacebookAccount();
        account.id = facebook_id;
        return account.getProfileImageUrl(width, height);
    }

    public static Schedule toSchedule(ParseObject po) {
        Schedule schedule = new Schedule();
        schedule.id = po.getObjectId();
        schedule.facebook_id = po.getString(KEY_FACEBOOK_ID);
        List<Object> ids = po.getList(KEY_EVENT_IDS);
        if (ids != null) {
            for (Object eventId : ids) {
                if (eventId instanceof Number) {
                    schedule.event_ids.add(((Number) eventId).longValue());
                }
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

    /** A stored schedule (with an id) becomes an update of that object, others a new object. */
    public static ParseObject toParseObject(Schedule schedule) {
        ParseObject po = schedule.id == null
                ? ParseObject.create(PARSE_CLASS)
                : ParseObject.createWithoutData(PARSE_CLASS, schedule.id);
        po.put(KEY_FACEBOOK_ID, schedule.facebook_id);
        po.put(KEY_EVENT_IDS, new ArrayList<>(schedule.event_ids));
        return po;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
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
