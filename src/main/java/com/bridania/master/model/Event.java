/*
 * Holds one event record and moves it between JSON, the Events database table and Android Parcels,
 * and serves it to callers through the FestModel, DiscoverModel and ProfileModel interfaces. An
 * Event is built by the JSON constructor, by EventLoader.loadModel from a Cursor row, or from a
 * Parcel, and getContentValues turns it back into column values for storage. Schedule and waitlist
 * state come partly from outside the object: scheduled() and isScheduled() ask ScheduledEvent for
 * local state, and isWaitlisted() queries the table through the shared LOADER. The nested
 * EventLoader owns the table schema and the map from JSON keys to column parsers. It also runs the
 * discover queries, which resolve event ids through ModelCore and then attach artist images from
 * the Artists table.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One object serves as a stored Model, a Parcelable that can travel between Android components,
 * and a source of display values for festival, discover and profile screens.
 */
public class Event extends Model implements Parcelable,FestModel,DiscoverModel,ProfileModel {

    public static final String TAG = "Event";
    /**
     * Set only by EventLoader.loadModel, which converts mStart and mEnd through TimeUtils, so
     * events built from JSON or a Parcel keep 0 here.
     */
    private long utcStart;
    private long utcEnd;

    /**
     * The only EventLoader instance, since its constructor is private; getTableName and
     * isWaitlisted delegate to it.
     */
    public static final EventLoader LOADER = new EventLoader();

    /**
     * These KEY_ names are JSON keys for the constructor and the parser map, and loadModel also
     * uses them as column names; each has the same text as its matching COLUMN_ constant, so both
     * lookups reach the same column.
     */
    public static final String KEY_ALERT_MESSAGE = "AlertMessage";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_TICKET_STATUS = "TicketStatus";
    public static final String KEY_IS_PAID_EVENT = "IsPaidEvent";
    public static final String KEY_SHOW_INFO = "ShowInfo";
    public static final String KEY_NUM_REVIEWS = "NumberOfReviews";
    public static final String KEY_AVG_RATING = "AverageRating";
    public static final String KEY_DOOR_DATE = "DoorDate";
    public static final String KEY_VENUE_NAME = "venueName";
    public static final String KEY_VENUE_ADDRESS = "venueAddress";
    public static final String KEY_VENUE_CITY = "venueCity";
    public static final String KEY_VENUE_STATE = "venueState";
    public static final String KEY_VENUE_ZIP = "venueZip";
    public static final String KEY_EVENT_CAPACITY = "EventCapacity";
    public static final String KEY_TICKETS_AVAILABLE = "TicketsAvailable";
    public static final String KEY_WAITLISTED = "Waitlisted";
    public static final String KEY_SCHEDULING_EVENT_ID = "SchedulingServiceEventId";
    /**
     * These two names appear only in the CREATE TABLE string; getContentValues puts no value under
     * them.
     */
    public static final String KEY_UTC_START = "AbsoluteStartTime";
    public static final String KEY_UTC_END = "AbsoluteEndTime";
    public static final String KEY_REGISTRATION_URL = "RegistrationUrl";

    protected long mId;
    protected long mEventTypeId;
    protected long mStageId;
    protected long mArtistId;
    protected String mTitle;
    /**
     * Times as the server sends them; getStartMillis and getEndMillis multiply by 1000, so these
     * hold seconds, and 0 stands for a JSON null.
     */
    protected long mStart;
    protected long mEnd;
    /**
     * The stored Scheduled value; scheduled() shifts it by at most one for unsynced local changes,
     * and loadDiscoverMostScheduled sorts on its column.
     */
    protected long mScheduled;
    private long scheduledTime;
    private boolean multiArtist;
    private String ticketingUrl;
    private String alertMessage;
    private boolean featured;
    private String ticketStatus;
    private boolean paidEvent;
    private double avgRating;
    private int reviewCount;
    protected long mDoorDate;
    private String venueName;
    private String venueAddress;
    private String venueCity;
    private String venueState;
    private String venueZip;
    private double eventCapacity;
    private double ticketsAvailable;
    private String showInfo;
    /**
     * Parcelled and filled by loadModel, but isWaitlisted() ignores it and reads the database row
     * instead.
     */
    private boolean waitlisted;
    private long schedulingServiceEventId;
    private String artistBigImageUrl;
    private String registrationUrl;

    /**
     * Set only by loadDiscoverFeaturedEvents from the FeaturedEvents table; it is neither stored
     * nor parcelled.
     */
    private int featuredSortOrder;

    public Event(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * made to the other, or every later field is read from the wrong slot. Booleans travel as int,
     * 1 for true.
     */
    public Event(Parcel parcel) {
        mId = parcel.readLong();
        mEventTypeId = parcel.readLong();
        mStageId = parcel.readLong();
        mArtistId = parcel.readLong();
        artistBigImageUrl = parcel.readString();
        mTitle = parcel.readString();
        showInfo = parcel.readString();
        mStart = parcel.readLong();
        mEnd = parcel.readLong();
        mScheduled = parcel.readLong();
        scheduledTime = parcel.readLong();
        multiArtist = parcel.readInt() == 1 ? true : false;
        ticketingUrl = parcel.readString();
        alertMessage = parcel.readString();
        featured = parcel.readInt() == 1 ? true : false;
        ticketStatus = parcel.readString();
        paidEvent = parcel.readInt() == 1 ? true : false;
        reviewCount = parcel.readInt();
        avgRating = parcel.readDouble();
        mDoorDate = parcel.readLong();
        venueName = parcel.readString();
        venueAddress = parcel.readString();
        venueCity = parcel.readString();
        venueState = parcel.readString();
        venueZip = parcel.readString();
        eventCapacity = parcel.readDouble();
        ticketsAvailable = parcel.readDouble();
        waitlisted = parcel.readInt() == 1 ? true : false;
        schedulingServiceEventId = parcel.readLong();
        registrationUrl = parcel.readString();
    }

    /**
     * Lets Android rebuild Events from a Parcel by calling the Parcel constructor.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Fills fields from a server JSON object. Keys that may be null or missing are checked with
     * isNull and default to 0; the rest are read directly, so a missing one throws and ends
     * parsing early.
     */
    public Event(String jsonString){
        try {
            JSONObject jObject = new JSONObject(jsonString);
            mId = jObject.getLong("EventId");
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // gives 0.
            if(jObject.isNull("EventTypeId")){
                // Default to 0 if the event type is missing.
                mEventTypeId = 0;
            } else{
                mEventTypeId = jObject.getLong("EventTypeId");
            }
            if(jObject.isNull("StageId")){
                // Default to 0 if the stage id is missing.
                mStageId = 0;
            }else{
                mStageId = jObject.getLong("StageId");
            }
            mArtistId = jObject.getLong("ArtistId");
            // getString throws JSONException when the key is absent, which jumps to the catch and
            // leaves every later field at its default.
            artistBigImageUrl = jObject.getString("BigImageUrl");
            mTitle = jObject.getString("Title");
            showInfo = jObject.getString("ShowInfo");
            if(jObject.isNull("StartTime")){
                mStart = 0;
            }else{
                mStart = jObject.getLong("StartTime");
            }
            if(jObject.isNull("EndTime")){
                mEnd = 0;
            }else{
                mEnd = jObject.getLong("EndTime");
            }
            multiArtist = jObject.getBoolean("IsMultiArtist");
            ticketingUrl = jObject.getString("TicketingUrl");
            alertMessage = jObject.getString(KEY_ALERT_MESSAGE);
            featured = jObject.getBoolean(KEY_IS_FEATURED);
            ticketStatus = jObject.getString(KEY_TICKET_STATUS);
            paidEvent = jObject.getBoolean(KEY_IS_PAID_EVENT);
            if(jObject.isNull(KEY_NUM_REVIEWS)){
                reviewCount = 0;
            }else{
                reviewCount = jObject.getInt(KEY_NUM_REVIEWS);
            }
            if(jObject.isNull(KEY_AVG_RATING)){
                avgRating = 0;
            }else{
                avgRating = jObject.getDouble(KEY_AVG_RATING);
            }
            if(jObject.isNull(KEY_DOOR_DATE)){
                mDoorDate = 0;
            }else{
                mDoorDate = jObject.getLong(KEY_DOOR_DATE);
            }
            if(jObject.isNull(KEY_EVENT_CAPACITY)){
                eventCapacity = 0;
            }else{
                eventCapacity = jObject.getDouble(KEY_EVENT_CAPACITY);
            }
            if(jObject.isNull(KEY_TICKETS_AVAILABLE)){
                ticketsAvailable = 0;
            }else{
                // The value is read as an int and widened into the double field.
                ticketsAvailable = jObject.getInt(KEY_TICKETS_AVAILABLE);
            }
            // Venue fields, waitlisted and schedulingServiceEventId are never read here, so a
            // JSON-built event keeps null, false or 0 for them.
            registrationUrl = jObject.getString(KEY_REGISTRATION_URL);

        } catch (Exception e) {
            // Swallows the failure after printing it; the caller still gets an Event whose fields
            // up to the failing key are set and the rest are default.
            e.printStackTrace();
        }
    }


    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    /**
     * Puts every stored column into the caller's ContentValues and returns the same object.
     * Waitlisted, SchedulingServiceEventId and the AbsoluteStartTime and AbsoluteEndTime columns
     * get no value here.
     */
    @Override
    public ContentValues getContentValues(ContentValues values) {
        values.put(EventLoader.COLUMN_EVENTID,mId);
        values.put(EventLoader.COLUMN_EVENTTITLE, mTitle);
        values.put(EventLoader.COLUMN_EVENTTYPEID, mEventTypeId);
        values.put(EventLoader.COLUMN_STAGEID, mStageId);
        values.put(EventLoader.COLUMN_ARTISTID, mArtistId);
        values.put(EventLoader.COLUMN_STARTTIME, mStart);
        values.put(EventLoader.COLUMN_ENDTIME, mEnd);
        values.put(EventLoader.COLUMN_SCHEDULED, mScheduled);
        // Calls isScheduled(), which asks ScheduledEvent, so the stored flag reflects local
        // schedule state at the moment of saving, not a field of this object.
        values.put(EventLoader.COLUMN_ISSCHEDULED, isScheduled());
        values.put(EventLoader.COLUMN_SCHEDULED_TIME, scheduledTime);
        values.put(EventLoader.COLUMN_ISMULTIARTIST, multiArtist);
        values.put(EventLoader.COLUMN_TICKETINGURL, ticketingUrl);
        values.put(EventLoader.COLUMN_SHOWINFO, showInfo);
        values.put(EventLoader.COLUMN_ALERT_MESSAGE, alertMessage);
        values.put(EventLoader.COLUMN_IS_FEATURED, featured);
        values.put(EventLoader.COLUMN_TICKET_STATUS, ticketStatus);
        values.put(EventLoader.COLUMN_IS_PAID_EVENT, paidEvent);
        values.put(EventLoader.COLUMN_NUM_REVIEWS, reviewCount);
        values.put(EventLoader.COLUMN_AVG_RATING, avgRating);
        values.put(EventLoader.COLUMN_DOOR_DATE, mDoorDate);
        values.put(EventLoader.COLUMN_VENUE_NAME, venueName);
        values.put(EventLoader.COLUMN_VENUE_ADDR, venueAddress);
        values.put(EventLoader.COLUMN_VENUE_CITY, venueCity);
        values.put(EventLoader.COLUMN_VENUE_STATE, venueState);
        values.put(EventLoader.COLUMN_VENUE_ZIP, venueZip);
        values.put(EventLoader.COLUMN_EVENT_CAPACITY, eventCapacity);
        values.put(EventLoader.COLUMN_TICKETS_AVAILABLE, ticketsAvailable);
        values.put(EventLoader.COLUMN_REGISTRATION_URL, registrationUrl);
        return values;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT;
    }

    public long getEventTypeId() {
        return mEventTypeId;
    }

    public long getStageId() {
        return mStageId;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getShowInfo() {
        return showInfo;
    }

    public long getStart() {
        return mStart;
    }

    /**
     * Converts seconds to milliseconds, e.g. mStart 1,500,000,000 gives 1,500,000,000,000; 0 stays
     * 0.
     */
    public long getStartMillis() {
        return (mStart * 1000);
    }

    public long getEnd() {
        return mEnd;
    }

    public long getEndMillis() {
        return (mEnd * 1000);
    }

    /**
     * Returns mScheduled adjusted by unsynced local state for this event id: dirty and scheduled
     * adds 1, dirty and unscheduled subtracts 1, not dirty adds nothing.
     */
    public long scheduled(){
        ScheduledEvent scheduledEvent = new ScheduledEvent(mId);
        boolean dirty = scheduledEvent.isDirty();
        boolean isScheduled = scheduledEvent.isScheduled();
        long localScheduled = 0;

        // Example: mScheduled 41, the user has scheduled the event and the change is still dirty,
        // so 41 + 1 = 42; had they removed it instead, 41 - 1 = 40.
        if(dirty && isScheduled){
            localScheduled = 1;
        }
        else if(dirty && !isScheduled){
            localScheduled = -1;
        }
        else {
            localScheduled = 0;
        }
        return mScheduled + localScheduled;
    }

    /**
     * Builds a ScheduledEvent for mId on each call, so the answer always comes from that source
     * and never from a cached field.
     */
    public boolean isScheduled() {
        ScheduledEvent scheduledEvent = new ScheduledEvent(mId);
        return scheduledEvent.isScheduled();
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public boolean isMultiArtist() {
        return multiArtist;
    }

    public String getTicketingUrl() {
        return ticketingUrl;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public boolean isFeatured() {
        return featured;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public boolean isPaidEvent() {
        return paidEvent;
    }

    public long getDoorDate() {
        return mDoorDate;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getVenueAddress() {
        return venueAddress;
    }

    public String getVenueCity() {
        return venueCity;
    }

    public String getVenueState() {
        return venueState;
    }

    public String getVenueZip() {
        return venueZip;
    }

    public double getAvgRating() {
        return avgRating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public double getEventCapacity() {
        return eventCapacity;
    }

    public double getTicketsAvailable() {
        return ticketsAvailable;
    }

    /**
     * Runs a query on every call, through LOADER.isWaitlisted, rather than returning the
     * waitlisted field.
     */
    public boolean isWaitlisted() {
        return LOADER.isWaitlisted(mId);
    }

    public long getSchedulingServiceEventId() {
        return schedulingServiceEventId;
    }

    public String getArtistBigImageUrl() {
        return artistBigImageUrl;
    }

    public void setArtistBigImageUrl(String artistBigImageUrl) {
        this.artistBigImageUrl = artistBigImageUrl;
    }

    public int getFeaturedSortOrder() {
        return featuredSortOrder;
    }

    /**
     * Returns the converted start time, which is 0 for any event that did not come through
     * loadModel.
     */
    public long getUTCStart() {
        if (Long.valueOf(utcStart) == null) {
            return 0;
        } else if (this.utcStart == 0) {
            return 0;
        } else {
            return this.utcStart;
        }
    }

    /**
     * Same rule as getUTCStart, applied to the end time.
     */
    public long getUTCEnd() {
        if (Long.valueOf(this.utcEnd) == null) {
            return 0;
        } else if(this.utcEnd == 0) {
            return 0;
        } else {
           return this.utcEnd;
        }
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. featuredSortOrder, utcStart and
     * utcEnd are not written, so a copy rebuilt from a Parcel has 0 for them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeLong(mEventTypeId);
        parcel.writeLong(mStageId);
        parcel.writeLong(mArtistId);
        parcel.writeString(artistBigImageUrl);
        parcel.writeString(mTitle);
        parcel.writeString(showInfo);
        parcel.writeLong(mStart);
        parcel.writeLong(mEnd);
        parcel.writeLong(mScheduled);
        parcel.writeLong(scheduledTime);
        parcel.writeInt(multiArtist ? 1 : 0);
        parcel.writeString(ticketingUrl);
        parcel.writeString(alertMessage);
        parcel.writeInt(featured ? 1 : 0);
        parcel.writeString(ticketStatus);
        parcel.writeInt(paidEvent ? 1 : 0);
        parcel.writeInt(reviewCount);
        parcel.writeDouble(avgRating);
        parcel.writeLong(mDoorDate);
        parcel.writeString(venueName);
        parcel.writeString(venueAddress);
        parcel.writeString(venueCity);
        parcel.writeString(venueState);
        parcel.writeString(venueZip);
        parcel.writeDouble(eventCapacity);
        parcel.writeDouble(ticketsAvailable);
        parcel.writeInt(waitlisted ? 1 : 0);
        parcel.writeLong(schedulingServiceEventId);
        parcel.writeString(registrationUrl);
    }

    /**
     * The profile and discover views reuse the title as the name and the show info as the about
     * text.
     */
    @Override
    public String getName() {
        return getTitle();
    }

    /**
     * An event has no field for an address, website or social links, so this and the following
     * getters return null.
     */
    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getAbout() {
        return getShowInfo();
    }

    @Override
    public String getWebsite() {
        return null;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    /**
     * getModelName and getType both give the same fixed label.
     */
    @Override
    public String getModelName() {
        return "event";
    }

    @Override
    public String getDiscoverTitle() {
        return getTitle();
    }

    /**
     * artistBigImageUrl comes from the JSON BigImageUrl key or from the discover queries;
     * loadModel does not read it, so a plain database-loaded event returns null here.
     */
    @Override
    public String getDiscoverImageUrl() {
        return getArtistBigImageUrl();
    }

    @Override
    public String getType() {
        return "event";
    }


    /**
     * Knows the Events table: its schema, id column, row-to-object mapping and JSON parser map,
     * plus the waitlist and discover queries built on it.
     */
    public static class EventLoader extends ModelLoader{
        public static final String COLUMN_EVENTID = "EventId";
        public static final String COLUMN_EVENTTITLE = "EventTitle";
        public static final String COLUMN_EVENTTYPEID = "EventTypeId";
        public static final String COLUMN_STAGEID = "StageId";
        public static final String COLUMN_ARTISTID = "ArtistId";
        public static final String COLUMN_STARTTIME = "StartTime";
        public static final String COLUMN_ENDTIME = "EndTime";
        public static final String COLUMN_SCHEDULED = "Scheduled";
        public static final String COLUMN_ISSCHEDULED = "IsScheduled";
        public static final String COLUMN_SCHEDULED_TIME = "ScheduledTime";
        public static final String COLUMN_ISMULTIARTIST = "IsMultiArtist";
        public static final String COLUMN_TICKETINGURL = "TicketingUrl";
        public static final String COLUMN_SHOWINFO = "ShowInfo";
        public static final String COLUMN_ALERT_MESSAGE = "AlertMessage";
        public static final String COLUMN_IS_FEATURED = "IsFeatured";
        public static final String COLUMN_TICKET_STATUS = "TicketStatus";
        public static final String COLUMN_IS_PAID_EVENT = "IsPaidEvent";
        public static final String COLUMN_NUM_REVIEWS = "NumberOfReviews";
        public static final String COLUMN_AVG_RATING = "AverageRating";
        public static final String COLUMN_DOOR_DATE = "DoorDate";
        public static final String COLUMN_VENUE_NAME = "venueName";
        public static final String COLUMN_VENUE_ADDR = "venueAddress";
        public static final String COLUMN_VENUE_CITY = "venueCity";
        public static final String COLUMN_VENUE_STATE = "venueState";
        public static final String COLUMN_VENUE_ZIP = "venueZip";
        public static final String COLUMN_EVENT_CAPACITY = "EventCapacity";
        public static final String COLUMN_TICKETS_AVAILABLE = "TicketsAvailable";
        public static final String COLUMN_WAITLISTED = "Waitlisted";
        public static final String COLUMN_SCHEDULING_EVENT_ID = "SchedulingServiceEventId";
        public static final String COLUMN_REGISTRATION_URL = "RegistrationUrl";

        /**
         * Each entry maps a JSON key to a parser that writes into the named column; the key and
         * the column name match except for Title, which fills EventTitle.
         */
        private  EventLoader(){
            putParserHelper(COLUMN_EVENTID,new JsonLongParser(COLUMN_EVENTID));
            putParserHelper(COLUMN_EVENTTYPEID,new JsonLongParser(COLUMN_EVENTTYPEID));
            putParserHelper(COLUMN_STAGEID,new JsonLongParser(COLUMN_STAGEID));
            putParserHelper(COLUMN_ARTISTID,new JsonLongParser(COLUMN_ARTISTID));
            putParserHelper("Title",new JsonStringParser(COLUMN_EVENTTITLE));
            putParserHelper(COLUMN_STARTTIME,new JsonLongParser(COLUMN_STARTTIME));
            putParserHelper(COLUMN_ENDTIME,new JsonLongParser(COLUMN_ENDTIME));
            putParserHelper(COLUMN_SCHEDULED,new JsonLongParser(COLUMN_SCHEDULED));
            putParserHelper(COLUMN_ISMULTIARTIST, new JsonBooleanParser(COLUMN_ISMULTIARTIST));
            putParserHelper(COLUMN_TICKETINGURL, new JsonStringParser(COLUMN_TICKETINGURL));
            putParserHelper(KEY_SHOW_INFO, new JsonStringParser(COLUMN_SHOWINFO));
            putParserHelper(KEY_ALERT_MESSAGE, new JsonStringParser(COLUMN_ALERT_MESSAGE));
            putParserHelper(KEY_IS_FEATURED, new JsonBooleanParser(COLUMN_IS_FEATURED));
            putParserHelper(KEY_TICKET_STATUS, new JsonStringParser(COLUMN_TICKET_STATUS));
            putParserHelper(KEY_IS_PAID_EVENT, new JsonBooleanParser(COLUMN_IS_PAID_EVENT));
            putParserHelper(KEY_NUM_REVIEWS, new JsonLongParser(COLUMN_NUM_REVIEWS));
            putParserHelper(KEY_AVG_RATING, new JsonDoubleParser(COLUMN_AVG_RATING));
            putParserHelper(KEY_DOOR_DATE, new JsonStringParser(COLUMN_DOOR_DATE));
            putParserHelper(KEY_VENUE_NAME, new JsonStringParser(COLUMN_VENUE_NAME));
            putParserHelper(KEY_VENUE_ADDRESS, new JsonStringParser(COLUMN_VENUE_ADDR));
            putParserHelper(KEY_VENUE_CITY, new JsonStringParser(COLUMN_VENUE_CITY));
            putParserHelper(KEY_VENUE_STATE, new JsonStringParser(COLUMN_VENUE_STATE));
            putParserHelper(KEY_VENUE_ZIP, new JsonStringParser(COLUMN_VENUE_ZIP));
            putParserHelper(KEY_EVENT_CAPACITY, new JsonDoubleParser(COLUMN_EVENT_CAPACITY));
            putParserHelper(KEY_TICKETS_AVAILABLE, new JsonDoubleParser(COLUMN_TICKETS_AVAILABLE));
            putParserHelper(KEY_SCHEDULING_EVENT_ID, new JsonLongParser(COLUMN_SCHEDULING_EVENT_ID));
            putParserHelper(KEY_REGISTRATION_URL, new JsonStringParser(COLUMN_REGISTRATION_URL));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The server data sections this loader accepts.
            return Arrays.asList("Events");
        }

        @Override
        public String getSqlCreateString() {
            // Columns are created only when the table is missing, so adding a column here does not
            // change an existing table. IsDirty, Waitlisted, SchedulingServiceEventId and the two
            // UTC columns are defined here but not written by getContentValues.
            return "CREATE TABLE IF NOT EXISTS Events(" +
                    COLUMN_EVENTID + " INTEGER PRIMARY KEY," +
                    COLUMN_EVENTTYPEID + " \t\t\tINTEGER," +
                    COLUMN_STAGEID + " \t\t\t\tINTEGER," +
                    COLUMN_ARTISTID + " \t\t\tINTEGER," +
                    COLUMN_EVENTTITLE + " \t\t\tTEXT," +
                    COLUMN_STARTTIME + " \t\t\tINTEGER," +
                    COLUMN_ENDTIME + " \t\t\t\tINTEGER," +
                    COLUMN_SCHEDULED + " \t\t\tINTEGER," +
                    COLUMN_ISSCHEDULED + " \t\t\tINTEGER," +
                    "IsDirty \t\t\t\tINTEGER," +
                    COLUMN_SCHEDULED_TIME + " \t\tINTEGER," +
                    COLUMN_ISMULTIARTIST + " \t\tINTEGER," +
                    COLUMN_TICKETINGURL + "\t\t\tSTRING," +
                    COLUMN_SHOWINFO + " TEXT," +
                    COLUMN_ALERT_MESSAGE + " TEXT," +
                    COLUMN_IS_FEATURED + " INTEGER," +
                    COLUMN_TICKET_STATUS + " TEXT," +
                    COLUMN_IS_PAID_EVENT + " INTEGER," +
                    COLUMN_NUM_REVIEWS + " INTEGER," +
                    COLUMN_AVG_RATING + " DOUBLE," +
                    COLUMN_DOOR_DATE + " INTEGER," +
                    COLUMN_VENUE_NAME + " TEXT," +
                    COLUMN_VENUE_ADDR + " TEXT," +
                    COLUMN_VENUE_CITY + " TEXT," +
                    COLUMN_VENUE_STATE + " TEXT," +
                    COLUMN_VENUE_ZIP + " TEXT," +
                    COLUMN_EVENT_CAPACITY + " DOUBLE," +
                    COLUMN_TICKETS_AVAILABLE + " DOUBLE,"+
                    COLUMN_WAITLISTED + " INTEGER,"+
                    COLUMN_SCHEDULING_EVENT_ID + " INTEGER,"+
                    KEY_UTC_START + " INTEGER,"+
                    KEY_UTC_END + " INTEGER,"+
                    COLUMN_REGISTRATION_URL+
                    ")";
        }

        @Override
        public String getIdColumnName() {
            return COLUMN_EVENTID;
        }

        @Override
        public String getTableName() {
            return "Events";
        }

        /**
         * Builds an Event from the current cursor row, then derives the UTC times from the loaded
         * start and end.
         */
        @Override
        public Model loadModel(Cursor c) {
            Event event = new Event();
            event.mId = readLong(c,COLUMN_EVENTID);
            event.mEventTypeId = readLong(c,COLUMN_EVENTTYPEID);
            event.mStageId = readLong(c,COLUMN_STAGEID);
            event.mArtistId = readLong(c,COLUMN_ARTISTID);
            event.mTitle = readString(c,COLUMN_EVENTTITLE);
            event.mStart = readLong(c,COLUMN_STARTTIME);
            event.mEnd = readLong(c,COLUMN_ENDTIME);
            event.mScheduled = readLong(c,COLUMN_SCHEDULED);
            event.scheduledTime = readLong(c,"ScheduledTime");
            event.multiArtist = readBoolean(c,COLUMN_ISMULTIARTIST);
            event.ticketingUrl = readString(c,COLUMN_TICKETINGURL);
            // Reads the remaining columns in one block; a RuntimeException on any read stops the
            // block, so that column and every later one in it keep their default values.
            try {
                event.alertMessage = readString(c, KEY_ALERT_MESSAGE);
                event.featured = Boolean.valueOf(readBoolean(c, KEY_IS_FEATURED));
                event.ticketStatus = readString(c, KEY_TICKET_STATUS);
                event.paidEvent = Boolean.valueOf(readBoolean(c, KEY_IS_PAID_EVENT));
                event.showInfo = readString(c, KEY_SHOW_INFO);
                event.reviewCount = readInt(c, KEY_NUM_REVIEWS);
                event.avgRating = readDouble(c, KEY_AVG_RATING);
                event.mDoorDate = readLong(c, KEY_DOOR_DATE);
                event.venueName = readString(c, KEY_VENUE_NAME);
                event.venueAddress = readString(c, KEY_VENUE_ADDRESS);
                event.venueCity = readString(c, KEY_VENUE_CITY);
                event.venueState = readString(c, KEY_VENUE_STATE);
                event.venueZip = readString(c, KEY_VENUE_ZIP);
                event.eventCapacity = readDouble(c, KEY_EVENT_CAPACITY);
                event.ticketsAvailable = readDouble(c, KEY_TICKETS_AVAILABLE);
                event.schedulingServiceEventId = readLong(c, KEY_SCHEDULING_EVENT_ID);
                event.registrationUrl = readString(c, KEY_REGISTRATION_URL);
            } catch (RuntimeException e) {
                // Columns that cannot be read keep their default values.
            }
            // Read outside the try, so a failure on this column is not caught here and reaches the
            // caller.
            event.waitlisted = readBoolean(c, COLUMN_WAITLISTED);

            // Must follow the mStart and mEnd reads above, since the conversion uses those values.
            event.utcStart = TimeUtils.getUTCFestivalTimeFromServerTime(event.mStart);
            event.utcEnd = TimeUtils.getUTCFestivalTimeFromServerTime(event.mEnd);

            return event;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Returns null.
            return null;
        }



        /**
         * Writes 1 or 0 into the Waitlisted column of the row whose id matches, returning the
         * result of the database update call.
         */
        public int setWaitlisted(boolean isWaitlisted, long eventId){
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_WAITLISTED, isWaitlisted ? 1 : 0);
            return DatabaseFactory.getAppDatabase().update(getTableName(),contentValues,getIdColumnName() + "= ?", new String[]{String.valueOf(eventId)});
        }

        /**
         * Returns true only when a row exists for the id and its Waitlisted value is non-zero; no
         * row or a NULL value gives false.
         */
        public boolean isWaitlisted(long eventId){
            Database db = DatabaseFactory.getAppDatabase();
            String query = "Select " + COLUMN_WAITLISTED + " FROM " + getTableName() + " WHERE " + getIdColumnName() + "=?";
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(eventId)});
            try {
                if(c.moveToFirst()){
                    // Reads the value as a string so NULL can be told apart from 0, then parses
                    // it, e.g. "1" gives 1 and true, "0" gives false.
                    String nullCheck = c.getString(0);
                    if(nullCheck == null){
                        return false;
                    }else{
                        int isWaitlisted = Integer.valueOf(nullCheck);
                        if(isWaitlisted != 0){
                            return true;
                        }else{
                            return false;
                        }
                    }
                }else{
                    return false;
                }
            } finally {
                // The finally block closes the cursor on every return path, including the early
                // returns above.
                c.close();
            }
        }

        /**
         * Lists events ordered by Scheduled, highest first, with ties ordered by title A to Z.
         * limit is passed as the SQL LIMIT text and null applies no limit. Each id is resolved
         * through ModelCore and kept only if a matching Artists row is found.
         */
        public List<Event> loadDiscoverMostScheduled(String limit, boolean requireBigImage) {
            List<Event> allEvents = new ArrayList<>();
            final Database db = DatabaseFactory.getAppDatabase();
            final Cursor eventcursor = db.query(getTableName(),
                    new String[]{COLUMN_EVENTID},
                    null,
                    null,
                    null,
                    null,
                    COLUMN_SCHEDULED + " DESC, " + COLUMN_EVENTTITLE + " ASC",
                    limit);
            if (eventcursor != null){
                try {
                    int columnIndex = eventcursor.getColumnIndex(COLUMN_EVENTID);
                    while (eventcursor.moveToNext()) {
                        Event event;
                        try {
                            // Ids that ModelCore cannot resolve, or that are not Events and fail
                            // the cast, are skipped and the loop moves on.
                            event = (Event) ModelCore.getCore().requestModel(getModelType(),
                                    eventcursor.getLong(columnIndex));
                        } catch (Exception e) {
                            // Skip ids that do not resolve to an event.
                            continue;
                        }
                        //Populate artists images
                        String whereClause = "ArtistId = ?";

                        // With requireBigImage, an event whose artist has a NULL BigImage finds no
                        // row and is left out; without it the event is kept even with a null
                        // image.
                        if (requireBigImage) {
                            whereClause += " AND BigImage NOT NULL";
                        }

                        final Cursor c = db.query("Artists",
                                new String[]{"BigImage"},
                                whereClause,
                                new String[]{event.mArtistId + ""},
                                null, null, null);
                        try {
                            // Only the first matching Artists row is used. The image is set on the
                            // object ModelCore returned, so other holders of that object see it
                            // too.
                            if (c.moveToFirst()) {
                                event.artistBigImageUrl = c.getString(c.getColumnIndex("BigImage"));

                                allEvents.add(event);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The artist cursor is closed for every event, and the outer finally
                            // closes the event cursor even when the loop stops early.
                            c.close();
                        }
                    }
                }finally {
                    eventcursor.close();
                }
            }

            return allEvents;
        }

        /**
         * Restricts the featured list to one event type; IsFeatured is compared with "1", the
         * stored form of true.
         */
        public List<Event> loadDiscoverFeaturedEventsByEventType(long eventTypeId, String limit){
            final String SELECTION = KEY_IS_FEATURED + " = ? AND " + COLUMN_EVENTTYPEID + " = ?";

            return loadDiscoverFeaturedEvents(SELECTION, new String[] {"1", String.valueOf(eventTypeId)}, limit);
        }

        /**
         * Featured events of every type.
         */
        public List<Event> loadDiscoverFeaturedEvents(String limit){
            final String SELECTION = KEY_IS_FEATURED + " = ?";

            return loadDiscoverFeaturedEvents(SELECTION, new String[] {"1"}, limit);
        }

        /**
         * Runs the given selection on Events, resolves each id through ModelCore, then attaches a
         * sort order from FeaturedEvents and an image from Artists. An event is kept only when
         * both rows exist and the image is not null. The result is sorted by sort order.
         */
        public List<Event> loadDiscoverFeaturedEvents(String selection, String[] selectionArgs, String limit) {
            List<Event> allEvents = new ArrayList<>();
            final Database db = DatabaseFactory.getAppDatabase();
            final Cursor eventcursor = db.query(getTableName(),
                    new String[]{COLUMN_EVENTID, COLUMN_EVENTTITLE, COLUMN_ARTISTID},
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null,
                    limit);
            if (eventcursor != null){
                try {
                    int columnIndex = eventcursor.getColumnIndex(COLUMN_EVENTID);
                    while (eventcursor.moveToNext()) {
                        Event event;
                        try {
                            event = (Event) ModelCore.getCore().requestModel(getModelType(),
                                    eventcursor.getLong(columnIndex));
                        } catch (Exception e) {
                            // Skip ids that do not resolve to an event.
                            continue;
                        }
                        //Populate featured sort order and artists images

                        final Cursor featuredCursor = db.query("FeaturedEvents",
                                new String[]{"SortOrder"},
                                "EventId = ?",
                                new String[]{eventcursor.getLong(columnIndex) + ""},
                                null, null, null);

                        final Cursor artistCursor = db.query("Artists",
                                new String[]{"BigImage"},
                                "ArtistId = ?",
                                new String[]{event.mArtistId + ""},
                                null, null, null);

                        try {
                            // Both cursors must have a first row; an event missing from
                            // FeaturedEvents or whose artist has no Artists row is dropped.
                            if (featuredCursor.moveToFirst() && artistCursor.moveToFirst()){
                                event.featuredSortOrder = featuredCursor.getInt(featuredCursor.getColumnIndex("SortOrder"));
                                event.artistBigImageUrl = artistCursor.getString(artistCursor.getColumnIndex("BigImage"));

                                if(event.artistBigImageUrl != null){
                                    allEvents.add(event);
                                }
                            }
                        } finally {
                            // Both per-event cursors are closed whether or not the event was
                            // added.
                            artistCursor.close();
                            featuredCursor.close();
                        }
                    }
                }finally {
                    eventcursor.close();
                }
            }

            // Sorts ascending by sort order, e.g. orders 3, 1, 2 become 1, 2, 3; Collections.sort
            // is stable, so equal orders keep the query order.
            Collections.sort(allEvents, new Comparator<Event>() {
                @Override
                public int compare(Event event1, Event event2) {
                    return event1.getFeaturedSortOrder() - event2.getFeaturedSortOrder();
                }
            });

            return allEvents;
        }

        /**
         * Lists the artists linked to the event through EventArtists, each resolved through
         * ModelCore. Any exception ends the loop, and the artists found up to that point are
         * returned.
         */
        public List<Artist> getParticipants(Database db, Event event){
            List<Artist> artistList = new ArrayList<Artist>();
            final String select = "SELECT * FROM Artists, EventArtists WHERE (Artists.ArtistId = EventArtists.ArtistId AND EventArtists.EventId=?)";
            final Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(event.getId())});
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 of the joined row, the first Artists column, is passed to
                        // ModelCore as the artist id.
                        artistList.add((Artist) ModelCore.getCore().requestModel(ModelType.ARTIST, cursor.getLong(0)));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }

            return artistList;
        }
    }
}
