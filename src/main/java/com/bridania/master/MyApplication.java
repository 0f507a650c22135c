/*
 * Application start-up. onCreate stores the application context, then initialises storage,
 * preferences, geofencing and analytics, and sets up optional translation, crash-reporting and
 * sharing services. A lifecycle callback tracks how long the app has been away. needsPackageUpdate
 * is shared between the pause and resume callbacks and a timer.
 */
package com.bridania.master;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewConfiguration;

import co.lokalise.android.sdk.LokaliseSDK;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.geofence.GeofenceManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.ContextHelper;
import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclass of Application used to centralize sharedPreferences,
 * activate analytics services, and do one time initialization
 */
public abstract class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    /**
     * Set only by the timer task three seconds after a pause. It is read and cleared when an
     * activity resumes.
     */
    boolean needsPackageUpdate = false;
    Timer timer;
    TimerTask timerTask;

    @Override
    public void onCreate() {
        super.onCreate();

        needsPackageUpdate = false;

        // Registered before anything else so that every activity's pause and resume feeds the
        // background-time check.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Must come early: LaunchManager methods that take no context read the application context
        // from ContextHelper.
        ContextHelper.setApplicationContext(this);

        // init dbflow
        FlowConfig dbFlowConfig = new FlowConfig.Builder(this)
                .openDatabasesOnInit(true).build();
        FlowManager.init(dbFlowConfig);

        DatabaseFactory.init(this);
        // Preferences must be initialised before the Lokalise and Parse settings are read from
        // them below.
        PreferencesFactory.init(this);
        GeofenceManager.init(this);

        AnalyticsManagerVersion4.initTrackers(this);

        // initialize Lokalise when it is configured

        String projectId = PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId();
        String apiToken = PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken();

        // Lokalise starts only when both project id and API token are non-null and non-empty;
        // otherwise translations are left untouched.
        if (projectId != null && !projectId.isEmpty() && apiToken != null && !apiToken.isEmpty()) {
            LokaliseSDK.init(PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken(), PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId(), this);
            LokaliseSDK.setPreRelease(true);
            LokaliseSDK.updateTranslations();
        }

        // Any exception from crash-reporting setup is swallowed so start-up continues without it.
        try {
            Fabric.with(this, new Crashlytics());
        } catch(Exception e) {

        }

        // Parse is set up only when schedule or location sharing is available, using the active
        // app's id and client key.
        if (ScheduleShareManager.isSharingScheduleAvailable() ||
                LocationShareManager.isSharingLocationAvailable()) {

            String parseApplicationId = PreferencesFactory.getActiveAppPreferences().getParseApplicationId();
            String parseClientKey = PreferencesFactory.getActiveAppPreferences().getParseClientKey();

            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(parseApplicationId)
                    .clientKey(parseClientKey)
                    .server("https://parseapi.back4app.com/")
                    .build()
            );
        }

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Forces ViewConfiguration to report no permanent menu key. Any reflection failure is
            // ignored and leaves the default behaviour.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch(Exception ex) {
            // Ignore
        }
    }

    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        public void onActivityStarted(Activity activity) {

        }

        // Cancelling the pending task means a switch between activities within three seconds never
        // sets the update flag.
        public final void onActivityResumed(Activity activity) {
            if (timerTask != null) {
                timerTask.cancel();
            }

            if (timer != null) {
                timer.cancel();
            }

            String currentActivity = activity.getClass().getSimpleName();
            // The splash screens start PackageService themselves in onCreate, so clearing the flag
            // here avoids starting it a second time.
            if (currentActivity.equals("SplashPromoterActivity") ||
                    currentActivity.equals("SplashAppActivity"))
                needsPackageUpdate = false;

            // Example: the user leaves for 10 s; the task has set the flag after 3 s, so this
            // resume starts PackageService with the active app id.
            if (needsPackageUpdate) {
                int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
                Intent packageServiceIntent = new Intent(getApplicationContext(), PackageService.class);
                packageServiceIntent.putExtra("APP_ID", activeAppId);
                startService(packageServiceIntent);
            }
        }

        // Clears any stale flag and arms a fresh 3000 ms timer; the next resume cancels it if it
        // has not fired yet.
        public final void onActivityPaused(Activity activity) {
            needsPackageUpdate = false;
            timer = new Timer();

            timerTask = new TimerTask() {
                @Override
                public final void run() {
                    needsPackageUpdate = true;
                }
            };

            timer.schedule(timerTask, 3000);
        }

        public void onActivityStopped(Activity activity) {

        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        public void onActivityDestroyed(Activity activity) {

        }
    };
}
