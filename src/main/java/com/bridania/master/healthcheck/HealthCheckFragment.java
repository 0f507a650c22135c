/*
 * Dialog that checks Bluetooth, the location service and the fine-location permission, and offers
 * a button to fix each one. The arguments can hide the Bluetooth row or both location rows.
 * refreshState switches each satisfied row to a grey, check-marked, non-clickable state and never
 * switches it back. It runs when the view is created, on every resume, after the permission is
 * granted, and when Bluetooth polling sees the adapter on. The OK button can store an opt-out from
 * future onsite alerts and then dismisses the dialog.
 */
package com.bridania.master.healthcheck;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestTextView;

public class HealthCheckFragment extends BaseDialogFragment {
    public static String TAG = "HealthCheckFragment";
    /**
     * Argument keys; a missing key counts as true, so that check is shown.
     */
    public static String CHECK_BLUETOOTH = "check_bluetooth";
    public static String CHECK_LOCATION = "check_location";

    /**
     * Copied from the arguments in onViewCreated; refreshState only updates the rows whose flag is
     * set.
     */
    boolean checkBluetooth;
    boolean checkLocation;

    private RelativeLayout enableBluetoothBtn;
    private RelativeLayout enableLocationBtn;
    private RelativeLayout grantLocationPermissionBtn;
    private CheckBox onsiteAlertCheckbox;

    private FestTextView bluetoothText;
    private FestTextView locationText;
    private FestTextView locationPermissionText;

    private ImageView bluetoothIcon;
    private ImageView locationIcon;
    private ImageView locationPermissionIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.health_check_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checkBluetooth = getArguments().getBoolean(CHECK_BLUETOOTH, true);
        checkLocation = getArguments().getBoolean(CHECK_LOCATION, true);

        enableBluetoothBtn = (RelativeLayout) view.findViewById(R.id.enable_bluetooth_btn);
        enableLocationBtn = (RelativeLayout) view.findViewById(R.id.enable_location_btn);
        grantLocationPermissionBtn = (RelativeLayout) view.findViewById(R.id.grant_location_permission_btn);
        onsiteAlertCheckbox = (CheckBox) view.findViewById(R.id.onsite_alert_checkbox);

        bluetoothText = (FestTextView) view.findViewById(R.id.bluetooth_text);
        locationText = (FestTextView) view.findViewById(R.id.location_text);
        locationPermissionText = (FestTextView) view.findViewById(R.id.location_permission_text);

        bluetoothIcon = (ImageView) view.findViewById(R.id.bluetooth_icon);
        locationIcon = (ImageView) view.findViewById(R.id.location_icon);
        locationPermissionIcon = (ImageView) view.findViewById(R.id.location_permission_icon);

        if(!checkBluetooth) {
            enableBluetoothBtn.setVisibility(View.GONE);
        }

        // One flag covers both the location service row and the permission row.
        if(!checkLocation){
            enableLocationBtn.setVisibility(View.GONE);
            grantLocationPermissionBtn.setVisibility(View.GONE);
        }

        // Shows the current state before any click handling is registered.
        refreshState();

        // Registers the ids that onClick handles.
        registerForClickListener(R.id.enable_bluetooth_btn);
        registerForClickListener(R.id.enable_location_btn);
        registerForClickListener(R.id.grant_location_permission_btn);

        registerForClickListener(R.id.onsite_alert_ok_btn);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.enable_bluetooth_btn) {
            // enable() returns before the adapter is actually on, so the result is polled below
            // instead of refreshing immediately.
            BluetoothAdapter.getDefaultAdapter().enable();

            final Handler handler = new Handler();
            // This checks every 100 ms until Bluetooth reports on, without blocking the UI thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Stops polling once the dialog is detached, so refreshState never runs
                    // without an activity.
                    if(getActivity() == null) {
                        return;
                    }

                    if(Utils.hasBluetoothOn()) {
                        refreshState();
                    } else {
                        handler.postDelayed(this, 100);
                    }
                }
            };

            handler.postDelayed(runnable, 100);
        } else if(id == R.id.enable_location_btn) {
            Intent gpsOptionsIntent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The settings screen sends no result back; onResume refreshes the state when the user
            // returns.
            startActivity(gpsOptionsIntent);
        } else if(id == R.id.grant_location_permission_btn) {
            requestLocationPermission();
        } else if(id == R.id.onsite_alert_ok_btn) {
            onClickOkay();
        }

        // Passed to the base class after the specific handling, including after dismiss() for the
        // OK button.
        super.onClick(view);
    }

    @SuppressWarnings("deprecation")
    void refreshState() {
        // When Bluetooth is off nothing changes, so the button stays clickable for another
        // attempt.
        if(checkBluetooth && Utils.hasBluetoothOn()) {
            // The null checks skip the update if the views have not been looked up yet.
            if(enableBluetoothBtn != null) {
                enableBluetoothBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
                enableBluetoothBtn.setClickable(false);
                bluetoothIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));
                bluetoothText.setTextColor(getActivity().getResources().getColor(R.color.medium_gray));
                bluetoothText.setText(getString(R.string.bluetooth_enabled));
            }
        }

        if(checkLocation) {
            if(isLocationServiceEnabled()) {
                if(enableLocationBtn != null) {
                    enableLocationBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
                    enableLocationBtn.setClickable(false);
                    locationIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));
                    locationText.setTextColor(getActivity().getResources().getColor(R.color.medium_gray));
                    locationText.setText(getString(R.string.location_services_enabled));
                }
            }

            // The permission is checked independently of whether the location service is on.
            if(isLocationPermissionGranted()) {
                showLocationPermissionGranted();
            }
        }
    }

    /** Updates the UI to reflect that location permissions are granted */
    @SuppressWarnings("deprecation")
    private void showLocationPermissionGranted() {
        if(grantLocationPermissionBtn != null) {
            grantLocationPermissionBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.text_field, null));
            grantLocationPermissionBtn.setClickable(false);
            locationPermissionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.checkmark_circle_ic, null));
            locationPermissionText.setTextColor(getActivity().getResources().getColor(R.color.medium_gray));
            locationPermissionText.setText(getString(R.string.location_permission_granted));
        }
    }

    /** Check if permission for location is granted */
    public boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Request permissions to access location */
    public void requestLocationPermission() {
        // Asks only when PermissionsManager reports the permission missing, so a granted
        // permission does not trigger another prompt.
        if(!PermissionsManager.isLocationPermissionGranted(getActivity().getApplicationContext())) {
            final String[] permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            // Uses the fragment's own request, so the answer arrives in this class's
            // onRequestPermissionsResult.
            requestPermissions(permissions, PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are left to the base class.
        if(requestCode != PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showLocationPermissionGranted();
            refreshState();
        } else {
            // Once the user has denied the permission and the rationale flag is false, further
            // prompts are usually suppressed, so a dialog from PermissionsManager is shown instead
            // of a toast.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionsManager.showLocationDialog(getActivity()).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isLocationServiceEnabled(){
        try {
            // LOCATION_MODE is read from secure settings; any mode other than off counts as
            // enabled.
            int locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // A missing setting is treated as location being off.
        return false;
    }

    public void onClickOkay() {
        // Checking the box only stores the opt-out; the dialog is dismissed either way.
        if(onsiteAlertCheckbox.isChecked()) {
            PreferencesFactory.getGlobalPreferences().setShouldShowOnsiteAlert(false);
        }

        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up changes made outside the dialog, such as location being turned on in system
        // settings.
        refreshState();
    }
}
