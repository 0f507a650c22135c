/*
 * Developer menu that shows the active app id from global preferences and offers three buttons
 * whose taps are forwarded to the host activity. onAttach casts the activity to each of the three
 * callback interfaces in turn. If any cast fails it throws a ClassCastException naming that
 * interface, so the activity must implement all three. onViewCreated fills in the id, registers
 * the buttons and installs the toolbar with a tinted back arrow. onClick dispatches by view id to
 * the matching callback and hands any other id to BaseFragment.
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
import com.bridania.master.preferences.PreferencesFactory;

public class DeveloperViewMenuFragment extends BaseFragment {

    /**
     * Implemented by the host activity, which decides what screen each button opens.
     */
    public interface OnClickGeneralDetailsCallback {
        void onClickGeneralDetails();
    }

    public interface OnClickPresenceDetailsCallback {
        void onClickPresenceDetails();
    }

    public interface OnClickSocialDetailsCallback {
        void onClickSocialDetails();
    }

    private TextView appIdTextView;
    private Toolbar toolbar;
    private OnClickGeneralDetailsCallback generalDetailsCallback;
    private OnClickPresenceDetailsCallback presenceDetailsCallback;
    private OnClickSocialDetailsCallback socialDetailsCallback;

    /**
     * The casts run in a fixed order (general, presence, social), so the first interface the
     * activity lacks is the one named in the exception.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            generalDetailsCallback = (OnClickGeneralDetailsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickGeneralDetailsCallback");
        }

        try {
            presenceDetailsCallback = (OnClickPresenceDetailsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickPresenceDetailsCallback");
        }

        try {
            socialDetailsCallback = (OnClickSocialDetailsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickSocialDetailsCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_menu_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appIdTextView = (TextView) view.findViewById(R.id.app_id_value_textview);
        // Read from the global preferences, not the active app's preferences used by the detail
        // screens.
        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        // Converted to text first, because TextView.setText(int) would treat the number as a
        // string resource id.
        String appIdText = "" + appId;
        appIdTextView.setText(appIdText);

        // Taps on these three ids arrive at onClick below.
        registerForClickListener(R.id.general_details_button);
        registerForClickListener(R.id.presence_details_button);
        registerForClickListener(R.id.social_details_button);

        toolbar = (Toolbar) view.findViewById(R.id.developer_view_menu_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // SRC_ATOP keeps the arrow's shape and paints it in the nav bar text color.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch returns, so BaseFragment's onClick runs only for ids not matched here.
        if (id == R.id.general_details_button) {
            generalDetailsCallback.onClickGeneralDetails();
            return;
        }
        if (id == R.id.presence_details_button) {
            presenceDetailsCallback.onClickPresenceDetails();
            return;
        }
        if (id == R.id.social_details_button) {
            socialDetailsCallback.onClickSocialDetails();
            return;
        }
        super.onClick(v);
    }
}
