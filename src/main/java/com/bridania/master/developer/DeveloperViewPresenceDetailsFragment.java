/*
 * Read-only screen listing the active app's presence settings: the app id from the active app
 * preferences, and the expo id, endpoint URL and token from Utils. It also has a button that asks
 * the host activity to open the logs. onAttach requires the activity to implement
 * OnClickPresenceLogsCallback. onViewCreated reads each value once and copies it into its text
 * view, so later changes show only when the view is rebuilt. onClick handles only the logs button
 * and does not pass other ids to BaseFragment.
 */
package com.bridania.master.developer;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

public class DeveloperViewPresenceDetailsFragment extends BaseFragment {

    public interface OnClickPresenceLogsCallback {
        void onClickPresenceLogs();
    }

    private TextView appIdTextView;
    private TextView expoIdTextView;
    private TextView endpointTextView;
    private TextView tokenTextView;
    /**
     * Text copies of the displayed values, set only in onViewCreated.
     */
    private String appIdText;
    private String expoIdText;
    private String endpointUrl;
    private String presenceToken;
    private Toolbar toolbar;
    private OnClickPresenceLogsCallback presenceLogsCallback;

    String tag = DeveloperViewPresenceDetailsFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a message naming the interface, rather than later at the first
        // tap.
        try {
            presenceLogsCallback = (OnClickPresenceLogsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickPresenceLogsCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_presence_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();

        appIdTextView = (TextView) view.findViewById(R.id.details_app_id_value_textview);
        expoIdTextView = (TextView) view.findViewById(R.id.details_expo_id_value_textview);
        endpointTextView = (TextView) view.findViewById(R.id.details_presence_endpoint_value_textview);
        tokenTextView = (TextView) view.findViewById(R.id.details_presence_token_value_textview);

        // String.valueOf turns the numeric ids into text, so setText does not treat them as
        // resource ids.
        appIdText = String.valueOf(appPreferences.getAppId());
        expoIdText = String.valueOf(Utils.getPresenceExpoId());
        endpointUrl = Utils.getPresenceUrl();
        presenceToken = Utils.getPresenceToken();

        appIdTextView.setText(appIdText);
        expoIdTextView.setText(expoIdText);
        endpointTextView.setText(endpointUrl);
        tokenTextView.setText(presenceToken);

        // Taps on the logs button arrive at onClick below.
        registerForClickListener(R.id.presence_details_beacon_logs_button);

        toolbar = (Toolbar) view.findViewById(R.id.developer_view_presence_details_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // Same toolbar setup as the other developer screens: a back arrow tinted to the nav bar
        // text color.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored here; super.onClick is never called.
        if (v.getId() == R.id.presence_details_beacon_logs_button) {
            presenceLogsCallback.onClickPresenceLogs();
        }
    }
}
