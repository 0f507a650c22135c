/*
 * Onboarding page that asks whether the app may use location, using a toggle that starts on. The
 * accept button advances straight away, unless the toggle is on and fine-location permission is
 * missing; then it asks the system first. The disable button turns the toggle off and advances.
 * Every path, including a denied permission, ends in advance(), which passes control to the host
 * activity's OnboardingListener. Each click on the toggle or a button also sends an analytics
 * event under the onboarding location-services category.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.view.FestToggle;

public class LocationSetupFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated; onClick and onRequestPermissionsResult both read it, so neither
     * may run before the view has been created.
     */
    private FestToggle toggle;
    /**
     * Resolved from the host activity in onAttach; advance() dereferences it, so the host must
     * implement OnboardingListener.
     */
    private OnboardingListener listener;

    /**
     * Matched in onRequestPermissionsResult; results carrying any other request code are passed to
     * the superclass.
     */
    private final static int REQUEST_LOCATION_PERMISSION_ID = 123;

    public static LocationSetupFragment newInstance() {
        LocationSetupFragment fragment = new LocationSetupFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = castActivity(OnboardingListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View base = inflater.inflate(R.layout.onboarding_location_setup_fragment, container, false);
        return base;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.toggle = (FestToggle) view.findViewById(R.id.location_toggle);
        // Starting checked means pressing accept without touching the toggle takes the permission
        // path.
        this.toggle.setChecked(true);


        // Clicks on these three views arrive in onClick below; any other registered id falls
        // through to super.onClick.
        this.registerForClickListener(new int[]{ R.id.location_accept_btn, R.id.location_disable_btn, R.id.location_toggle });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == R.id.location_toggle) {
            // The state is flipped here on each click, so the analytics label reports the new
            // state: clicking a toggle that was on turns it off and logs the "off" label.
            this.toggle.setChecked(!this.toggle.isChecked());
            if (this.toggle.isChecked()) {
                AnalyticsManagerVersion4.trackEvent(this.getActivity(), getString(R.string.analytics_category_onboarding_location_services), getString(R.string.analytics_action_toggle), getString(R.string.analytics_label_on));
            } else {
                AnalyticsManagerVersion4.trackEvent(this.getActivity(), getString(R.string.analytics_category_onboarding_location_services), getString(R.string.analytics_action_toggle), getString(R.string.analytics_label_off));
            }
        } else if (id == R.id.location_accept_btn) {
            AnalyticsManagerVersion4.trackEvent(this.getActivity(), getString(R.string.analytics_category_onboarding_location_services), getString(R.string.analytics_action_button), getString(R.string.analytics_label_accept));
            // Trace: toggle on with permission granted advances at once; toggle on without
            // permission shows the system prompt and advancing waits for
            // onRequestPermissionsResult; toggle off advances with no request.
            if (this.toggle.isChecked()) {
                if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
                    advance();
                } else {
                    if(!PermissionsManager.isLocationPermissionGranted(getActivity())) {
                        requestPermissions(new String[]{
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                        }, REQUEST_LOCATION_PERMISSION_ID);
                    }
                }
            } else {
                advance();
            }
        } else if (id == R.id.location_disable_btn){
            AnalyticsManagerVersion4.trackEvent(this.getActivity(), getString(R.string.analytics_category_onboarding_location_services), getString(R.string.analytics_action_button), getString(R.string.analytics_label_disable));
            this.toggle.setChecked(false);
            advance();
        } else {
            super.onClick(v);
        }
    }

    private void advance() {
        this.listener.onClickNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION_ID:
                // An empty result array, as when the prompt is cancelled, counts as denied. On
                // denial the toggle is turned off and a short toast shown, but the page still
                // advances, so location never blocks onboarding.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.toggle.setChecked(true);
                    advance();
                } else {
                    this.toggle.setChecked(false);
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    advance();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
