/*
 * Splash screen that waits for three conditions before moving on: the splash delay has elapsed,
 * the activity is in the foreground, and the app is not on its first run. proceedIfReady is called
 * from the timer, from onResume and from the login listener, so whichever arrives last starts the
 * next screen. Meanwhile onCreate starts push registration, sync and package download; when the
 * package finishes, Citizen login, beacon, map and geofence setup follow. A location client
 * connected between onStart and onStop stores the last known position.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.geofence.GeofenceManager;
import com.bridania.master.map.updaters.MapUpdater;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sync.SyncService;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.StartupTasks;
import com.bridania.master.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.altbeacon.beacon.BeaconManager;

public class SplashAppActivity extends AnalyticActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "SplashAppActivity";
    private GoogleApiClient googleApiClient;
    private long connectStartTime;
    private PackageBroadcastManager packageBroadcastManager;
    /**
     * Becomes true when the display timer finishes, or at once when onboarding is not yet
     * complete.
     */
    boolean splashComplete = false;
    /**
     * Tracks foreground state so the next screen is never started while paused.
     */
    private boolean resumed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
            long splashDisplayTime = PreferencesFactory.getActiveAppPreferences().getSplashDisplayTime();

            // The tick interval equals the total, so onFinish fires once after the configured
            // delay, for example 2000 ms, and onTick does nothing.
            new CountDownTimer(splashDisplayTime, splashDisplayTime) {

                @Override
                public final void onTick(long arg0) { }

                @Override
                public final void onFinish() {
                    splashComplete = true;

                    proceedIfReady();
                }
            }.start();
        } else {
            splashComplete = true;
        }

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        if (GCMUtils.checkGooglePlayServices(this)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }

        // Warns with a toast when the presence service points at a beacon test environment and
        // proximity is enabled.
        if ((Utils.getPresenceUrl().contains("beacons-") || Utils.getPresenceExpoId() == 95)
                && ProximityManager.hasProximityFrameworkEnabled()) {
            Toast.makeText(this, "Application is using the beacon test environment!", Toast
                    .LENGTH_LONG).show();
        }

        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            startService(new Intent(this, SyncService.class));
        }

        int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        Intent packageServiceIntent = new Intent(getApplicationContext(), PackageService.class);
        packageServiceIntent.putExtra("APP_ID", activeAppId);
        startService(packageServiceIntent);
        new StartupTasks();
        // Runs once the package has been processed. CitizenManager.initialize takes a callback
        // that starts login, and the login listener then calls proceedIfReady.
        this.packageBroadcastManager = new PackageBroadcastManager(this, new PackageBroadcastManager.PackageBroadcastListener() {
            @Override
            public final void onFinished() {
                CitizenManager.initialize(PreferencesFactory.getActiveAppPreferences().getCitizenAppId(), PreferencesFactory.getGlobalPreferences().getDeviceId(), () -> CitizenManager.loginIfNeeded(new LoginOnFinishListener(SplashAppActivity.this)));
                BeaconManager.getInstanceForApplication(SplashAppActivity.this.getApplicationContext()).setRegionStatePersistenceEnabled(false);
                MapUpdater.loadSeededMapsIfNeeded();
                GeofenceManager.getGeofenceManager().updateGeoFences(null, true);
            }
        });
    }

    final void proceedIfReady() {
        // While isFirstRun is true this never navigates, no matter how the other two flags stand.
        if (!PreferencesFactory.getActiveAppPreferences().isFirstRun()) {
            if (splashComplete && resumed) {
                // finish() removes the splash from the back stack, so Back from the next screen
                // does not return here.
                startActivity(getLaunchIntent(this, new Intent()));
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        resumed = true;

        // The receiver is registered only while resumed and removed in onPause, so
        // package-finished events arriving in the background are missed.
        this.packageBroadcastManager.register();

        // Covers the case where the timer or login completed while the activity was paused.
        proceedIfReady();

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Cleared before the receiver is unregistered, so a late timer or login callback cannot
        // start the next screen while paused.
        resumed = false;
        this.packageBroadcastManager.unRegisterReceiver();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Proximity monitoring is started only after onboarding; before that it is skipped.
        if(PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
            ProximityManager.init(getApplicationContext());
        }

        super.onDestroy();
    }

    /**
     * Back presses are ignored on the splash screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The connection is tied to the visible period and ends in onStop.
        googleApiClient.connect();
        connectStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Turns the stored start time into the elapsed connect time in milliseconds.
        connectStartTime = System.currentTimeMillis() - connectStartTime;
        new StringBuilder("Time to connect to gps = ").append(this.connectStartTime);
        Location lastLocation = null;

        if (googleApiClient != null && googleApiClient.isConnected()) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        // With no fix available, the stored coordinates keep their previous values.
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            PreferencesFactory.getGlobalPreferences().setLatitude(latitude);
            PreferencesFactory.getGlobalPreferences().setLongitude(longitude);

            // A location share push is sent only for users logged in with Facebook.
            if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                LocationShareManager.triggerLocationSharePush(lastLocation);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // 9000 is the request code for the resolution activity's result.
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            new StringBuilder("Could not connect to :\n").append(GooglePlayServicesUtil.getErrorString(connectionResult.getErrorCode()));
        }
    }

    /**
     * Chooses where the app goes after start-up and sets that class on the given intent, which is
     * then returned. Onboarding comes first when it is enabled and not yet complete. Otherwise a
     * promoter app whose active app is its master app goes to the onboarding-finish class, and
     * every other app goes to the landing class.
     */
    public static Intent getLaunchIntent(Context c, Intent intent) {

        if(!PreferencesFactory.getGlobalPreferences().isOnboardingComplete() && PreferencesFactory.getGlobalPreferences().isOnboardingEnabled())
        {
            intent.setClass(c, LaunchManager.getOnboardingClass(c));
        }
        else {

            if (PreferencesFactory.getGlobalPreferences().isPromoterApp()
                    && PreferencesFactory.getGlobalPreferences().getMasterAppId() == PreferencesFactory.getGlobalPreferences().getActiveAppId()) {

                // Promoter app running as its own master app
                Class<?> finish = ClassFinder.findClass(c, c.getString(R.string.launch_onboarding_finish));

                // A missing class name is a configuration error, so start-up fails loudly here
                // instead of launching a null class.
                if (finish == null) {
                    throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_onboarding_finished properly defined");
                }

                intent.setClass(c, finish);
            } else {

                Class<?> landing = ClassFinder.findClass(c, c.getString(R.string.launch_landing_activity));

                if (landing == null) {
                    throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing_activity properly defined");
                }

                intent.setClass(c, landing);

            }
        }

        return intent;
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }
}
