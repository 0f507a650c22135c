/*
 * Builds and drives the settings screen: onViewCreated wires click targets and shows or hides rows
 * from app preferences, onResume rereads login and sharing state into buttons and toggles, and
 * onClick routes each tap to a handler. Most handlers read or write preferences through
 * PreferencesFactory and then call refreshShareToggles or an update*Button method so the views
 * match the stored state. Data refreshes start PackageService and show a progress bar that the
 * PackageBroadcastManager listener hides; that listener is registered in onResume and removed in
 * onPause. Schedule sync runs a chain of login dialogs whose results come back through
 * onActivityResult, and the upload it ends in is an Rx stream kept in a CompositeDisposable that
 * onDestroy disposes.
 */
package com.bridania.master.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.LaunchManager;
import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.updaters.MapUpdater;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.MapPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionActivity;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.sync.DoStuffLoginDialogFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.sync.UserPassDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the ids passed to registerForClickListener; onClick hands any id
 * it does not match to the BaseFragment handler.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values for ARG_AUTOLOGIN_TYPE read in onResume; an absent argument reads as -1, which
     * matches none of them. AUTOLOGIN_RETURN is 0, the value onResume writes back after starting a
     * Facebook login or logout, so the next resume finishes the host activity.
     */
    public static final int AUTOLOGIN_RETURN = 0;
    public static final int AUTOLOGIN_FACEBOOK = 1;
    public static final int AUTOLOGOUT_FACEBOOK = 3;

    public static final String TAG = "SettingsFragment";

    /**
     * Argument key holding one of the AUTOLOGIN_* values; onResume overwrites it with 0 once it
     * has acted on it, so the Facebook action runs only once.
     */
    public static final String ARG_AUTOLOGIN_TYPE = "AUTO_LOGIN_TYPE";

    private TextView versionText;
    private FestButton scheduleSyncButton;
    private Button facebookLoginButton;
    private View facebookCustomLayout;
    private Button spotifyLoginButton;
    /**
     * Made visible by onClickUpdate and by the reset-data confirmation, and hidden again by the
     * package broadcast listener when the package service reports completion.
     */
    private FrameLayout progressBar;
    /**
     * Obtained from the fragment manager in onCreateView; performs the Facebook login and logout
     * calls used by several handlers here.
     */
    private FacebookFragment facebookFragment;
    /**
     * Created in onViewCreated, registered in onResume and unregistered in onPause, so its
     * completion callback can only reach this fragment while it is resumed.
     */
    private PackageBroadcastManager packageBroadcastManager;
    /**
     * These three are filled from resources inside onClickSendFeedback on each call and carry
     * nothing between calls.
     */
    private String errorMessage;
    private String subjectPrefix;
    private String appName;

    private View locationShareLayout;
    private FestToggle locationShareToggle;

    private View scheduleShareLayout;
    private FestToggle scheduleShareToggle;

    private FestToggle parkingMapToggle;
    private View parkingMapLayout;

    private View configurePushLayout;
    private View scheduleSyncLayout;

    /**
     * Last value read from ARG_AUTOLOGIN_TYPE in onResume, or -1 when the argument is absent.
     */
    private int autoLoginType;
    /**
     * Created in onCreateView and disposed in onDestroy; holds the schedule-sync upload so it is
     * cancelled together with the fragment.
     */
    private CompositeDisposable disposables;

    /**
     * Static, so it is shared by every instance and outlives fragment recreation; set by
     * makeEmailGraphRequest, cleared on Facebook logout in onClickFacebook, and read by
     * verifyBridaniaAccess.
     */
    private static String facebookEmail;

    /**
     * Number of logo long presses in the current 10-second window and the start time of that
     * window; both are only used by verifyBridaniaAccess.
     */
    private int longClickCount = 0;
    private long lastLongClickTime = 0;

    public interface Callback {
        void onUserDataDeleted();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, as onCreateView requires; disposables is created
        // here, before any click can reach syncScheduleData.
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        facebookFragment = FacebookFragment.getInstance(getFragmentManager());
        disposables = new CompositeDisposable();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each id registered here needs a branch in onClick, otherwise the tap falls through to
        // super.onClick. The logo id has no branch of its own; its behaviour comes from the
        // long-click listener set below.
        registerForClickListener(R.id.settings_new_bridania_logo);
        registerForClickListener(R.id.settings_new_send_feedback);
        registerForClickListener(R.id.settings_new_update_data);
        registerForClickListener(R.id.settings_new_reset_update_data);
        registerForClickListener(R.id.settings_new_reset_map_data);

        registerForClickListener(R.id.settings_new_facebook_custom_login);
        registerForClickListener(R.id.settings_new_parking_map_toggle);
        registerForClickListener(R.id.settings_push_button);
        registerForClickListener(R.id.settings_citizen_push_button);

        registerForClickListener(R.id.settings_new_location_share_toggle);
        registerForClickListener(R.id.settings_new_schedule_share_toggle);

        registerForClickListener(R.id.settings_schedule_syncing_button);

        registerForClickListener(R.id.settings_spotify_login);
        registerForClickListener(R.id.settings_tempature_button);
        registerForClickListener(R.id.settings_app_survey);

        // These three views are looked up once here, while the other rows are looked up again on
        // every onResume.
        progressBar = view.findViewById(R.id.progress_bar);
        scheduleSyncLayout = view.findViewById(R.id.settings_schedule_syncing);
        scheduleSyncButton = view.findViewById(R.id.settings_schedule_syncing_button);


        //Set versionText
        Resources resVersion = getResources();
        String app = resVersion.getString(R.string.version_settings);

        // Example: version name 2.1 and code 45 render as "<label>: 2.1 (45)".
        String versionName = DeviceInfo.getDeviceInfo().appVersion;
        int versionCode = DeviceInfo.getDeviceInfo().appVersionCode;

        versionText = view.findViewById(R.id.version_number_settings);
        versionText.setText(app + ": " + versionName + " (" + versionCode + ")");

        // show/hide Spotify
        String clientId = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        RelativeLayout spotifyLayout = view.findViewById(R.id.settings_spotify);
        // The Spotify row needs a non-empty client id, whereas the live chat row below only checks
        // for null, so an empty live chat URL still shows that row.
        if (clientId != null && !clientId.isEmpty()) {
            spotifyLayout.setVisibility(View.VISIBLE);
        } else {
            spotifyLayout.setVisibility(View.GONE);
        }

        // show/hide live chat push settings
        View liveChatLayout = view.findViewById(R.id.settings_livechat_push);
        String liveChatUrl = PreferencesFactory.getActiveAppPreferences().getLiveChatUrl();
        liveChatLayout.setVisibility((liveChatUrl != null) ? View.VISIBLE : View.GONE);

        // show/hide in-app survey
        boolean surveyUrlExists = (PreferencesFactory.getGlobalPreferences().getAppSurveyUrl() != null);
        RelativeLayout surveyLayout = view.findViewById(R.id.survey_area);
        surveyLayout.setVisibility(surveyUrlExists ? View.VISIBLE : View.GONE);

        //new settings logo
        View bridaniaLogo = view.findViewById(R.id.settings_new_bridania_logo);
        // Haptic feedback is turned off so the long press gives no physical hint; each long press
        // is handed to verifyBridaniaAccess, whose true result consumes it.
        bridaniaLogo.setLongClickable(true);
        bridaniaLogo.setHapticFeedbackEnabled(false);
        bridaniaLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return verifyBridaniaAccess();
            }
        });

        View resetMapButton = view.findViewById(R.id.settings_new_reset_map);

        if(!PreferencesFactory.getActiveAppPreferences().showResetMap()){
            resetMapButton.setVisibility(View.GONE);
        } else {
            resetMapButton.setVisibility(View.VISIBLE);
        }
        // The listener returns early once the fragment has no activity, so it never touches
        // progressBar after the fragment is detached.
        packageBroadcastManager = new PackageBroadcastManager(getContext(),
                new PackageBroadcastManager.PackageBroadcastListener() {
                    @Override
                    public void onFinished() {
                        if (getActivity() == null) {
                            return;
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Counts long presses on the logo and opens DeveloperViewActivity on the third one within 10
     * seconds of the first, if Facebook is logged in and the stored facebookEmail contains one of
     * several fixed name fragments plus a fixed domain fragment. The window starts at the first
     * press and later presses do not move it: presses at 0 s, 4 s and 9 s reach a count of 3 and
     * run the check, while a press at 12 s restarts the count at 1. Always returns true.
     */
    public boolean verifyBridaniaAccess() {

        // A count of zero or less starts a new window at the current time with this press as the
        // first.
        if (longClickCount <= 0) {
            lastLongClickTime = TimeUtils.getCurrentTimeMillis();
            longClickCount++;
        } else {
            // The start time must be set and the current time must be earlier than start + 10000
            // ms for this press to count.
            if ((lastLongClickTime != 0) && (TimeUtils.getCurrentTimeMillis()) < (lastLongClickTime + 10000)) {
                longClickCount++;

                // Once the count reaches 3, every further press inside the window repeats the
                // check; the count returns to 0 only when the menu is opened.
                if (longClickCount >= 3) {
                    // facebookEmail is filled asynchronously by makeEmailGraphRequest, so it can
                    // still be null here, in which case the press does nothing more.
                    if (facebookEmail != null) {

                        boolean isFacebookLoggedIn = (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn());

                        if ((isFacebookLoggedIn) && (facebookEmail.contains("alex") || facebookEmail.contains("casey") || facebookEmail.contains("jordan")) && facebookEmail.contains("devteam.example")) {
                            //show the developer menu!!
                            longClickCount = 0;

                            Intent i = new Intent(getActivity(), DeveloperViewActivity.class);
                            startActivity(i);
                        }
                    }
                }
            } else {
                // The window has expired, so this press becomes the first of a new window.
                lastLongClickTime = TimeUtils.getCurrentTimeMillis();
                longClickCount = 1;
            }
        }
        return true;
    }

    /**
     * Static so it can run without a fragment instance; the result is stored in a static field
     * shared by all instances and read later by verifyBridaniaAccess. A null profile leaves the
     * stored email unchanged.
     */
    public static void makeEmailGraphRequest(Profile currentProfile) {

        // The email is looked up by profile id through FacebookUtil and arrives on the callback;
        // until then facebookEmail keeps its earlier value.
        if (currentProfile != null) {
            final String fbId = currentProfile.getId();

            FacebookUtil.retrieveFacebookUserEmail(fbId, new FacebookUtil.RetrieveEmailCallback() {
                @Override
                public void onComplete(String email) {
                    facebookEmail = email;
                }

                @Override
                public void onError(Exception exception) {
                    // the stored email is left unchanged
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Routes each registered id to its handler; the temperature dialog is built inline, and
        // ids not matched here go to BaseFragment.
        if (view.getId() == R.id.settings_new_send_feedback) {
            onClickSendFeedback();
        } else if (view.getId() == R.id.settings_new_update_data) {
            onClickUpdate();
        } else if (view.getId() == R.id.settings_new_reset_update_data) {
            onClickResetData();
        } else if (view.getId() == R.id.settings_new_reset_map_data) {
            onClickResetMapData();
        } else if (view.getId() == R.id.settings_new_facebook_custom_login) {
            onClickFacebook();
        } else if (view.getId() == R.id.settings_new_parking_map_toggle) {
            onClickParkingMap();
        } else if (view.getId() == R.id.settings_push_button) {
            onClickPushConfig();
        } else if (view.getId() == R.id.settings_citizen_push_button) {
            onClickLiveChatPushSettings();
        } else if (view.getId() == R.id.settings_new_location_share_toggle) {
            onClickLocationShareToggle();
        } else if (view.getId() == R.id.settings_new_schedule_share_toggle) {
            onClickScheduleShareToggle();
        } else if (view.getId() == R.id.settings_schedule_syncing_button) {
            toggleScheduleSync();
        } else if (view.getId() == R.id.settings_spotify_login) {
            onClickSpotify();
        } else if (view.getId() == R.id.settings_tempature_button) {
            // Items are ordered Fahrenheit then Celsius, so a stored Celsius preference preselects
            // item 1 and anything else preselects item 0.
            boolean isCelcius = PreferencesFactory.getGlobalPreferences().isWeatherCelsius();
            CharSequence[] weatherTypes = {getResources().getString(R.string.weather_farenheit), getResources().getString(R.string.weather_celsius)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // The choice is saved as soon as an item is tapped; the OK button has no listener and
            // only closes the dialog, and cancelling keeps whatever was last tapped.
            builder.setTitle(R.string.weather_metric)
                    .setPositiveButton(R.string.general_ok, null)
                    .setCancelable(true)
                    .setSingleChoiceItems(weatherTypes, isCelcius ? 1 : 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped index: 0 stores Fahrenheit (celsius false), and
                            // any other index stores Celsius.
                            if (which == 0) {
                                PreferencesFactory.getGlobalPreferences().setWeatherCelsius(false);
                            } else {
                                PreferencesFactory.getGlobalPreferences().setWeatherCelsius(true);
                            }
                        }
                    });



            final AlertDialog dialog = builder.create();

            dialog.show();

        } else if (view.getId() == R.id.settings_app_survey) {
            onClickAppSurvey();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause so the receiver only exists while the fragment is
        // resumed.
        packageBroadcastManager.register();
        // getView() is non-null here because onCreateView has already returned the view; the
        // buttons are looked up afresh on every resume.
        facebookLoginButton = getView().findViewById(R.id.settings_new_facebook_custom_login);
        facebookCustomLayout = getView().findViewById(R.id.settings_new_facebook_custom);
        spotifyLoginButton = getView().findViewById(R.id.settings_spotify_login);

        updateFacebookCustomVisibility();
        updateFacebookLoginButton();
        updateSpotifyButton();

        // BundleChecker yields -1 when the argument is missing, which matches none of the
        // AUTOLOGIN_* constants.
        autoLoginType = BundleChecker.getExtra(ARG_AUTOLOGIN_TYPE, -1, getArguments());

        // Finishes the host activity when the requested state already holds: a login request while
        // logged in, a logout request while logged out, or the 0 left behind by an earlier auto
        // login.
        if(autoLoginType == AUTOLOGIN_FACEBOOK && PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
            getActivity().finish();
        } else if(autoLoginType == AUTOLOGOUT_FACEBOOK && !PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
            getActivity().finish();
        } else if( autoLoginType == AUTOLOGIN_RETURN ) {
            getActivity().finish();
        }

        setTitle(getString(R.string.settings_account_settings));

        // login if user clicks to do so
        if (autoLoginType == AUTOLOGIN_FACEBOOK || autoLoginType == AUTOLOGOUT_FACEBOOK) {
            getArguments().putInt(ARG_AUTOLOGIN_TYPE, 0);
            onClickFacebook();
        }

        // location sharing settings
        locationShareLayout = getView().findViewById(R.id.settings_new_location_share);
        locationShareLayout.setVisibility(LocationShareManager.isSharingLocationAvailable() ? View.VISIBLE : View.GONE);
        locationShareToggle = getView().findViewById(R.id.settings_new_location_share_toggle);

        // schedule sharing settings
        scheduleShareLayout = getView().findViewById(R.id.settings_new_schedule_share);
        scheduleShareLayout.setVisibility(ScheduleShareManager.getInstance().isSharingScheduleAvailable() ? View.VISIBLE : View.GONE);
        scheduleShareToggle = getView().findViewById(R.id.settings_new_schedule_share_toggle);

        // parking map settings
        parkingMapLayout = getView().findViewById(R.id.settings_new_parking_map);
        parkingMapLayout.setVisibility(PreferencesFactory.getActiveMapPreferences().hasEmployeeMapEnabled() ? View.VISIBLE : View.GONE);
        parkingMapToggle = getView().findViewById(R.id.settings_new_parking_map_toggle);

        if (scheduleSyncLayout != null) {
            if (PreferencesFactory.getGlobalPreferences().isSyncMyScheduleEnabled()) {
                scheduleSyncLayout.setVisibility(View.VISIBLE);
            } else {
                scheduleSyncLayout.setVisibility(View.GONE);
            }
        }

        // customized push tag settings
        configurePushLayout = getView().findViewById(R.id.settings_configure_push);
        configurePushLayout.setVisibility(PreferencesFactory.getActiveAppPreferences().hasPushTagsEnabled() ? View.VISIBLE : View.GONE);

        // reset sharing settings
        if(!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            LocationShareManager.setSharingLocation(false);
            ScheduleShareManager.getInstance().setSharingSchedule(false);
        }

        // The toggles are refreshed after that reset so they show the final stored state.
        refreshShareToggles();
        updateScheduleSyncButton();
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, balancing the register call in onResume.
        packageBroadcastManager.unRegisterReceiver();
        super.onPause();
    }

    /**
     * Copies stored state into the three toggles; it relies on the toggle views that onResume
     * looks up, and runs after every change to sharing or the employee map.
     */
    private void refreshShareToggles() {
        locationShareToggle.setChecked(LocationShareManager.isSharingLocation());
        scheduleShareToggle.setChecked(ScheduleShareManager.getInstance().isSharingSchedule());
        parkingMapToggle.setChecked(PreferencesFactory.getActiveMapPreferences().isEmployeeMapOn());
    }

    /**
     * Without a Facebook login the tap starts the Facebook flow instead of changing schedule
     * sharing.
     */
    protected void onClickScheduleShareToggle() {
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            ScheduleShareManager.getInstance().setSharingSchedule(!ScheduleShareManager.getInstance().isSharingSchedule());
            refreshShareToggles();
        } else {
            onClickFacebook();
        }
    }

    /**
     * As with schedule sharing, a Facebook login is needed first; the location permission is then
     * handled in toggleLocationShare.
     */
    protected void onClickLocationShareToggle() {
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            toggleLocationShare();
        } else {
            onClickFacebook();
        }
    }



    /**
     * When logged in, clears the stored sync credentials and relabels the button. When logged out,
     * records an analytics event and opens a login dialog whose result returns through
     * onActivityResult: a username/password dialog in NOVA sync mode, or the account-type chooser
     * otherwise.
     */
    private void toggleScheduleSync() {
        if(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(false);
            PreferencesFactory.getActiveAppPreferences().setSyncUsername(null);
            PreferencesFactory.getActiveAppPreferences().setSyncPassword(null);

            updateScheduleSyncButton();

        } else {
            AnalyticsManagerVersion4.trackEvent(getContext(),

                    getString(R.string.analytics_category_schedule_sync),
                    getString(R.string.analytics_action_login),
                    getString(R.string.analytics_label_settings));

            if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA) {
                showUserPassDialog();
            } else {
                DoStuffLoginDialogFragment loginDialogFragment = new DoStuffLoginDialogFragment();
                // The target fragment and request code send this dialog's result to
                // onActivityResult under DoStuffLoginDialogFragment.REQUEST_CODE.
                loginDialogFragment.setTargetFragment(this, DoStuffLoginDialogFragment.REQUEST_CODE);
                loginDialogFragment.show(getFragmentManager(), "DoStuffLoginDialogFragment");
            }
        }
    }

    // refreshes sync button
    public void updateScheduleSyncButton() {
        if (scheduleSyncButton == null) {
            return;
        }

        if(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            scheduleSyncButton.setText(getString(R.string.general_log_out));
        } else {
            scheduleSyncButton.setText(getString(R.string.general_log_in));
        }
    }

    /**
     * With the permission granted it flips location sharing; otherwise it requests fine location,
     * and onRequestPermissionsResult calls this method again when the grant arrives.
     */
    private void toggleLocationShare() {
        if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
            LocationShareManager.toggleLocationSharing();
            refreshShareToggles();
        } else if (!PermissionsManager.isLocationPermissionGranted(getActivity())) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
        }
    }

    protected void onClickPushConfig() {
        // LaunchManager chooses the activity class; the on_site_mode extra passes whether the
        // proximity framework is enabled.
        Class<?> clazz = LaunchManager.getPushTagSelectionActivityClass(getActivity());
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra("on_site_mode", ProximityManager.hasProximityFrameworkEnabled());
        startActivity(intent);
    }

    protected void onClickLiveChatPushSettings() {
        Intent i = new Intent(getActivity(), LiveChatPushTagSelectionActivity.class);
        startActivity(i);
    }

    /**
     * Builds an ACTION_SEND email to the configured feedback address with the subject "<prefix>
     * <festival name> <app name>". The body opens with blank lines for the user's text, followed
     * by device and app details. Any failure, including no activity able to take the intent, is
     * reported as a long toast.
     */
    public void onClickSendFeedback() {
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo();
        String appVersion = deviceInfo.appVersion;
        String packageName = deviceInfo.packageName;
        String deviceID = PreferencesFactory.getGlobalPreferences().getDeviceId();

        String bodyText = "\n\n--------------------\n"
                + "Android Version: "
                + deviceInfo.androidVersion
                + "\nDevice: "
                + deviceInfo.androidDevice
                + "\nDevice ID: "
                + deviceID
                + "\nApp: "
                + packageName
                + "\nApp Version: "
                + appVersion;
        try {

            Resources res2 = getResources();
            subjectPrefix = res2.getString(R.string.homescreen_about_the);
            this.appName = res2.getString(R.string.homescreen_android_app);

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PreferencesFactory.getGlobalPreferences().getFeedbackEmailAddress()});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, (subjectPrefix + " " + PreferencesFactory.getGlobalPreferences().getFestivalName()) + " " + this.appName);
            emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
            emailIntent.setType("plain/text");

            PackageManager manager = getActivity().getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(emailIntent, 0);
            // Among the activities that can take the intent, one whose package ends in .gm or
            // whose class name contains gmail is targeted explicitly; if several match, the last
            // in the list wins, and with no match the intent stays implicit.
            ResolveInfo best = null;
            for (final ResolveInfo info : infos) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail")) {
                    best = info;
                }
            }

            if (best != null) {
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }

            startActivity(emailIntent);

        } catch (Exception e) {
            Resources res3 = getResources();
            errorMessage = res3.getString(R.string.toast_app_not_found);
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Forces a fresh data download: the first-run flag is reset and the API client cache is
     * cleared before PackageService starts. The progress bar shown first is hidden by the package
     * broadcast listener when the service reports it is finished.
     */
    public void onClickUpdate() {

        progressBar.setVisibility(View.VISIBLE);

        AnalyticsManagerVersion4.trackEvent(getActivity(),

                getResources().getString(R.string.analytics_category_setting),
                getResources().getString(R.string.analytics_action_click),
                getResources().getString(R.string.analytics_label_update_application_data)
        );

        PreferencesFactory.getActiveAppPreferences().resetFirstRun();
        FestApiClient.getInstance().clearCache();
        startPackageService();
    }

    /**
     * Asks for confirmation, then wipes user data in this order: the API cache, the Facebook
     * session, the first-run flag, the in-memory model cache, the app database and, when enabled,
     * the proximity database, then the active map data. PackageService and the seeded-map loader
     * start only after all of these.
     */
    public void onClickResetData() {

        AlertDialog.Builder dialogBuilder;
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.settings_reset_user_data));
        dialogBuilder.setMessage(getString(R.string.settings_reset_data_message));
        dialogBuilder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do Nothing
            }
        });
        dialogBuilder.setPositiveButton(getString(R.string.settings_delete_user_data_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.VISIBLE);

                AnalyticsManagerVersion4.trackEvent(getActivity(),

                    getResources().getString(R.string.analytics_category_setting),
                    getResources().getString(R.string.analytics_action_click),
                    getResources().getString(R.string.analytics_label_reset_application_data)
                );

                FestApiClient.getInstance().clearCache();
                // Logging out first lets the login button and share toggles be refreshed to the
                // logged-out state.
                if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    facebookFragment.logout();
                    updateFacebookLoginButton();
                    refreshShareToggles();
                }
                PreferencesFactory.getActiveAppPreferences().resetFirstRun();
                ModelCore.purgeCache();
                DatabaseFactory.getAppDatabase().dropAndCreateDatabase();
                // The proximity database is only rebuilt when the proximity framework is enabled
                // for the active app.
                if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                    DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();
                }
                MapConfiguration.clearActiveMapData(getActivity());
                startPackageService();
                MapUpdater.loadSeededMapsIfNeeded();
            }
        });

        final AlertDialog builtDialog = dialogBuilder.create();
        builtDialog.show();
    }

    /**
     * Unlike the full reset, this clears only the active map data, with no progress bar and no
     * package service.
     */
    public void onClickResetMapData(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.settings_reset_map));
        dialogBuilder.setMessage(getString(R.string.settings_delete_map_data_check));
        dialogBuilder.setNegativeButton(getString(R.string.general_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do Nothing
            }
        });
        dialogBuilder.setPositiveButton(getString(R.string.settings_delete_map_data_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsManagerVersion4.trackEvent(getActivity(),

                        getResources().getString(R.string.analytics_category_setting),
                        getResources().getString(R.string.analytics_action_click),
                        getResources().getString(R.string.analytics_label_reset_map)
                );

                MapConfiguration.clearActiveMapData(getActivity());
            }
        });
        final AlertDialog builtDialog = dialogBuilder.create();
        builtDialog.show();
    }

    /**
     * Analytics records disable when the stored preference says logged in and enable otherwise,
     * while the login-or-logout choice itself depends on the SDK's current access token. Logout
     * also clears the static facebookEmail, so the check in verifyBridaniaAccess fails until a new
     * email is fetched.
     */
    public void onClickFacebook() {
        String actionLabel;

        if ( PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() ) {
            actionLabel = getResources().getString(R.string.analytics_action_disable);
        }
        else
        {
            actionLabel = getResources().getString(R.string.analytics_action_enable);
        }
        AnalyticsManagerVersion4.trackEvent(getActivity(),

                getResources().getString(R.string.analytics_category_setting),
                actionLabel,
                getResources().getString(R.string.analytics_label_facebook)
        );

        if (AccessToken.getCurrentAccessToken() == null) {
            facebookFragment.login();
        }
        else {
            facebookEmail = null;
            facebookFragment.logout();
            updateFacebookLoginButton();
            updateScheduleSyncButton();
        }
    }

    /**
     * A stored Spotify token means logged in: the tap clears the token and premium flag and
     * relabels the button. Without a token it starts the Spotify login from the activity.
     */
    public void onClickSpotify() {
        if (PreferencesFactory.getFestUserPreferences().getSpotifyToken() == null) {
            SpotifyUtils.loginToSpotify(getActivity());
        } else {
            PreferencesFactory.getFestUserPreferences().setSpotifyToken(null);
            PreferencesFactory.getFestUserPreferences().setSpotifyPremium(false);
            updateSpotifyButton();
        }
    }

    /**
     * When a password is required, the typed code is compared with the stored parking password
     * ignoring case. A match toggles the employee map, turns off further prompts and shows a
     * confirmation; a wrong code just closes the dialog. When no password is required the map is
     * toggled directly.
     */
    public void onClickParkingMap() {
        final MapPreferences mapPrefs = PreferencesFactory.getActiveMapPreferences();
        final String parkingPassword = mapPrefs.getParkingPassword();
        final boolean hasPassword = mapPrefs.shouldRequestParkingPassword();

        if(hasPassword){
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(getString(R.string.settings_enter_code));
            dialogBuilder.setMessage(getString(R.string.settings_vendors_only));

            final EditText passwordInput = new EditText(getActivity());
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

            dialogBuilder.setView(passwordInput);
            dialogBuilder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Case is ignored, so a stored code "Gate7" also accepts "gate7".
                    if(passwordInput.getText().toString().equalsIgnoreCase(parkingPassword)) {
                        mapPrefs.toggleEmployeeMap();
                        // Only request the password once
                        mapPrefs.setRequestParkingPassword(false);
                        refreshShareToggles();

                        // This local builder shadows the outer one and makes a separate
                        // confirmation dialog.
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setTitle(R.string.settings_authorized);
                        dialogBuilder.setMessage(R.string.settings_staff_map_enabled);
                        dialogBuilder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }

                    // The entry dialog is dismissed whether or not the code matched, so a wrong
                    // code shows no message.
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog builtDialog = dialogBuilder.create();
            builtDialog.show();
        }
        else {

            mapPrefs.toggleEmployeeMap();
            refreshShareToggles();
        }
    }

    // call this when data changes, so the state of the facebook button is accurate
    private void updateFacebookCustomVisibility(){
        String facebookAppId = PreferencesFactory.getActiveSocialPreferences().getFacebookAppId();

        if (facebookAppId != null && !facebookAppId.isEmpty()) {
            if (PreferencesFactory.getActiveAppPreferences().showFacebookLogin()) {
                facebookCustomLayout.setVisibility(View.VISIBLE);
            }  else {
                facebookCustomLayout.setVisibility(View.GONE);
            }
        }
        else {
            facebookCustomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Labels the button with the action a tap performs, log out while logged in and log in
     * otherwise, refreshing the row visibility before and after.
     */
    private void updateFacebookLoginButton() {
        updateFacebookCustomVisibility();

        String logInBtnText = getString(R.string.settings_log_in_btn);
        String logOutBtnText = getString(R.string.settings_log_out_btn);


        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            facebookLoginButton.setText(logOutBtnText);
        }
        else {
            facebookLoginButton.setText(logInBtnText);
        }

        updateFacebookCustomVisibility();
    }

    /**
     * Same labelling rule as the Facebook button, based on whether a Spotify token is stored.
     */
    public void updateSpotifyButton() {
        String logInBtnText = getString(R.string.settings_log_in_btn);
        String logOutBtnText = getString(R.string.settings_log_out_btn);

        if (PreferencesFactory.getFestUserPreferences().getSpotifyToken() != null) {
            spotifyLoginButton.setText(logOutBtnText);
        }
        else {
            spotifyLoginButton.setText(logInBtnText);
        }
    }

    /**
     * The app id is appended straight to the survey URL, so a URL ending in "?app=" and app id 12
     * give "...?app=12"; the result opens in WebActivity.
     */
    public void onClickAppSurvey() {
        // add the app id to the url and load it
        String surveyUrl = PreferencesFactory.getGlobalPreferences().getAppSurveyUrl() +
               PreferencesFactory.getActiveAppPreferences().getAppId();
        Intent surveyIntent = WebActivity.createIntent(getActivity(), surveyUrl, null);
        startActivity(surveyIntent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the location request code is handled here. A grant calls toggleLocationShare again,
        // which now sees the permission and flips sharing; a denial, or a cancelled request with
        // empty results, shows a toast. Other codes go to the superclass.
        switch (requestCode) {
            case PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleLocationShare();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the retry dialog for the given failure kind; its answer returns to onActivityResult
     * under SyncRetryDialogFragment.REQUEST_CODE, with the kind in the ACTION extra.
     */
    final void showSyncRetryDialog(int syncAction) {
        SyncRetryDialogFragment errorDialogFragment =
                SyncRetryDialogFragment.newInstance(syncAction);
        errorDialogFragment.setTargetFragment(this, SyncRetryDialogFragment.REQUEST_CODE);
        errorDialogFragment.show(getFragmentManager(), "SyncRetryDialogFragment");
    }

    /**
     * Uploads schedule data on a new thread and delivers the outcome on the main thread; doFinally
     * closes the spinner after success, error or disposal. Success goes to ScheduleSyncConsumer
     * and errors to SyncRetryConsumer, both given this fragment. The subscription joins
     * disposables so that onDestroy cancels it.
     */
    private void syncScheduleData() {
        final ProgressSpinnerDialog progressDialog = new ProgressSpinnerDialog();
        progressDialog.show(getFragmentManager(), "ProgressSpinnerDialog");
        final Disposable disposable = ScheduleUtils.postSyncData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> progressDialog.dismiss())
                .subscribe(new ScheduleSyncConsumer(this), new SyncRetryConsumer(this));
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        // Disposing cancels any sync still running, so its consumers are not called on a destroyed
        // fragment.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Returns without a dialog when already logged in to sync; otherwise the dialog's result
     * arrives under UserPassDialogFragment.REQUEST_CODE.
     */
    private void showUserPassDialog() {
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            // already logged in, do nothing
            return;
        }
        UserPassDialogFragment loginDialogFragment = new UserPassDialogFragment();
        loginDialogFragment.setTargetFragment(SettingsFragment.this, UserPassDialogFragment.REQUEST_CODE);
        loginDialogFragment.show(getFragmentManager(), "UserPassDialogFragment");
    }

    /**
     * Passes the active app id as the APP_ID extra; both the update and the reset paths start the
     * service this way.
     */
    private void startPackageService() {
        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        Intent packageServiceIntent = new Intent(getContext(), PackageService.class);
        packageServiceIntent.putExtra("APP_ID", appId);
        getActivity().startService(packageServiceIntent);
    }

    /**
     * Handles results from the sync dialogs opened with setTargetFragment. The account chooser
     * leads either to a Facebook login that syncs on success and offers a retry on error, or to
     * the username/password dialog. That dialog's result starts the sync, and the retry dialog
     * either restarts the login or syncs again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case DoStuffLoginDialogFragment.REQUEST_CODE:
                // A missing ACCOUNT_TYPE reads as 0, and types that match neither case do nothing.
                int accountType = data.getIntExtra("ACCOUNT_TYPE", 0);
                switch(accountType) {
                    case DoStuffLoginDialogFragment.FACEBOOK_ACCOUNT:
                        facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                            @Override
                            public void onFinished() {
                                syncScheduleData();
                            }

                            // Cancelling the Facebook login ends the flow with neither a sync nor
                            // a retry dialog.
                            @Override
                            public void onCanceled() {
                            }

                            @Override
                            public void onError() {

                                showSyncRetryDialog(SyncRetryDialogFragment.AUTHENTICATION_FAILED);
                            }
                        });
                        break;
                    case DoStuffLoginDialogFragment.DOSTUFF_ACCOUNT:
                        showUserPassDialog();
                        break;
                    default:
                        break;
                }
                break;
            case UserPassDialogFragment.REQUEST_CODE:
                syncScheduleData();
                break;
            case SyncRetryDialogFragment.REQUEST_CODE:
                int syncAction = data.getIntExtra("ACTION", 0);
                switch (syncAction) {
                    case SyncRetryDialogFragment.AUTHENTICATION_FAILED:
                        // toggleScheduleSync clears the stored credentials when logged in, and
                        // otherwise opens a login dialog again.
                        toggleScheduleSync();
                        break;
                    case SyncRetryDialogFragment.GENERAL_FAILED:
                        // A general failure repeats the upload with the credentials already
                        // stored.
                        syncScheduleData();
                        break;
                }
                break;
            default:
                break;

        }
    }
}
