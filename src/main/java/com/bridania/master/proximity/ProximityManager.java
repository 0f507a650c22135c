/*
 * Turns beacon and geofence rule hits into on-site messages, and keeps the proximity rules
 * registered with the beacon and geofence managers. triggerRule applies a rule's mode and interval
 * checks and advances the progress of each group the rule belongs to. When a group completes,
 * triggerGroupReactions filters its reactions through intervals, time windows and reaction-group
 * caps before storing a News item and showing a notification. The results are then posted as a log
 * along with the last known location. refreshData fetches and parses rules on background tasks and
 * then has RuleRefreshTask clear and re-add them in both managers. The static methods work only
 * after init has created the single instance, and they share the static context and
 * GoogleApiClient with it.
 */
package com.bridania.master.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.TimeWindow;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Acts as the ProximityCallback for the beacon manager, which receives this instance at
 * construction and calls triggerRule on it.
 */
public class ProximityManager implements ProximityCallback {
    static final String TAG = ProximityManager.class.getSimpleName();

    /**
     * Assigned only by init, so getInstance returns null until init has run.
     */
    private static ProximityManager instance;
    private boolean enabled = false;
    private FestBeaconManager beaconManager;
    private GeofenceManager geofenceManager;
    /**
     * Replaced by a new list at the start of each triggerRule, filled by triggerGroupReactions,
     * then sent to the server as the fired reactions.
     */
    private ArrayList<Reaction> firedReactions;
    /**
     * Starts at zero and is read and written only by the pause check in triggerGroupReactions.
     */
    private long lastThrottleTime;
    /**
     * Static and overwritten by each constructor call, so the static showNotification and location
     * code use the context of the most recent instance.
     */
    private static Context context;
    private static GoogleApiClient googleApiClient;

    /**
     * Location is connected here only when the permission is already granted; otherwise
     * triggerRule tries connectLocationClient later, when it finds no client.
     */
    public ProximityManager(Context c) {
        context = c;
        beaconManager = new FestBeaconManager(context, this);
        geofenceManager = new GeofenceManager(context);
        if (PermissionsManager.isLocationPermissionGranted(c)) {
            connectLocationClient(c);
        }
    }

    /**
     * Returns null before init, and the static helpers below check for this or depend on it.
     */
    public static ProximityManager getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    private String getString(int resId) {
        return getApplicationContext().getResources().getString(resId);
    }

    /**
     * Entry point for a beacon or geofence hit. The id string is parsed with Long.valueOf, which
     * throws NumberFormatException for non-numeric input. An unknown id returns without doing
     * anything. The rule passes the mode and interval gates, then updates each group it belongs
     * to. The location is read, and one log holding the rule, the fired reactions and the finished
     * groups is posted.
     */
    @Override
    public void triggerRule(String ruleId, boolean entry, int rssi) {
        new StringBuilder("Rule Triggered:").append(ruleId).append(" Entry:").append(String.valueOf(entry));

        ArrayList<Rule> firedRules = new ArrayList<Rule>();
        ArrayList<Group> finishedGroups = new ArrayList<Group>();
        ArrayList<Group> triggeredGroups = new ArrayList<Group>();
        firedReactions = new ArrayList<Reaction>();
        Rule rule;

        rule = Rule.getRuleForId(Long.valueOf(ruleId));

        if (rule != null) {
            String ruleType = rule.type.toString();

            // The rssi is kept on the in-memory rule and reaches storage only if createOrUpdate
            // runs below.
            rule.rssi = rssi;

            // The entry/exit mode is checked only for geo rules, so beacon rules go on to the
            // interval check on both entry and exit. Example: a geo rule with mode entry gets
            // entry=false on exit and returns here.
            if (rule.type == Rule.Type.geo) {
                // check to make sure we should even process this, based on Mode
                if ((rule.mode == Rule.Mode.entry && !entry) || (rule.mode == Rule.Mode.exit && entry)) {
                    String.format("Rule Mode(%s) does not match entry(%s)", rule.mode.name(), String.valueOf(entry));
                    return;
                }

            }
            // first check that we should still process this rule based on the interval
            long currTime = System.currentTimeMillis();
            // Both sides are milliseconds, so rule.interval is in milliseconds. Example: interval
            // 60000 and a last fire 30000 ms ago gives 30000 < 60000, so the hit is ignored and
            // the timestamp is not moved.
            if (currTime - rule.timestamp < rule.interval) {
                String.format("Rule(%s) interval has not passed since last fire so we will NOT trigger/report the rule", rule.name);
                return;

            } else {
                rule.timestamp = currTime;
            }

            // The new timestamp and rssi are saved only when on-site notifications are on for
            // beacon or geo types; otherwise the interval works only on the in-memory rule.
            if (PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()
                    && (ruleType.contains("beacon") || ruleType.contains("geo"))) {
                ProximityBaseModel.createOrUpdate(rule);
            }

            // add this rule to the fired rules list
            firedRules.add(rule);

            // One analytics event is sent per rule that passed both gates, labelled with the rule
            // name.
            AnalyticsManagerVersion4.trackEvent(this.getApplicationContext(), this.getString(R.string.analytics_category_proximity), this.getString(R.string.analytics_action_proximity_rule), String.valueOf(rule.name));

            // find any groups to which this rule belongs
            List<Group> groups = Group.getGroupsWithRuleId(rule.id);
            // A rule in no group is still logged below, but it fires no reactions.
            if (groups != null) {
                for (Group group : groups) {
                    // In or-mode, any member rule completes the group at once, so start, finish
                    // and last reaction time get the same moment and the reactions fire right
                    // away.
                    if (group.mode == Group.Mode.or) {
                        // simple mode, just fire reactions, no need to check/compare times
                        group.lastReactionTime = System.currentTimeMillis();
                        group.startTime = System.currentTimeMillis();
                        group.finishTime = System.currentTimeMillis();
                        triggeredGroups.add(group);
                        finishedGroups.add(group);

                        // Adds any reactions that pass its filters to firedReactions, which is
                        // read after this loop.
                        triggerGroupReactions(group.id, ruleType);

                    } else if (group.mode == Group.Mode.and) {
                        //check time of last reaction to see if we have exceeded the interval
                        if (currTime - group.lastReactionTime >= group.interval && group.lastReactionTime != 0) {
                            //reset group timestamp and firedJsonRuleIds
                            group.lastReactionTime = System.currentTimeMillis();
                            // Reached when an earlier collection has gone stale. When
                            // lastReactionTime is set and group.interval milliseconds have passed
                            // since it, earlier progress is dropped and this rule starts a new
                            // collection. In this branch the group is not added to triggeredGroups
                            // and startTime is not reset. Example: interval 120000 and a last hit
                            // 200000 ms ago leaves only this rule's id.
                            group.firedRuleIds.clear();
                            group.firedRuleIds.add(rule.id);
                        } else {
                            // Process ID's, add new, or check if we have all ID's
                            if (group.firedRuleIds.size() == 0) {
                                // empty firedJsonRuleIds so just add this rule Id
                                group.firedRuleIds.add(rule.id);
                                // The first rule of a new collection stamps the start time, and
                                // the group is queued so that its location is stored.
                                group.lastReactionTime = System.currentTimeMillis();
                                group.startTime = System.currentTimeMillis();
                                triggeredGroups.add(group);

                            } else if (group.firedRuleIds.contains(rule.id) || group.firedRuleIds.contains(rule.id)) {
                                //ignore this rule. we already have it
                            } else {
                                // A new member rule is recorded. Until the count of fired ids
                                // equals the count of the group's rule ids, only lastReactionTime
                                // moves, which extends the window. Example: rules {1,2,3} with {1}
                                // fired: rule 2 gives {1,2} (2 of 3), then rule 3 gives 3 of 3,
                                // which clears the ids, stamps finishTime and fires the reactions.
                                group.firedRuleIds.add(rule.id);
                                if (group.firedRuleIds.size() != group.ruleIds.size()) {
                                    group.lastReactionTime = System.currentTimeMillis();
                                } else {
                                    //we found all rules
                                    group.firedRuleIds.clear();
                                    group.lastReactionTime = System.currentTimeMillis();
                                    group.finishTime = System.currentTimeMillis();
                                    // Finished groups are sent in the log along with the reactions
                                    // they fired.
                                    finishedGroups.add(group);

                                    triggerGroupReactions(group.id, ruleType);
                                }
                            }
                        }

                        // The rule is saved again for each and-group, under the same preference
                        // and type condition as above.
                        if (PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()
                                && (ruleType.contains("beacon") || ruleType.contains("geo"))) {
                            ProximityBaseModel.createOrUpdate(rule);
                        }

                    } else if (group.mode == Group.Mode.sequence) {
                        //check time of last reaction to see if we have exceeded the interval
                        if (currTime - group.lastReactionTime >= group.interval && group.lastReactionTime != 0) {
                            //reset group timestamp and firedJsonRuleIds
                            group.lastReactionTime = System.currentTimeMillis();
                            group.firedRuleIds.clear();
                            // Same stale-window reset as in and-mode: the progress restarts with
                            // this rule, and the group is not queued for a location update.
                            group.firedRuleIds.add(rule.id);
                        } else {
                            // Process ID's, add new, or check if we have all ID's
                            if (group.firedRuleIds.size() == 0) {
                                // empty firedJsonRuleIds so just add this rule Id
                                group.firedRuleIds.add(rule.id);
                                // Whichever rule arrives first is accepted without the
                                // ruleIsNextRule check and starts the sequence.
                                group.lastReactionTime = System.currentTimeMillis();
                                group.startTime = System.currentTimeMillis();
                                triggeredGroups.add(group);

                            } else if (group.firedRuleIds.contains(rule.id) || group.firedRuleIds.contains(rule.id)) {
                                // we already have this rule in our firedJsonRuleIds list
                            } else if (group.ruleIsNextRule(rule.id)) {
                                // A later rule counts only when ruleIsNextRule accepts it.
                                // Otherwise the progress is left as it is, without a reset.
                                // Completion again compares the count of fired ids with the count
                                // of the group's rule ids.
                                group.firedRuleIds.add(rule.id);
                                if (group.firedRuleIds.size() != group.ruleIds.size()) {
                                    group.lastReactionTime = System.currentTimeMillis();
                                } else {
                                    //we found all rules
                                    group.firedRuleIds.clear();
                                    group.lastReactionTime = System.currentTimeMillis();
                                    group.finishTime = System.currentTimeMillis();
                                    finishedGroups.add(group);

                                    triggerGroupReactions(group.id, ruleType);
                                }
                            }
                        }

                        // Sequence groups save the rule under the same condition as the other
                        // modes.
                        if (PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()
                                && (ruleType.contains("beacon") || ruleType.contains("geo"))) {
                            ProximityBaseModel.createOrUpdate(rule);
                        }
                    }
                }
            }


            // The same list that triggerGroupReactions filled during this call, including msglive
            // reactions whose live text is still being fetched.
            ArrayList<Reaction> reactions = firedReactions;

            // get last location
            Location location = null;
            // Only a connected client yields a location, and it is also stored as the last
            // latitude and longitude. If the client exists but is not connected, connect() is only
            // started, so this hit is logged with a null location. With no client,
            // connectLocationClient creates one, again leaving the location null for now.
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    if (location != null){
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        PreferencesFactory.getGlobalPreferences().setLatitude(latitude);
                        PreferencesFactory.getGlobalPreferences().setLongitude(longitude);
                    }
                } else {
                    googleApiClient.connect();
                }
            } else {
                connectLocationClient(this.getApplicationContext());
            }

            // store the location on the triggered groups
            if (triggeredGroups.size() > 0) {
                // Each group that started a collection in this call gets the location, which may
                // be null, and is saved.
                updateGroupLocations(triggeredGroups, location);
            }

            // firedRules holds the current rule at this point, so the log is posted for every rule
            // that got this far, and get(0) is that rule. Its type and name head the request.
            if (firedRules.size() > 0 || reactions.size() > 0 || finishedGroups.size() > 0) {
                String responseText = firedRules.get(0).name;
                ProximityClient.postLogs(firedRules.get(0).type.toString(), responseText, firedRules, reactions, finishedGroups, location, new ProximityClient.ProximityResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage, JSONObject response) {
                        new StringBuilder("Error response JSON: ").append(response.toString());
                    }
                });
            }
        } else {
            return;
        }
    }

    /**
     * Fires the reactions of a completed group. For beacon and geo rule types this runs only while
     * on-site notifications are enabled. Each reaction must pass four checks in order: a valid
     * type and text, its own interval, an open time window, and its reaction group cap. A reaction
     * that passes is stamped and saved, and then either shown as a stored message or fetched live.
     * Every reaction that passes is added to firedReactions.
     */
    private void triggerGroupReactions(long groupId, String ruleType) {
        // find all reactions for this group
        if (!(ruleType.contains("beacon") || ruleType.contains("geo")) || PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()) {
            for (Reaction reaction : Reaction.getReactionsWithGroupId(groupId)) {
                if (!(ruleType.contains("beacon") || ruleType.contains("geo")) || PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()) {
                    // Sleeps 500 ms on the calling thread when the last recorded pause was under
                    // 500 ms ago, and records the new pause time.
                    if (System.currentTimeMillis() - lastThrottleTime < 500) {
                        lastThrottleTime = System.currentTimeMillis();
                        try {
                            Thread.sleep(500);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    //before we fire the reaction, we must check:
                    // does the reaction have valid data
                    if (reaction.type == Reaction.Type.message && reaction.plainMessage.equals("null")) {
                        String.format("Reaction(%s) has a null message", reaction.name);
                        continue;
                    } else if (reaction.type != Reaction.Type.message && reaction.type != Reaction.Type.msglive) {
                        String.format("We have an invalid reaction type(%s) this reaction: %s", reaction.type.name(), reaction.name);
                        continue;
                    }

                    // has the reaction been fired based on reaction interval?
                    long currTime = System.currentTimeMillis();
                    // reaction.interval is compared with a millisecond difference. A reaction
                    // fired within its interval is skipped without touching any counters.
                    if (currTime - reaction.timestamp < reaction.interval) {
                        String.format("Reaction(%s) interval has not passed since last fire so we will NOT trigger/report the reaction", reaction.name);
                        continue;
                    }

                    // has the triggers been exceeded based on TimeWindow interval?
                    boolean reactionPassed = false;
                    // Every returned window that still has room is incremented and saved, not just
                    // the first. Example: windows at 2/5 and 5/5 leave the first at 3/5, and the
                    // reaction passes. When no window is returned, the reaction is skipped. Counts
                    // are used up here even if the reaction group check below then blocks the
                    // reaction.
                    for (final TimeWindow timeWindow : TimeWindow.getFilteredTimeWindows(reaction.id, currTime)) {
                        if (timeWindow.displayCount < timeWindow.maxDisplays) {
                            timeWindow.displayCount++;
                            ProximityBaseModel.createOrUpdate(timeWindow);
                            reactionPassed = true;
                        } else {
                            String.format("We have reached our max triggers for this timeWindow: %s", String.valueOf(timeWindow.id));
                        }
                    }

                    if (!reactionPassed) {
                        String.format("We did not find a currently valid TimeWindow for this reaction: %s", reaction.name);
                        continue;
                    }

                    // have we reached the max ReactionsGroup triggers that are allowed based on the interval and maxDisplays?
                    if (reaction.reactionsGroupId != 0) {
                        // A reactionsGroupId of 0 means the reaction belongs to no group and skips
                        // this cap. A missing record lets the reaction through.
                        ReactionsGroups reactionsGroup = ReactionsGroups.getReactionsGroupsForId(reaction.reactionsGroupId);
                        if (reactionsGroup != null) {
                            int firedCount = reactionsGroup.firedCount;
                            long intervalStart = reactionsGroup.intervalStart;

                            // A maxDisplays of 0 blocks every fire. A value of -1 allows unlimited
                            // fires but still counts them and stamps intervalStart.
                            if (reactionsGroup.maxDisplays == 0) {
                                // do not allow any fires
                                continue;
                            } else if (reactionsGroup.maxDisplays == -1) {
                                //allow unlimited fires
                                reactionPassed = true;
                                reactionsGroup.firedCount = firedCount + 1;
                                reactionsGroup.intervalStart = currTime;
                            } else {
                                // Below the cap, each fire is counted and intervalStart moves to
                                // now, so the reset interval is measured from the most recent
                                // fire, not the first.
                                if (firedCount < reactionsGroup.maxDisplays) {
                                    //we havent reached max displays. allow fire to happen
                                    reactionPassed = true;
                                    reactionsGroup.firedCount = firedCount + 1;
                                    reactionsGroup.intervalStart = currTime;
                                } else {
                                    // we have reached max displays but we need to check if the time interval has expired
                                    if (reactionsGroup.interval != -1 && currTime - intervalStart >= reactionsGroup.interval * 1000 ||
                                            firedCount >= reactionsGroup.maxDisplays) {
                                        // At the cap, an interval of -1 never resets. Otherwise
                                        // the interval is in seconds, hence the factor of 1000.
                                        // Example: maxDisplays 3, firedCount 3 and interval 3600
                                        // with the last fire 30 minutes ago gives 1800000 <
                                        // 3600000, so the reaction is blocked. After 2 hours the
                                        // count restarts at 1 and the reaction fires.
                                        if (reactionsGroup.interval == -1 || (currTime - intervalStart) < reactionsGroup.interval * 1000) {
                                            reactionPassed = false;
                                        } else {
                                            // the interval has passed, reset firedCount and intervalStart
                                            reactionsGroup.firedCount = 1;
                                            reactionsGroup.intervalStart = currTime;
                                            reactionPassed = true;
                                        }
                                    } else {
                                        // allow the fire and count it
                                        reactionsGroup.firedCount = firedCount + 1;
                                        reactionsGroup.intervalStart = currTime;
                                        reactionPassed = true;
                                    }
                                }
                            }
                            // The group record is saved whether or not the reaction passed.
                            ProximityBaseModel.createOrUpdate(reactionsGroup);
                        } else {
                            // reactionsGroup record could not be found. continue processing the reaction
                            reactionPassed = true;
                        }

                        if (!reactionPassed) {
                            continue;
                        }
                    }

                    // update the reaction fireTime for next fire compare
                    reaction.timestamp = currTime;
                    // The fire time is saved before the notification is built, so the reaction
                    // interval counts from this fire even if display fails later.
                    ProximityBaseModel.createOrUpdate(reaction);

                    // The analytics label is the reaction's plain message text.
                    AnalyticsManagerVersion4.trackEvent(this.getApplicationContext(), this.getString(R.string.analytics_category_proximity), this.getString(R.string.analytics_action_proximity_action), String.valueOf(reaction.plainMessage));

                    if (reaction.type == Reaction.Type.message) {
                        String.format("Building message for reaction: %s", String.valueOf(reaction.id));
                        // The id mixes the reaction id with the current time, so repeated fires
                        // get distinct ids. The (int) casts keep only the low 32 bits, and the
                        // same int value is used for the News row and the notification.
                        long notificationId = reaction.id + TimeUtils.getCurrentTime();
                        // add message to On-Site Feed
                        final int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
                        // Both time fields get the current time, and the item goes into the active
                        // app's feed type. It is written to that app's database through its id
                        // column, which the notification's detail screen later opens by id.
                        News newsItem = new News(
                                (int) notificationId,
                                reaction.plainMessage,
                                reaction.richMessage,
                                TimeUtils.getCurrentTime(),
                                TimeUtils.getCurrentTime(),
                                PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId(), "");
                        ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(appId),
                                News.LOADER.getTableName(),
                                News.LOADER.getIdColumnName(),
                                newsItem.getContentValues(new ContentValues()));

                        showNotification((int) notificationId, reaction.plainMessage, ruleType, appId);
                        firedReactions.add(reaction);

                    } else if (reaction.type == Reaction.Type.msglive) {
                        // add reaction to the fired reactions list
                        firedReactions.add(reaction);

                        // A msglive reaction is recorded as fired before its text is fetched, so
                        // the log includes it whatever the fetch returns.
                        if (!(ruleType.contains("beacon") || ruleType.contains("geo")) || PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()) {

                            // Runs when the live fetch completes. A null result or the text "null"
                            // shows nothing; otherwise it stores a News item and shows a
                            // notification, like the message branch but with the id kept as a
                            // long.
                            ProximityClient.LiveMsgRetrieverTask getLiveMessage = new ProximityClient.LiveMsgRetrieverTask(new ProximityClient.LiveMsgRetrieverTask.LiveMsgRetrieverCallback() {
                                @Override
                                public void onSuccess(Reaction reaction) {
                                    if (reaction == null || reaction.plainMessage.equals("null")) {
                                        // something wrong with the reaction
                                        return;
                                    }

                                    long notificationId = reaction.id + TimeUtils.getCurrentTime();
                                    final int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();

                                    News newsItem = new News(
                                            notificationId,
                                            reaction.plainMessage,
                                            reaction.richMessage,
                                            TimeUtils.getCurrentTime(),
                                            TimeUtils.getCurrentTime(),
                                            PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId(), "");
                                    ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(appId),
                                            News.LOADER.getTableName(),
                                            News.LOADER.getIdColumnName(),
                                            newsItem.getContentValues(new ContentValues()));

                                    showNotification(notificationId, reaction.plainMessage, ruleType, appId);
                                }

                                @Override
                                public void onFailure() {
                                }
                            });

                            // The reaction is passed as the task's single argument, for the fetch
                            // to use.
                            Reaction[] params = new Reaction[1];
                            params[0] = reaction;
                            Utils.executeSafely(getLiveMessage, params);
                        }
                    }
                }
            }
        }
    }

    /**
     * Static so that the live-message callback can call it. It needs init to have run, because it
     * takes its context from getInstance. The preference check repeats here, so a live message
     * arriving after on-site notifications were switched off is not shown for beacon or geo rules.
     * Tapping the notification opens the news item with this id. A later notification with the
     * same int id replaces this one, along with its PendingIntent.
     */
    static void showNotification(long notificationId, String text, String ruleType, int appId) {
        if (!(ruleType.contains("beacon") || ruleType.contains("geo")) || PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled()) {
            Context context = getInstance().getApplicationContext();

            String title = PreferencesFactory.getGlobalPreferences().getFestivalName();

            // The "presence" channel is created before the builder below uses that channel id.
            NotificationChannelUtils.createNotificationChannel(context,
                                                               "presence",
                                                               context.getString(R.string.location_based_messages));

            Intent intent = NewsDetailActivity.createIntent(context,
                                                            notificationId,
                                                            appId);
            final int requestCode = (int)notificationId;
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "presence");

            // Html.fromHtml turns the text into plain text, removing any markup.
            String formattedText = Html.fromHtml(text).toString();

            notification.setSmallIcon(R.drawable.status_bar_ic)
                        .setContentTitle(title)
                        .setContentText(formattedText)
                        .setContentIntent(pendingIntent);

            Notification notif = notification.build();
            // Sound, vibration and dismiss-on-tap are added to the built notification.
            notif.defaults |= Notification.DEFAULT_SOUND;
            notif.defaults |= Notification.DEFAULT_VIBRATE;
            notif.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(requestCode, notif);

            // Tells EventBus subscribers that a new proximity message was stored and shown.
            EventBus.getDefault().post(new ProximityRecievedEvent());
        }
    }

    /**
     * Creates the instance only once, but refreshes the rules on every call.
     */
    public static void init(Context c) {
        if (instance == null) {
            instance = new ProximityManager(c);
        }

        refreshData();
    }

    public static boolean shouldShowBLE_UI(Context context){
        boolean shouldDisplay = false;
        hasProximityFrameworkEnabled();

        return shouldDisplay;
    }

    /**
     * Reads the flag for the active app, so it can change when the active app changes.
     */
    public static boolean hasProximityFrameworkEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    /**
     * Pulls new/updated Proximity rules from the server, then reregisters them
     */
    public static void refreshData() {

        // Start fetching proximity rules
        if (getInstance() == null) {
            // Nothing is fetched or registered before init.
            return;
        }

        // When the framework is disabled, no fetch and no re-registration take place.
        if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
            // On success, parsing runs in the background and re-registration follows it. On
            // failure, re-registration still runs with whatever rules are already stored.
            ProximityClient.getProximity(getInstance().getApplicationContext(), new ProximityClient.ProximityResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    ParseProximityTask task = new ParseProximityTask(response, new ParseProximityTask.ParseProximityTaskCallback() {
                        @Override
                        public void onFinished() {
                            // Starts only after parsing has finished in onPostExecute, so
                            // RuleRefreshTask reads the newly parsed rules.
                            new RuleRefreshTask().execute();
                        }
                    });
                    task.execute();
                }

                @Override
                public void onFailure(int statusCode, String errorMessage, JSONObject response) {
                    new RuleRefreshTask().execute();
                }
            });
        }
    }

    /**
     * Re-registers the stored rules without fetching from the server.
     */
    public static void addRulesAndRegisterPresenceManagers() {
        new RuleRefreshTask().execute();
    }

    /**
     * Brings both managers' bindings in line with the settings. When the framework is disabled,
     * only the beacon manager is unbound. Otherwise each manager is bound when it is enabled and
     * available, and unbound when not. The isBound checks keep repeated calls from binding or
     * unbinding twice.
     */
    public static void updateManagers() {
        if (getInstance() == null) {
            return;
        }

        if (!hasProximityFrameworkEnabled()) {
            // unbind the beacon manager
            getInstance().beaconManager.unBind();
            return;
        }

        // BLE support available and there is a valid bluetooth adapter
        if (getInstance().beaconManager.hasManagerEnabled() &&
                getInstance().beaconManager.checkAvailability()) {
            if (!getInstance().beaconManager.isBound()) {
                // we are not bound to the beacon service, so bind
                getInstance().beaconManager.bind();
            }
        } else {
            // BLE support not available unbind beaconManager
            if (getInstance().beaconManager.isBound()) {
                // we are bound to the beacon service, so unbind
                getInstance().beaconManager.unBind();
            }
        }

        if (getInstance().geofenceManager.hasManagerEnabled() &&
                getInstance().geofenceManager.checkAvailability()) {
            if (!getInstance().geofenceManager.isBound()) {
                // we are not bound to the geofence service, so bind
                getInstance().geofenceManager.bind();
            }
        } else {
            // geofencing support not available unbind geofenceManager
            if (getInstance().geofenceManager.isBound()) {
                // we are bound to the geofence service, so unbind
                getInstance().geofenceManager.unBind();
            }
        }
    }

    /**
     * The location may be null when no connected client had one. Each group is saved after it is
     * set.
     */
    private static void updateGroupLocations(ArrayList<Group> groups, Location loc) {
        for (Group group : groups) {
            group.setLocation(loc);
            ProximityBaseModel.createOrUpdate(group);
        }
    }

    /**
     * The client is static and built once, so only the callbacks given on first creation are ever
     * registered. Each call starts connect() when the client is not connected. On connection, the
     * last location, if any, is stored in preferences, and an exception leaves the stored values
     * as they were.
     */
    private void connectLocationClient(Context c) {

        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // save last location to preferences
                try {
                    if (LocationServices.FusedLocationApi.getLastLocation(googleApiClient) != null) {
                        double latitude = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLatitude();
                        double longitude = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLongitude();
                        PreferencesFactory.getGlobalPreferences().setLatitude(latitude);
                        PreferencesFactory.getGlobalPreferences().setLongitude(longitude);
                    }
                } catch (Exception ex) {
                    // location could not be read, keep the stored one
                }
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        };

        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
            }
        };

        // create google api object if necessary
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(c).addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(onConnectionFailedListener).build();
        } else {
            if (googleApiClient.isConnected()) {
                // no need to connect, do nothing
            }
        }
        // connect() is asynchronous, so the location becomes available later through onConnected.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /**
     * Runs in the background and returns false without the location permission, leaving the
     * registered rules unchanged. With the permission, it clears the rules from each enabled,
     * bound manager and adds every stored beacon or geo rule to the matching manager. Each manager
     * then registers its rules if it is bound; if not, it is only bound here, and no registration
     * call is made.
     */
    private static final class RuleRefreshTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            if (!PermissionsManager.isLocationPermissionGranted(ContextHelper.getApplicationContext())){
                return false;
            }

            // if Manager exists and is bound, remove any existing rules
            if (getInstance().beaconManager.hasManagerEnabled() && getInstance().beaconManager.isBound()) {
                // remove all existing beaconManager rules
                getInstance().beaconManager.removeAllRules();
            }

            if (getInstance().geofenceManager.hasManagerEnabled() && getInstance().geofenceManager.isBound()) {
                // remove all existing Geofence rules
                getInstance().geofenceManager.removeAllRules();
            }

            for (Rule rule : Rule.retrieveAll()) {
                if (rule.type == Rule.Type.beacon) {
                    // beacon major and minor values must fit in 16 bits
                    if (rule.major <= 65535 && rule.minor <= 65535) {
                        getInstance().beaconManager.addRule(rule);
                    } else {
                        new StringBuilder("Major/Minor value is greater than 65535 for Rule ").append(rule.id);
                    }
                } else if (rule.type == Rule.Type.geo) {
                    getInstance().geofenceManager.addRule(rule);
                }
            }

            // Geofences are registered after all rules have been added, so the whole set is
            // registered at once.
            if (getInstance().geofenceManager.isBound()) {
                // if we are bound to the geofence manager then register all geofences
                getInstance().geofenceManager.registerGeofences();
            } else {
                // if not, bind to the geofence manager
                getInstance().geofenceManager.bind();
            }

            if (getInstance().beaconManager.isBound()) {
                getInstance().beaconManager.registerAllRegions();
            } else {
                getInstance().beaconManager.bind();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Object o) {

        }
    }

    /**
     * Parses a server response off the main thread, then calls the callback from onPostExecute on
     * the main thread once parsing has finished.
     */
    private static final class ParseProximityTask extends AsyncTask {
        JSONObject responseObject;
        ParseProximityTaskCallback callback;

        public ParseProximityTask(JSONObject response, ParseProximityTaskCallback callback) {
            responseObject = response;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            ProximityParser.parse(responseObject);
            // The reference to the response is dropped once the parsed data has been handed to
            // ProximityParser.
            responseObject = null;
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            callback.onFinished();
        }

        public interface ParseProximityTaskCallback {
            public void onFinished();
        }
    }

    /**
     * Empty event that showNotification posts after each notification it shows.
     */
    public static class ProximityRecievedEvent {

    }
}
