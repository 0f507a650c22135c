/*
 * Publishes the signed-in Facebook user's scheduled event ids to the Parse "Schedule" class and
 * reads friends' schedules back, matching rows by facebook_id. triggerSchedulePush delays each
 * push by 10 seconds on a shared static Timer, which cancelSchedulePush clears. When the timer
 * fires, the task reads the event ids from the user database and passes them to
 * createOrUpdateSchedule, which looks up the user's row and either updates it or creates a new one
 * in the background. Friend lookups run either as blocking find() calls that return null on a
 * ParseException, or in the background through callbacks. getSchedulesWithMatchingEventId then
 * narrows any result to the schedules that contain one event.
 */
package com.bridania.master.sharing;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.facebook.Profile;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleShareManager {

    static final String TAG = "ScheduleShareManager";

    /**
     * getInstance creates an instance on first use; setInstance can install another one, and
     * setting null makes the next getInstance build a fresh one.
     */
    protected static ScheduleShareManager sIntance;

    private ScheduleShareManager() {

    }

    public static ScheduleShareManager getInstance() {
        if (sIntance == null){
            setInstance(new ScheduleShareManager());
        }
        return sIntance;
    }

    public static void setInstance(ScheduleShareManager inst) {
        ScheduleShareManager.sIntance = inst;
    }

    /**
     * Holds the one pending push, or null when nothing is pending; triggerSchedulePush and
     * cancelSchedulePush both replace or clear it.
     */
    private static Timer pushTimer;

    /**
     * Each call cancels any pending task before scheduling a new one, so a burst of calls yields a
     * single push. For example, with calls at 0 s and 3 s the first timer is dropped and the push
     * runs at 13 s. The NOVA branch schedules a task that does nothing, which still clears any
     * pending Facebook push.
     */
    public static void triggerSchedulePush() {
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() && isSharingSchedule()) {
            cancelSchedulePush(); //cancel previous tasks, reset timer
            pushTimer = new Timer();
            pushTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Without a current Facebook profile there is no id to key the row, so the
                    // task ends without pushing.
                    Profile profile = Profile.getCurrentProfile();
                    if (profile != null) {
                        Schedule sched = new Schedule();
                        List<Long> currentEvents = ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase());
                        // Builds a new list from the database result, so the Schedule holds its
                        // own list of ids.
                        sched.event_ids = new ArrayList<>();

                        for (Long l : currentEvents) {
                            sched.event_ids.add(l);
                        }
                        sched.facebook_id = profile.getId();
                        createOrUpdateSchedule(sched);
                    }
                }
            }, 10 * 1000);
        } else if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA
                && PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            cancelSchedulePush(); //cancel previous tasks, reset timer

            pushTimer = new Timer();
            pushTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Intentionally does nothing.
                }
            }, 10 * 1000);
        } else {
            cancelSchedulePush();
        }
    }

    /**
     * Timer.cancel drops tasks that have not run yet but does not stop one that is already
     * running; setting the field to null marks that nothing is pending.
     */
    public static void cancelSchedulePush() {
        if (pushTimer != null) {
            pushTimer.cancel();
            pushTimer = null;
        }
    }

    public static boolean isSharingScheduleAvailable(){
        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        return prefs.isSharingScheduleEnabled();
    }

    public static boolean isSharingSchedule(){
        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        return prefs.isSharingSchedule();
    }

    /**
     * Only stores the preference and returns the result from GlobalPreferences; this call does not
     * start or cancel a push.
     */
    public static boolean setSharingSchedule(boolean isSharingSchedule){
        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        return prefs.setSharingSchedule(isSharingSchedule);
    }

    /**
     * Blocks on find(). It returns a schedule only when exactly one row matches, so zero or two
     * matches give null, as does a ParseException. createOrUpdateSchedule, by contrast, takes the
     * first of several matches.
     */
    public static Schedule retrieveSchedule(String fbId){
        ParseQuery<ParseObject> q = buildScheduleQuery(fbId);
        Schedule score = null;

        try {
            List<ParseObject> list = q.find();

            if ((list != null) && (list.size() == 1)) {
                ParseObject po = list.get(0);
                score = Schedule.toSchedule(po);
            }
        }
        catch (ParseException e) {

        }

        return score;
    }

    private static ParseQuery<ParseObject> buildScheduleQuery(String fbId){
        ParseQuery<ParseObject> q = ParseQuery.getQuery("Schedule");
        q.whereEqualTo("facebook_id", fbId);
        return q;
    }

    public interface RetrieveScheduleCallback{
        void onSuccess(Schedule score);
        void onFailure();
    }

    public interface RetrieveFriendsSchedulesCallback {
        void onSuccess(List<Schedule> scores);
        void onFailure();
    }

    /**
     * Runs in the background. Any ParseException goes to onFailure; otherwise the rows are
     * converted and passed to onSuccess.
     */
    public static void retrieveFriendsSchedules(List<String> fbIds, final RetrieveFriendsSchedulesCallback callback) {
        ParseQuery<ParseObject> query = buildFriendsQuery(fbIds);

        query.findInBackground(new FindCallback<ParseObject>() {

            public void done(List<ParseObject> scores, ParseException e) {
                if (e == null) {
                    // The query was successful.
                    callback.onSuccess(Schedule.toFriendSchedules(scores));
                } else {
                    // Something went wrong.
                    callback.onFailure();
                }
            }
        });
    }

    public static List<Schedule> retrieveAllFriendsSchedules() {
        return retrieveFriendsSchedulesByFriends(FacebookShareUtil.retrieveFacebookFriends());
    }

    //this uses a synchronous query
    public static List<Schedule> retrieveFriendsSchedulesByFriends(List<FacebookFriend> friends) {
        // A null or empty friend list returns this empty list without running a query. Otherwise
        // the result comes from retrieveFriendsSchedulesByIds, which can be null after a query
        // error.
        List<Schedule> scores = new ArrayList<>();

        if ((friends != null) && (friends.size() > 0)) {
            List<String> friendIds = getFriendIds(friends);
            scores = retrieveFriendsSchedulesByIds(friendIds);
        }

        return scores;
    }

    /**
     * Blocking; returns null when the query throws a ParseException.
     */
    public static List<Schedule> retrieveFriendsSchedulesByIds(List<String> friendIds) {
        ParseQuery<ParseObject> q = buildFriendsQuery(friendIds);

        List<Schedule> scores = null;
        try {
            List<ParseObject> list = q.find();
            scores = Schedule.toFriendSchedules(list);
        } catch (ParseException e) {

        }

        return scores;
    }

    private static List<String> getFriendIds(List<FacebookFriend> friends) {
        List<String> friendIds = new ArrayList<>(friends.size());

        for (FacebookFriend friend : friends) {
            friendIds.add(friend.id);
        }

        return friendIds;
    }

    private static ParseQuery<ParseObject> buildFriendsQuery(List<String> fbIds) {
        ParseQuery<ParseObject> q = ParseQuery.getQuery("Schedule");
        // Matches every row whose facebook_id equals any id in the list.
        q.whereContainedIn("facebook_id", fbIds);
        return q;
    }

    /**
     * A read followed by a write, both in the background. When a row is found, only event_ids is
     * replaced on the fetched schedule and its other fields are saved as they were read; when no
     * row is found, newSchedule is saved as given.
     */
    public static void createOrUpdateSchedule(final Schedule newSchedule) {
        String fbId = newSchedule.facebook_id;

        final RetrieveScheduleCallback callback = new RetrieveScheduleCallback() {
            @Override
            public void onSuccess(Schedule score) {
                score.event_ids = newSchedule.event_ids;
                ParseObject po = Schedule.toParseObject(score);
                po.saveInBackground();
            }

            @Override
            public void onFailure() {
                // Reached only when no schedule exists yet, so a new schedule object is saved.
                ParseObject po = Schedule.toParseObject(newSchedule);
                po.saveInBackground();
            }
        };

        ParseQuery<ParseObject> q = buildScheduleQuery(fbId);
        q.findInBackground(new FindCallback<ParseObject>() {

            public void done(List<ParseObject> schedules, ParseException e) {
                // On a query error nothing is saved; any match counts as an existing schedule and
                // the first one is updated; no match falls through to creating a new one.
                if (e != null) {
                    return;
                }
                if (schedules != null && !schedules.isEmpty()) {
                    // The query was successful.
                    callback.onSuccess(Schedule.toSchedule(schedules.get(0)));
                } else {
                    // No schedule exists yet.
                    callback.onFailure();
                }
            }
        });

    }

    /**
     * Loads the Facebook friend list, fetches those friends' schedules with a blocking query, then
     * keeps the ones that list the event.
     */
    public static List<Schedule> retrieveAllSchedulesWithMatchingEventId(long eventId) {
        return retrieveSchedulesFromFriendsWithMatchingEventId(eventId, FacebookShareUtil.retrieveFacebookFriends());
    }

    //this uses a synchronous query
    public static List<Schedule> retrieveSchedulesFromFriendsWithMatchingEventId(long eventId, List<FacebookFriend> friends) {
        List<Schedule> friendSchedules = retrieveFriendsSchedulesByFriends(friends);

        return getSchedulesWithMatchingEventId(eventId, friendSchedules);
    }

    public static List<Schedule> getSchedulesWithMatchingEventId(long eventId, List<Schedule> scores) {
        // A null list, such as the result of a failed query, is passed on as null instead of an
        // empty list.
        if (scores == null) { return null; }

        List<Schedule> scoresWithMatchingEvent = new ArrayList<>();

        for (Schedule score : scores) {
            List<Long> eventIds = score.event_ids;

            // eventId is boxed to a Long, and contains compares values with equals. For example,
            // 42 matches a schedule whose ids are [7, 42], but not one with [7].
            if (eventIds.contains(eventId)) {
                scoresWithMatchingEvent.add(score);
            }
        }

        return scoresWithMatchingEvent;
    }

}
