/*
 * Lets the user choose which push tags are registered, with a master push switch and, in on-site
 * mode, a proximity notification switch. onViewCreated reads the arguments, builds one of two
 * headers, sets up either the save footer or the onboarding accept/disable buttons, and asks
 * ModelCore for the tag data set with this fragment as loader. load() filters the tags by the
 * configured prefix, and onReady builds the adapter once. Toggles change the registered flags on
 * the shared PushTag objects in tagData. submitSelection then stores the push preference, runs GCM
 * registration, logs the registered tags, handles the Bluetooth and permission steps of on-site
 * mode, and hands control back to the host through onClickNext.
 */
package com.bridania.master.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

public class PushTagSelectionFragment extends BaseFragment implements DataSet.DataSetLoader {

    public static final String ARG_SHOW_ONBOARDING = "show_onboarding_header";
    public static final String ARG_USE_ONSITE = "on_site_mode";

    private ListView listView;
    /**
     * Stays null until onReady receives a non-empty tag list, and is never rebuilt after that.
     */
    private BaseAdapter adapter;
    protected LinearLayout headerView;
    protected ViewGroup headerViewGroup;
    protected Button gpsSelectBtn;
    protected FestToggle mSelectBtn;

    protected boolean allSelected = false;
    protected DataSet.DataSetLoader mLoader;
    protected UrbanAirshipTagDataSet tagData;
    protected boolean mShowOnboardingHeader;
    protected ArrayList<PushTag> mSkipTags;
    /**
     * The host activity cast to OnboardingListener. Its onClickNext is how the screen is left
     * after saving.
     */
    OnboardingListener onboardingListener;
    /**
     * Null unless on-site mode is on and the inflated header contains the on-site toggle.
     */
    protected View mOnSiteToggle;
    protected boolean mShowOnSite;

    public static final String TAG = PushTagSelectionFragment.class.getSimpleName();


    /**
     * Only the onboarding flag is set, so on-site mode stays at its false default.
     */
    public static PushTagSelectionFragment newInstance(boolean showOnboardingHeader) {

        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_ONBOARDING, showOnboardingHeader);

        PushTagSelectionFragment fragment = new PushTagSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onboardingListener = castActivity(OnboardingListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_tag_selection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mShowOnSite = BundleChecker.getExtra(ARG_USE_ONSITE, false, getArguments());
        // When the argument is absent, onboarding mode is on exactly when the host is an
        // OnboardingActivity.
        mShowOnboardingHeader = BundleChecker.getExtra(ARG_SHOW_ONBOARDING, getActivity() instanceof OnboardingActivity, getArguments());

        // This must come after mShowOnboardingHeader is set, because getListViewHeader reads that
        // flag to pick its layout.
        headerViewGroup = getListViewHeader(getActivity());
        headerView = (LinearLayout) view.findViewById(R.id.header);
        gpsSelectBtn = (Button) headerViewGroup.findViewById(R.id.gps_notification_status);
        listView = (ListView) view.findViewById(R.id.push_tag_list_view);

        headerView.addView(headerViewGroup);

        mSelectBtn = (FestToggle) view.findViewById(R.id.push_tag_status_btn);

        // The master switch starts from the stored global push preference, not from the tag
        // states.
        if (PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled()) {
            mSelectBtn.setChecked(true);
        } else {
            mSelectBtn.setChecked(false);
        }

        // A fresh data set is created before loadTags so that load() has an object to fill.
        tagData = new UrbanAirshipTagDataSet();
        mLoader = this;

        if (mShowOnSite) {
            // The on-site toggle exists only in the non-onboarding header, so it can be null and
            // is checked here and in submitSelection.
            mOnSiteToggle = headerViewGroup.findViewById(R.id.push_tag_on_site_status_btn);

            if (mOnSiteToggle != null) {
                registerForClickListener(new int[]{R.id.push_tag_on_site_status_btn});

                boolean hasOnsiteNotificationsEnabled = PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled();
                ((FestToggle) mOnSiteToggle).setChecked(hasOnsiteNotificationsEnabled);
            }
        }

        // The onboarding holder is looked up with a null check and is shown only in onboarding
        // mode.
        View pushTagPadding = headerViewGroup.findViewById(R.id.push_tag_selection_header_onboarding_holder);
        if (pushTagPadding != null) {
            pushTagPadding.setVisibility(mShowOnboardingHeader ? View.VISIBLE : View.GONE);
        }

        // These ids are the clicks that onClick dispatches on.
        registerForClickListener(new int[]{R.id.push_tag_save_btn});
        registerForClickListener(new int[]{R.id.push_tag_save_selection_btn});
        registerForClickListener(new int[]{R.id.gps_notification_status});
        registerForClickListener(new int[]{R.id.push_tag_select_all_container});
        registerForClickListener(new int[]{R.id.push_tag_status_btn});
        registerForClickListener(new int[]{R.id.onboarding_pushtag_accept_btn});
        registerForClickListener(new int[]{R.id.onboarding_pushtag_disable_btn});

        final Button footer = ((Button)getView().findViewById(R.id.push_tag_save_btn));
        final FestButton onboardingDisablePushBtn = (FestButton)getView().findViewById(R.id.onboarding_pushtag_disable_btn);
        final Space ballPaddingView = (Space) getView().findViewById(R.id.buton_padding);
        final FestButton onboardingAcceptPushBtn = (FestButton) getView().findViewById(R.id.onboarding_pushtag_accept_btn);

        // In onboarding mode the save footer is replaced by separate accept and disable buttons.
        if(mShowOnboardingHeader){
            footer.setVisibility(View.GONE);
            onboardingDisablePushBtn.setVisibility(View.VISIBLE);
            ballPaddingView.setVisibility(View.VISIBLE);
            onboardingAcceptPushBtn.setVisibility(View.VISIBLE);

        }else{
            footer.setText(R.string.onboarding_settings_save);
        }

        loadTags();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the master switch each time the screen resumes. Before the adapter exists, only
        // the switch is affected.
        updateSelectAllButton();

    }

    /**
     * Depends on mShowOnboardingHeader already being set. Outside onboarding mode, the on-site
     * section is hidden when the proximity framework is disabled. The toggle inside it can still
     * be found, so mOnSiteToggle may be non-null while hidden.
     */
    protected ViewGroup getListViewHeader(Context c) {
        ViewGroup result;

        if (!mShowOnboardingHeader) {
            result = (ViewGroup) LayoutInflater.from(c).inflate(R.layout.push_notifications_header, null, false);

            View pushNotificationsOnSiteWrapper = result.findViewById(R.id.push_tag_on_site_wrapper);

            int visibility = View.VISIBLE;
            if (!PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                visibility = View.GONE;
            }
            pushNotificationsOnSiteWrapper.setVisibility(visibility);

        } else {
            result = (ViewGroup) LayoutInflater.from(c).inflate(R.layout.push_tag_selection_header, null, false);

        }
        return result;
    }

    /**
     * Dispatches on the clicked view's id. Each matching branch returns, except the master switch
     * branch outside onboarding mode, which falls through without matching any later id.
     */
    @Override
    public void onClick(final View v) {

        if (v.getId() == R.id.push_tag_save_btn) {
            submitSelection(true);
            return;
        }

        // The master switch sets every tag to its new state. For example, with three tags and the
        // switch going from off to on, all three become registered and the switch stays on.
        if (v.getId() == R.id.push_tag_status_btn) {
            allSelected = !allSelected;
            updateAllTagRegistrations(v);

            // The on/off event is logged from mSelectBtn after the flip, and only in onboarding
            // mode.
            if(mShowOnboardingHeader && mSelectBtn.isChecked()){
                AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_push_notifications),
                        getString(R.string.analytics_action_toggle),
                        getString(R.string.analytics_label_on));

                return;
            }else if(mShowOnboardingHeader && !mSelectBtn.isChecked()){
                AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_push_notifications),
                        getString(R.string.analytics_action_toggle),
                        getString(R.string.analytics_label_off));

                return;
            }

        }

        if (v.getId() == R.id.gps_notification_status) {
            onClickReceiveGpsNotifications();
            return;
        }

        // Turning on-site on requires location permission. If permission is already granted, the
        // toggle flips straight away. Otherwise fine location is requested, and
        // onRequestPermissionsResult turns the toggle on if it is granted. Turning it off flips it
        // with no checks.
        if (v.getId() == R.id.push_tag_on_site_status_btn) {
            if (!((FestToggle)mOnSiteToggle).isChecked()) {
                if (PermissionsManager.isLocationPermissionGranted(getActivity())) {
                    updateToggle((FestToggle) mOnSiteToggle);
                } else {
                    List<String> missingList = new ArrayList<>();
                    List<String> permissionsList = new ArrayList<>();

                    // When the proximity framework is disabled nothing is requested, so the toggle
                    // stays off.
                    if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                        boolean missingLocationPermissions = false;

                        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            permissionsList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                            missingLocationPermissions = true;
                        }

                        if (missingLocationPermissions) {
                            missingList.add("Location");
                        }
                    }

                    // Both lists are filled under the same condition, so this is true exactly when
                    // fine location is not granted.
                    if (permissionsList.size() > 0 && missingList.size() > 0) {
                        String[] permissions = permissionsList
                                .toArray(new String[permissionsList.size()]);
                        // The request is made on the fragment so that the result, with code 100,
                        // comes back to this fragment's onRequestPermissionsResult.
                        PushTagSelectionFragment.this.requestPermissions(permissions, 100);
                    }

                }
            } else {
                updateToggle((FestToggle) mOnSiteToggle);
            }

            return;
        }

        // Disable unchecks the master switch and submits with result false, which also clears
        // every tag's registered flag.
        if(v.getId() == R.id.onboarding_pushtag_disable_btn){
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_push_notifications),
                    getString(R.string.analytics_action_button),
                    getString(R.string.analytics_label_disable));

            mSelectBtn.setChecked(false);
            submitSelection(false);

            return;
        }

        if(v.getId() == R.id.onboarding_pushtag_accept_btn){
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_onboarding_push_notifications),
                    getString(R.string.analytics_action_button),
                    getString(R.string.analytics_label_accept));

            // Accept saves with the master switch and tag flags exactly as the user left them.
            submitSelection(true);

        }
    }

    /**
     * Inverts the given toggle and does nothing for null. The parameter hides the field of the
     * same name.
     */
    protected void updateToggle(FestToggle mOnSiteToggle) {
        if (mOnSiteToggle != null) {
            if (mOnSiteToggle.isChecked()) {
                mOnSiteToggle.setChecked(false);
            } else {
                mOnSiteToggle.setChecked(true);
            }
        }
    }

    /**
     * result false means disable everything. GCM registration is checked first, then the
     * preference and tag flags are written, and then the on-site step runs. Every path of the
     * on-site step can end in onClickNext except the Bluetooth-off path, which waits for the
     * dialog.
     */
    private void submitSelection(boolean result) {
        if (getActivity() != null) {
            String error;

            error = GCMUtils.checkAndRegisterGCMIfNeeded(getActivity());

            // The preference first follows the master switch. The disable path below then forces
            // it to false even if the switch is on.
            PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(mSelectBtn.isChecked());

            if(!result){
                for (PushTag pushTag : tagData.tagList) {
                    pushTag.setRegistered(false);
                }

                // No tag is registered at this point, so this refreshes the rows without turning
                // the master switch back on.
                updateSelectAllButton();
                PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(false);

            }

            if (!error.isEmpty()) {
                GCMUtils.postRegistration();
            }

            // One analytics event is logged for each tag the PushTag store reports as registered
            // for the master app, read after the changes above.
            for (PushTag pushTag : PushTag.getAllRegisteredTags(PreferencesFactory.getGlobalPreferences().getMasterAppId())) {

                AnalyticsManagerVersion4.trackEvent(getActivity(),
                        getString(R.string.analytics_category_push_notifications),
                        getString(R.string.analytics_action_register_tag),
                        pushTag.getDisplayName());
            }
        }

        if (mShowOnSite && mOnSiteToggle != null) {

            // The on-site switch is on and proximity is enabled, so Bluetooth is needed. If it is
            // off, a dialog offers to enable it, and cancelling turns the on-site toggle back off.
            if (((FestToggle) mOnSiteToggle).isChecked() && PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                //turn bluetooth on
                if(!Utils.hasBluetoothOn()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.onsite_bluetooth_message)).setTitle(getString(R.string.onsite_bluetooth_enable));
                    builder.setNegativeButton(getString(R.string.onsite_bluetooth_enable_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateToggle((FestToggle) mOnSiteToggle);
                        }
                    });
                    builder.setPositiveButton(getString(R.string.onsite_bluetooth_enable_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // BluetoothAdapter.enable returns before Bluetooth is on, which is why
                            // the code polls for it below.
                            BluetoothAdapter.getDefaultAdapter().enable();
                            // Runs on a background thread, which polls every 500 ms until
                            // Bluetooth reports as on or the fragment is detached.
                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    //Our local thread priority
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                                    boolean hasBluetoothEnabled = Utils.hasBluetoothOn();

                                    //Poll until Bluetooth reports as enabled
                                    while(hasBluetoothEnabled == false && getActivity() != null){
                                        try {
                                            Thread.sleep(500l);
                                        } catch (InterruptedException e) {
                                            return;
                                        }
                                        hasBluetoothEnabled = Utils.hasBluetoothOn();
                                    }

                                    if (getActivity() != null) {
                                        // The toast and the follow-up work are posted to the UI
                                        // thread, since this loop runs on a plain background
                                        // thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), getString(R.string.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();
                                                // Without location permission, on-site stays
                                                // disabled and the screen does not advance.
                                                if(PermissionsManager.isLocationPermissionGranted(getActivity())) {
                                                    PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(true);
                                                    ProximityManager.init(getActivity().getApplicationContext());
                                                    onboardingListener.onClickNext();
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            dialog.dismiss();
                            new Thread(task).start();

                        }
                    });
                    builder.create().show();
                }

                // This check runs right after the dialog is shown. It completes the step only when
                // Bluetooth was already on; otherwise the dialog's thread completes it later.
                if(Utils.hasBluetoothOn()) {
                    if(PermissionsManager.isLocationPermissionGranted(getActivity().getApplicationContext())) {
                        PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(true);
                        ProximityManager.init(getActivity().getApplicationContext());
                        onboardingListener.onClickNext();
                    }
                }

            } else {
                // Reached when the on-site switch is off or proximity is disabled; on-site
                // notifications are then switched off before leaving.
                PreferencesFactory.getGlobalPreferences().setOnSiteNotificationsEnabled(false);
                onboardingListener.onClickNext();
            }

        } else {
            // When there is no on-site mode or no on-site toggle, saving leaves the screen
            // immediately.
            onboardingListener.onClickNext();
        }

    }

    public void onClickReceiveGpsNotifications() {
        // Opens the system location settings screen.
        Intent myIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        startActivity(myIntent);
    }

    /**
     * The toggle is flipped here in code, then its new state is copied to every tag in tagData.
     * Views that are not FestToggle are ignored.
     */
    protected void updateAllTagRegistrations(View v) {
        if (v instanceof FestToggle) {
            ((FestToggle)v).setChecked(!((FestToggle)v).isChecked());

            for (int i = 0; i < tagData.tagList.size(); i++) {
                PushTag tag = tagData.tagList.get(i);

                tag.setRegistered(((FestToggle)v).isChecked());

            }

            updateSelectAllButton();
        }
    }

    /**
     * The list fetched below does not feed the result. What this method does is store the prefix
     * in tagData, turn the master switch on if any tag is registered, and refresh the rows.
     */
    protected void updateSelectAllButton() {
        String preffix = PreferencesFactory.getGlobalPreferences().getPushNotificationPreffix();
        boolean usePreffix = !TextUtils.isEmpty(preffix);

        List<PushTag> tags = PushTag.getAllRegisteredTagsAsList(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        if (usePreffix) {
            tagData.preffix = preffix;
            for (PushTag tag : tags) {
                tag.getDisplayName().startsWith(preffix);
            }
        } else {
            tags.size();
        }

        // This can only turn the switch on. With tags A off and B on, it is checked at B and the
        // loop stops. With no tag registered, the switch keeps its current state.
        for (PushTag tag : tagData.tagList) {
            if (tag.isRegistered()) {
                mSelectBtn.setChecked(true);
                break;
            }
        }

        // The adapter is null until onReady builds it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public DataSet load() {

        // The cast requires the returned list to be an ArrayList.
        ArrayList<PushTag> pushTags = (ArrayList<PushTag>) PushTag.getNotAdHocTags(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        ArrayList<PushTag> result = new ArrayList<>(pushTags.size());

        String preffix = PreferencesFactory.getGlobalPreferences().getPushNotificationPreffix();
        boolean usePreffix = !TextUtils.isEmpty(preffix);

        // With a prefix, only tags whose name starts with it are kept. For example, with prefix
        // "en_", "en_news" is kept and "fr_news" is dropped. In onboarding mode every kept tag is
        // marked registered.
        if (usePreffix) {
            tagData.preffix = preffix;

            for (PushTag tag : pushTags) {
                if (tag.getDisplayName().startsWith(preffix)) {
                    if(mShowOnboardingHeader){
                        tag.setRegistered(true); //If this is the onboarding screen, we want preregged tags.
                    }

                    result.add(tag);
                }
            }

        } else {
            for (PushTag tag : pushTags) {
                if(mShowOnboardingHeader){
                    tag.setRegistered(true); //If this is the onboarding screen, we want preregged tags.
                }

                result.add(tag);
            }


        }
        // The results are written into the same tagData object that the adapter reads, and that
        // object is returned.
        tagData.usePreffix = usePreffix;
        tagData.tagList = result;
        mSkipTags = result;

        return tagData;
    }

    @Override
    public DataSet reload(DataSet current) {
        return load();
    }

    @Override
    public void process(DataSet data, Object payload) {

    }

    @Override
    public void onReady(DataSet data) {
        // Results that arrive after the fragment is detached are dropped.
        if (getActivity() == null) {
            return;
        }

        tagData = (UrbanAirshipTagDataSet) data;

        // The adapter is built only once, and only from a non-empty list. It keeps the data set it
        // was built with, so later deliveries are seen only if they are that same object.
        if (adapter == null) {
            if (tagData.tagList.size() > 0) {
                adapter = buildPushAdapter(tagData);
                listView.setAdapter(adapter);
                updateSelectAllButton();
            }
        }
    }

    /**
     * Each row click re-runs updateSelectAllButton, so registering any tag turns the master switch
     * on.
     */
    protected BaseAdapter buildPushAdapter(UrbanAirshipTagDataSet tags) {
        return new PushTagAdapter(this, tags, new OnTagItemClick() {
            @Override
            public void onClick() {
                updateSelectAllButton();
            }
        });
    }

    protected void loadTags() {
        if (getActivity() == null) {
            return;
        }

        // Passes this fragment to ModelCore as the DataSet loader, keyed by TAG. When the fragment
        // is detached, no request is made.
        ModelCore.getCore().requestDataSet(TAG, mLoader);
    }

    public void deniedLocationPermission() {
        Snackbar.make(getView(), R.string.location_permission_denied, Snackbar.LENGTH_LONG)
                .show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled, and an empty result array is ignored. Permission is
        // checked again rather than read from grantResults. A grant only turns the toggle on;
        // nothing is saved until submitSelection.
        if (grantResults.length > 0) {
            if (requestCode == 100) {
                if (!PermissionsManager.isLocationPermissionGranted(getActivity())) {
                    deniedLocationPermission();
                } else {
                    ((FestToggle) mOnSiteToggle).setChecked(true);
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * This is an inner class, so each instance belongs to a fragment instance. usePreffix tells
     * the adapter whether to strip preffix from the names it shows.
     */
    public class UrbanAirshipTagDataSet implements DataSet {
        public String preffix = "";
        public boolean usePreffix = false;
        public ArrayList<PushTag> tagList = new ArrayList<>();
    }

    /**
     * Called by the adapter after a row changes a tag's registered flag.
     */
    public interface OnTagItemClick {
        void onClick();
    }
}
