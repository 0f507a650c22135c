/*
 * Shows diagnostic values for the app in read-only text views and lets the user email them.
 * onViewCreated reads each value once from the preference stores, DeviceInfo and CitizenManager,
 * caches most of them in fields, fills the views and installs a toolbar with a tinted back arrow.
 * The send button reaches onClickSend through onClick. That method builds a plain-text body from
 * the cached fields and fresh citizen values, then launches an ACTION_SEND intent bound to a
 * matching mail activity when one is installed.
 */
package com.bridania.master.developer;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.DeviceInfo;

import java.util.List;
import java.util.Locale;

public class DeveloperViewGeneralDetailsFragment extends BaseFragment {

    private TextView appIdView;
    private TextView appVersionView;
    private TextView coreVersionView;
    private TextView deviceIdView;
    private TextView gcmTokenView;
    private TextView gaKeyView;
    private TextView userOauthView;
    private TextView baseUrlView;
    private TextView citizenPushView;
    private TextView citizenDeviceIdView;
    private TextView citizenAnonymousView;
    private TextView citizenVersionView;
    private String appId;
    private String appVersion;
    private String coreVersion;
    private String deviceId;
    private String gcmToken;
    private String gaKey;
    private String userToken;
    private String liveStoryUrl;
    private Toolbar toolbar;

    String className = DeveloperViewGeneralDetailsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself; attaching here as well would give the view a parent twice.
        View view = inflater.inflate(R.layout.developer_view_general_details_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These reads happen once per view creation, and onClickSend reuses the cached fields, so
        // the email carries the same values the screen shows.
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();
        GCMPreferences gcmPreferences = PreferencesFactory.getGCMPreferences();
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo();

        appId = String.valueOf(appPreferences.getAppId());
        appVersion = deviceInfo.appVersion;
        // The core version is a fixed literal rather than a value read at runtime, as is the
        // citizen version set below and appended again in onClickSend, so both citizen copies must
        // change together.
        coreVersion = "17.0.0";
        deviceId = globalPreferences.getDeviceId();
        gcmToken = gcmPreferences.getGCMRegistrationId();
        gaKey = globalPreferences.getGAKey();
        userToken = CitizenManager.getUserToken();
        liveStoryUrl = appPreferences.getLiveStoryUrl();

        // The lookups only work after the layout above is inflated, and each id must exist in that
        // layout or the setText calls below fail with a null view.
        appIdView = (TextView) view.findViewById(R.id.details_app_id_value_textview);
        appVersionView = (TextView) view.findViewById(R.id.app_version_value_textview);
        coreVersionView = (TextView) view.findViewById(R.id.core_version_value_textview);
        deviceIdView = (TextView) view.findViewById(R.id.device_id_value_textview);
        gcmTokenView = (TextView) view.findViewById(R.id.gcm_token_value_textview);
        gaKeyView = (TextView) view.findViewById(R.id.ga_key_value_textview);
        userOauthView = (TextView) view.findViewById(R.id.user_oauth_value_textview);
        baseUrlView = (TextView) view.findViewById(R.id.base_url_value_textview);
        citizenPushView = (TextView) view.findViewById(R.id.user_citizen_push_value_textview);
        citizenDeviceIdView = (TextView) view.findViewById(R.id.user_citizen_device_id_value_textview);
        citizenAnonymousView = (TextView) view.findViewById(R.id.user_citizen_is_anonymous_value_textview);
        citizenVersionView = (TextView) view.findViewById(R.id.citizen_version_value_textview);

        appIdView.setText(appId);
        appVersionView.setText(appVersion);
        coreVersionView.setText(coreVersion);
        deviceIdView.setText(deviceId);
        gcmTokenView.setText(gcmToken);
        gaKeyView.setText(gaKey);
        userOauthView.setText(userToken);
        baseUrlView.setText(liveStoryUrl);
        // Unlike the fields above, the three citizen values are read directly each time and not
        // cached. String.valueOf turns the boolean results into "true" or "false".
        citizenPushView.setText(String.valueOf(PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen()));
        citizenDeviceIdView.setText(CitizenManager.getDeviceId());
        citizenAnonymousView.setText(String.valueOf(CitizenManager.isUserAnonymous()));
        citizenVersionView.setText("1.0.3");

        // Registers the send button so its clicks arrive in onClick below.
        registerForClickListener(new int[]{R.id.general_details_send_button});

        // Casting the host to AppCompatActivity makes this toolbar its action bar, so this
        // fragment requires an AppCompatActivity host.
        toolbar = (Toolbar) view.findViewById(R.id.developer_view_general_details_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        Drawable backArrowDrawable = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        // SRC_ATOP keeps the arrow's own alpha shape and fills it with the nav bar text colour.
        backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(backArrowDrawable);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled here; every other view id falls through to the base
        // class.
        if (v.getId() == R.id.general_details_send_button) {
            onClickSend();
        } else {
            super.onClick(v);
        }
    }

    // This sends an email with app information to the application support submission email.
    public void onClickSend(){
        // The body opens with two blank lines and a dashed rule, then one line per value: a
        // localised title string followed by its value.
        StringBuilder sb = new StringBuilder();

        sb.append("\n\n");
        sb.append("--------------------");
        sb.append("\n ");
        sb.append(getResources().getString(R.string.developer_view_app_id_title));
        // StringBuilder.append writes a null field as the text "null" rather than failing.
        sb.append(appId);
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_app_version_number_title));
        sb.append(appVersion);
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_core_version_number_title));
        sb.append(coreVersion);
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_device_id_title));
        sb.append(deviceId);
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_gcm_token_title));
        sb.append(gcmToken);
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_ga_key_title));
        sb.append(gaKey);
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_user_oauth_title));
        sb.append(userToken);
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_base_url_title));
        sb.append(liveStoryUrl);
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_citizen_version_number_title));
        sb.append("1.0.3");
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_citizen_device_id_title));
        sb.append(CitizenManager.getDeviceId());
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_citizen_is_anonymous_title));
        // append(boolean) writes "true" or "false", matching what the screen shows.
        sb.append(CitizenManager.isUserAnonymous());
        sb.append("\n");
        sb.append(getResources().getString(R.string.developer_view_citizen_push_title));
        sb.append(String.valueOf(PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen()));

        try{
            String emailSubjectString = getString(R.string.developer_view_email_subject_start);
            String appString = getString(R.string.homescreen_android_app);

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            // EXTRA_EMAIL expects a String array, even for a single recipient.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{ PreferencesFactory.getGlobalPreferences().getFeedbackEmailAddress() });
            // The subject joins the subject-start string, the festival name, a space and the app
            // string. For example, "Feedback: " + "Summer" + " " + "App" gives "Feedback: Summer
            // App".
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    emailSubjectString + PreferencesFactory.getGlobalPreferences().getFestivalName() + " " + appString);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
            emailIntent.setType("plain/text");

            // Lists every installed activity that can handle the intent. The loop overwrites
            // bestResolve on each match, so when several qualify, the last one in the list wins.
            List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);
            ResolveInfo bestResolve = null;
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail"))
                    bestResolve = info;
            }
            // With no match the intent stays implicit, and the system picks the handler or shows a
            // chooser.
            if (bestResolve != null)
                emailIntent.setClassName(bestResolve.activityInfo.packageName, bestResolve.activityInfo.name);

            // startActivity throws ActivityNotFoundException when no activity handles the intent.
            // The catch below turns that, or any other exception in this block, into a long toast.
            startActivity(emailIntent);
        } catch (Exception e){
            String toastText = getString(R.string.toast_app_not_found);
            Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
        }
    }
}
