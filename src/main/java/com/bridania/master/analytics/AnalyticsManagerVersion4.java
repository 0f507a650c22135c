/*
 * Sends screen views and events to up to three Google Analytics trackers, kept in one static map
 * keyed by TrackerName. Each public tracking method asks getTracker for the APP, PROMOTER and
 * AGGREGATE trackers in turn and sends the same hit to each one that exists, skipping nulls.
 * Trackers are built lazily by the init methods, which add a map entry only when its name is
 * absent, so repeated initialisation reuses the existing trackers. Each tracker is configured once
 * in the GaTracker constructor with the app name, user id and tracking switches before it is
 * stored.
 */
package com.bridania.master.analytics;

import android.content.Context;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * This class manages all analytics tracking in the app
 */
public class AnalyticsManagerVersion4 {

    /**
     * Shared by every call for the life of the process; a missing key means that tracker has not
     * been created, and PROMOTER is only added in promoter mode.
     */
    private static HashMap<TrackerName, BridaniaTracker> trackers = new HashMap<>();

    /**
     * Looks up a string resource whose name is the class's canonical name, so an activity class
     * com.example.Lineup needs a string resource of exactly that name holding its screen name.
     */
    public static void trackScreenView(Context context, Class<?> activityClass) {
        // name the screen using the class name
        String analyticsName = activityClass.getCanonicalName();
        // look for a name string resource dynamically
        int screenNameResId = context.getResources().getIdentifier(analyticsName, "string", context.getPackageName());
        // getIdentifier returns 0 when no such resource exists, and the caller then gets a
        // NullPointerException instead of a screen view with no name.
        if (screenNameResId == 0) {
            throw new NullPointerException("Could not find analytic screen name for " + analyticsName);
        }
        // track that screen name
        trackScreenView(context, context.getString(screenNameResId));
    }

    public static void trackScreenView(Context context, String analyticsName) {
        trackScreenView(context, analyticsName, null);
    }

    /**
     * With analyticsName "Lineup" and suffix "Friday" the sent name becomes "Lineup: Friday"; a
     * null or empty suffix leaves the name unchanged.
     */
    public static void trackScreenView(Context context, String analyticsName, String screenNameSuffix) {
        if (screenNameSuffix != null && !screenNameSuffix.isEmpty()) {
            analyticsName += ": " + screenNameSuffix;
        }

        // send to every tracker
        GaTracker tracker = (GaTracker) getTracker(context, TrackerName.APP);
        if (tracker != null) {
            // The screen name is set on the tracker itself, so it stays attached to later hits
            // from that tracker until it is changed again.
            tracker.tracker.setScreenName(analyticsName);
            tracker.tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        tracker = (GaTracker) getTracker(context, TrackerName.PROMOTER);
        if (tracker != null) {
            tracker.tracker.setScreenName(analyticsName);
            tracker.tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        // The AGGREGATE entry is stored as an AggregateTracker, which is why this cast differs
        // from the two above.
        AggregateTracker aggTracker = (AggregateTracker) getTracker(context, TrackerName.AGGREGATE);
        if (aggTracker != null) {
            aggTracker.tracker.setScreenName(analyticsName);
            aggTracker.tracker.send(new HitBuilders.AppViewBuilder().build());
        }

    }

    /**
     * A missing label is sent as null and a missing value as 0.
     */
    public static void trackEvent(Context context, String category, String action) {
        trackEvent(context, category, action, null);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label, 0);
    }

    public static void trackEvent(Context context, String category, String action, String label, long value) {
        // send to every tracker
        GaTracker tracker = (GaTracker) getTracker(context, TrackerName.APP);
        if (tracker != null) {
            tracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }

        tracker = (GaTracker) getTracker(context, TrackerName.PROMOTER);
        if (tracker != null) {
            tracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }

        AggregateTracker aggTracker = (AggregateTracker) getTracker(context, TrackerName.AGGREGATE);
        if (aggTracker != null) {
            aggTracker.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }

    }

    /**
     * Synchronized so lazy creation and lookup on the shared map happen under one lock. If nothing
     * is stored under the name, an init method runs first; the lookup can still return null, for
     * example PROMOTER outside promoter mode, and every caller checks for that.
     */
    private synchronized static BridaniaTracker getTracker(Context context, TrackerName name) {
        if (!trackers.containsKey(name)) {
            switch (name) {
                case APP:
                    initAggregateTracker(context);
                    break;
                case PROMOTER:
                    initPromoterTracker(context);
                    break;
                case AGGREGATE:
                    initAggregateTracker(context);
                    break;
            }
        }

        return trackers.get(name);
    }

    /**
     * Creates the APP tracker from the GA key in global preferences, then the promoter and
     * aggregate trackers; each step is skipped when its tracker already exists.
     */
    public static void initTrackers(Context context) {
        if (!trackers.containsKey(TrackerName.APP)) {
            String appAnalyticsId = PreferencesFactory.getGlobalPreferences().getGAKey();
            // init the app analytics tracker
            GaTracker appTracker = new GaTracker(GoogleAnalytics.getInstance(context).newTracker(appAnalyticsId));
            trackers.put(TrackerName.APP, appTracker);
        }

        // init promoter tracker if we're a promoter app
        initPromoterTracker(context);
        // init the aggregate tracker
        initAggregateTracker(context);
    }

    private static void initPromoterTracker(Context context) {
        // Outside FEST_PROMOTER mode no PROMOTER entry is added, so getTracker keeps returning
        // null for it.
        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER) {
            if (!trackers.containsKey(TrackerName.PROMOTER)) {
                String promoterAnalyticsId = PreferencesFactory.getGlobalPreferences().getPromoterAnalyticsKey();
                // create the tracker
                GaTracker tracker = new GaTracker(GoogleAnalytics.getInstance(context).newTracker(promoterAnalyticsId));
                // store it for later use
                trackers.put(TrackerName.PROMOTER, tracker);
            }
        }
    }

    private static void initAggregateTracker(Context context) {
        if (!trackers.containsKey(TrackerName.AGGREGATE)) {
            // hardcode for aggregate account
            AggregateTracker tracker = new AggregateTracker(
                    GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0"));
            trackers.put(TrackerName.AGGREGATE, tracker);
        }
    }

    public enum TrackerName {
        APP,        // the app specific tracker (created with every app)
        PROMOTER,   // only used for fest promoter branded apps
        AGGREGATE   // the hard coded aggregate tracker across all apps
    }

    /**
     * The field declared here is an interface constant and so is always null; code that needs the
     * real Tracker casts to GaTracker, whose own tracker field hides this one.
     */
    public interface BridaniaTracker {
        public Tracker tracker = null;
    }

    /**
     * Wraps one Google Analytics Tracker and configures it when constructed.
     */
    private static class GaTracker implements BridaniaTracker {
        /**
         * Hides the interface constant of the same name; set once in the constructor.
         */
        public Tracker tracker;

        /**
         * Reads the festival name and device id from global preferences, so those must be
         * available before any tracker is created.
         */
        public GaTracker(Tracker tracker) {
            this.tracker = tracker;
            // set the name of the app
            tracker.setAppName(PreferencesFactory.getGlobalPreferences().getFestivalName());

            // set the user id for all events, from here forward
            tracker.set("&uid", PreferencesFactory.getGlobalPreferences().getDeviceId());

            // Automatic activity tracking is off, so screen views come only from trackScreenView
            // calls.
            tracker.enableAutoActivityTracking(false);

            tracker.enableExceptionReporting(false);
            // Advertising id collection is turned on while uncaught exception reporting stays off.
            tracker.enableAdvertisingIdCollection(true);
        }
    }

    private static final class AggregateTracker extends GaTracker {
        public AggregateTracker(Tracker tracker) {
            super(tracker);
            // Runs after the GaTracker constructor, so it replaces the festival name set there
            // with "Aggregate" for this tracker only.
            tracker.setAppName("Aggregate");
        }
    }

}
