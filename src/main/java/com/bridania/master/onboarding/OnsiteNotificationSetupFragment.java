/*
 * Onboarding page for on-site (proximity) notifications, built around a toggle that starts on.
 * Accepting with the toggle on first makes sure fine-location permission is granted, then
 * completeSetup checks Bluetooth. If Bluetooth is off, a dialog offers to turn it on. Otherwise
 * the choice is stored in global preferences, ProximityManager is started when enabled, and the
 * host's OnboardingListener moves to the next page. The toggle, the listener and the permission
 * request code are the state shared by the click, dialog and permission-result paths.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestToggle;

public class OnsiteNotificationSetupFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated and read by completeSetup, including from the Bluetooth dialog
     * callbacks.
     */
    private FestToggle toggle;
    /**
     * Resolved from the host in onAttach; both branches of completeSetup end by calling
     * onClickNext on it.
     */
    private OnboardingListener listener;

    public static OnsiteNotificationSetupFragment newInstance() {
        OnsiteNotificationSetupFragment fragment = new OnsiteNotificationSetupFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = this.castActivity(OnboardingListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View base = inflater.inflate(R.layout.onboarding_onsite_notification_setup_fragment, container, false);

        return base;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.toggle = (FestToggle) view.findViewById(R.id.onboarding_onsite_notification_toggle);
        this.toggle.setChecked(true);


        this.registerForClickListener(new int[] { R.id.onboarding_onsite_notification_accept_btn, R.id.onboarding_onsite_notification_disable_btn, R.id.onboarding_onsite_notification_toggle });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.onboarding_onsite_notification_accept_btn) {
            AnalyticsManagerVersion4.trackEvent(this.getActivity(), getString(R.string.analytics_category_onboarding_proximity), getString(R.string.analytics_action_button), getString(R.string.analytics_label_accept));

            // The permission is needed only when the toggle is on; the method then returns and
            // setup resumes in onRequestPermissionsResult. With the toggle off, setup proceeds at
            // once.
            if (!this.isLocationPermissionGranted() && this.toggle.isChecked()) {
                this.toggle.setChecked(true);

                this.requestLocationPermission();
                return;
            }
            this.completeSetup();
        } else if (id == R.id.onboarding_onsite_notification_toggle) {
            // toggleSwitch flips the state first, so the analytics label below reports the new
            // state.
            this.toggleSwitch();

            if (this.toggle.isChecked()) {
                AnalyticsManagerVersion4.trackEvent(this.getActivity(), getString(R.string.analytics_category_onboarding_proximity), getString(R.string.analytics_action_toggle), getString(R.string.analytics_label_on));
            } else {
                AnalyticsManagerVersion4.trackEvent(this.getActivity(), getString(R.string.analytics_category_onboarding_proximity), getString(R.string.analytics_action_toggle), getString(R.string.analytics_label_off));
            }


        } else if (id == R.id.onboarding_onsite_notification_disable_btn) {
            AnalyticsManagerVersion4.trackEvent(this.getActivity(), getString(R.string.analytics_category_onboarding_proximity), getString(R.string.analytics_action_button), getString(R.string.analytics_label_disable));

            // With the toggle then unchecked, completeSetup takes its non-dialog branch, stores
            // false again and advances.
            PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(false);

            this.toggle.setChecked(false);
            this.completeSetup();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Matched only in onRequestPermissionsResult; any other request code goes to the superclass.
     */
    private final static int REQUEST_LOCATION_PERMISSION_ID = 123;

    /**
     * Does nothing if already granted; otherwise the result is delivered to this fragment's
     * onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        if(!this.isLocationPermissionGranted()) {
            requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, REQUEST_LOCATION_PERMISSION_ID);
        }
    }

    public boolean isLocationPermissionGranted() {
        // Uses getActivity() as the context, so this must only run while the fragment is attached.
        int perm = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);

        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private void completeSetup() {

        // The dialog appears only when the user wants on-site notifications but Bluetooth is off.
        // With the toggle on and Bluetooth on, the else branch stores true, starts
        // ProximityManager and advances with no dialog.
        if (this.toggle.isChecked() && !Utils.hasBluetoothOn()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(this.getString(R.string.onsite_bluetooth_message)).setTitle(this.getString(R.string.onsite_bluetooth_enable));
            builder.setNegativeButton(this.getString(R.string.onsite_bluetooth_enable_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    // Cancel flips the toggle (on to off here) and stays on the page; pressing
                    // accept again then stores the disabled choice and advances.
                    toggleSwitch();
                }
            });
            builder.setPositiveButton(this.getString(R.string.onsite_bluetooth_enable_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                     // The Bluetooth state may not report on straight away, so the runnable below
                     // polls for it instead of assuming success.
                     BluetoothAdapter.getDefaultAdapter().enable();

                    final Runnable waitForBT = new Runnable() {
                        @Override
                        public void run() {
                            // This runnable is started on its own worker thread, which polls every
                            // 500 ms until Bluetooth reports as on or the fragment is detached.
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            boolean bluetoothIsOn = Utils.hasBluetoothOn();
                            // Ends when Bluetooth reports on or the fragment is detached; an
                            // interrupt ends the thread with no toast.
                            while (!bluetoothIsOn && getActivity() != null) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    return;
                                }
                                bluetoothIsOn = Utils.hasBluetoothOn();
                            }
                            // The toast is skipped if the fragment detached during the wait.
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                    };

                    dialog.dismiss();

                    // Created on the UI thread inside the dialog callback, so both posts run on
                    // the main thread. The immediate post runs before the delayed one, so the
                    // preference is saved and the page advances before polling starts. The
                    // "enabled" toast comes later, only if the fragment is still attached.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(waitForBT).start();
                        }
                    }, 500);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(true);

                            ProximityManager.init(getActivity().getApplicationContext());

                            listener.onClickNext();
                        }
                    });
                }
            });
            builder.create().show();
        } else {
            if (this.toggle.isChecked()) {
                PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(true);

                ProximityManager.init(getActivity().getApplicationContext());
            } else {
                PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(false);
            }

            this.listener.onClickNext();
        }
    }

    private void toggleSwitch() {
        this.toggle.setChecked(!this.toggle.isChecked());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION_ID:
                // Granted continues to completeSetup. Denied or cancelled (empty results) shows a
                // toast only: the page stays and the toggle remains on, so pressing accept again
                // makes a new request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.completeSetup();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void deniedLocationPermission() {
        // DO NOTHING
    }
}
