/*
 * Runs a scavenger hunt over POIs loaded from the subtype ids in a resource array, listed
 * alphabetically. The screen is a ViewFlipper whose children are picked by the EXPLORE_* constants
 * through goToView. Tapping a POI's scan button records it in selectedPoiId and starts a ZXing
 * barcode scan. When the scanned number equals that id, the POI is marked verified in the explore
 * preferences and the list is rebuilt. The hunt counts as complete once the configured number of
 * POIs are verified, or all of them are, which changes the header and allows the coupon to be
 * redeemed once.
 */
package com.bridania.master.scavenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PoiExplorePreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.retail.poi.POIAdapter;
import com.bridania.master.settings.SettingsActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScavengerHuntActivity extends BaseActivity {

    /**
     * Means no screen has been shown yet. It is never passed to the flipper.
     */
    public static final int NO_VIEW = -1;

    /**
     * The values 0 to 3 double as child indices of the ViewFlipper, so their order must match the
     * children in the layout.
     */
    public static final int EXPLORE_START_VIEW = 0;

    public static final int EXPLORE_LIST_VIEW = 1;

    public static final int EXPLORE_SCAN_SUCCESS = 2;

    public static final int EXPLORE_ALL_COMPLETE = 3;

    /**
     * Being static, this is read once when the class loads, so later changes to the preference are
     * not picked up while the process runs.
     */
    public static final int EXPLORE_ITEMS_NEEDED_TO_COMPLETE = PreferencesFactory.getActiveAppPreferences().getScavengerHuntScansToWin();

    private ExplorePoiHolder exploreData;

    /**
     * Filled from a resource array by loadCategoryNames.
     */
    private ArrayList<String> excludedCategories;

    private int currentView = NO_VIEW;

    private int previousView = NO_VIEW;

    /**
     * Shared state between a scan click, the scan result, the success screen and sharing. It holds
     * the POI whose scan button was tapped last.
     */
    private long selectedPoiId;

    private Dialog dialog = null;

    private ListView exploreListView;

    private int subtypeIds[];

    private POIAdapter poiAdapter;

    private ViewFlipper viewFlipper;

    private PoiExplorePreferences explorePreferences = PreferencesFactory.getActivePoiExplorePreferences();

    private SocialPreferences socialPreferences = PreferencesFactory.getActiveSocialPreferences();

    private TextView unlockedItemText;

    private TextView headerText;

    public static Intent createIntent(Context context) {
        return new Intent(context, ScavengerHuntActivity.class);
    }

    /**
     * The views are looked up before load() because it sets the list adapter, and load() runs
     * before updateHeader() because isExploreComplete iterates over the data that load() builds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.poi_explore_activity);

        setTitle(getString(R.string.scavenger_hunt_title));

        subtypeIds = getResources().getIntArray(R.array.scavenger_hunt_subtypes);

        exploreListView = (ListView) findViewById(R.id.poi_explore_list_view);
        viewFlipper = (ViewFlipper) findViewById(R.id.poi_explore_view_flipper);

        unlockedItemText = (TextView) findViewById(R.id.scan_success_unlocked_item);

        ViewGroup header = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.chart_course_header, null);
        headerText = (TextView) header.findViewById(R.id.chart_course_header_text);
        // The header is added before load() sets the adapter, which is the order older ListView
        // versions require. Passing false makes the header non-selectable in the list.
        exploreListView.addHeaderView(header, null, false);

        excludedCategories = new ArrayList<String>();

        load(false);

        // decide whether to show the first view, or the list view
        if (explorePreferences.getUserHasStartedExploring() == false) {
            goToView(EXPLORE_START_VIEW);
        } else if(explorePreferences.getUserHasStartedExploring()){
            goToView(EXPLORE_LIST_VIEW);
        }

        updateHeader();
    }

    private void updateHeader() {
        headerText.setText(isExploreComplete() ? R.string.scavenger_header_finished : R.string.scavenger_header_in_progress);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When the user is already logged in to Facebook, this does nothing.
     */
    public void onClickFacebook(View mView) {
        // The user tapped on 'share to facebook' button
        if (!socialPreferences.isFacebookLoggedIn()) {
            startActivity(SettingsActivity.createIntentForAutoLoginFacebook(this));
        }
    }

    public void onClickExploreScan(View mView) {
        // Each scan button carries its POI id as a Long tag, which is unboxed here.
        selectedPoiId = (Long) mView.getTag();
        String selectedPoiName = ModelQueries.getPOINameFromPOIId(DatabaseFactory.getAppDatabase(), selectedPoiId);
        AnalyticsManagerVersion4.trackEvent(getApplicationContext(), getString(R.string.analytics_category_games),
            getString(R.string.analytics_action_scavenger_scan) + selectedPoiName,
            getString(R.string.analytics_label_scavenger_hunt));
        // The analytics event above fires even for a POI that is already verified, but the scanner
        // opens only for unverified ones. Its result comes back to onActivityResult under
        // IntentIntegrator.REQUEST_CODE.
        if (explorePreferences.getIsPOIVerified(selectedPoiId) == false) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.initiateScan();
        }
    }

    public void onClickPost(View mView) {
        // Share the found POI through the system share chooser.
        String selectedPoiName = ModelQueries.getPOINameFromPOIId(DatabaseFactory.getAppDatabase(), selectedPoiId);

        // The selected POI name is inserted into the share template.
        String textShare = getString(R.string.scavenger_share_msg, selectedPoiName);

        Intent postIntent = new Intent(Intent.ACTION_SEND);
        postIntent.putExtra(Intent.EXTRA_TEXT, textShare);
        postIntent.setType("text/plain");

        startActivity(Intent.createChooser(postIntent, "Share Scavenger Info"));
        // The flipper switches back to the list as soon as the chooser has been started.
        goToView(EXPLORE_LIST_VIEW);

    }

    public void onClickStartExploring(View mView) {
        // Update the preference, then goto the list view
        explorePreferences.setUserHasStartedExploring(true);
        AnalyticsManagerVersion4.trackEvent(getApplicationContext(), getString(R.string.analytics_category_games),
            getString(R.string.analytics_action_scavenger_start_game),
            getString(R.string.analytics_label_scavenger_hunt));
        goToView(EXPLORE_LIST_VIEW);
    }

    public void onClickSkipPost(View mView) {
        goToView(EXPLORE_LIST_VIEW);
    }

    public void onClickRedeem(View mView) {
        showRedeemNowDialog();
    }

    public void onClickHeader(View view) {
        // The completion screen can be reached only once the hunt is complete and before the
        // coupon has been used.
        if (isExploreComplete() && !explorePreferences.getUserHasUsedCoupon()) {
            goToView(EXPLORE_ALL_COMPLETE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 77) {
            goToView(EXPLORE_LIST_VIEW);
        }

        // For ZXing barcode scanning
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // A null result means the result did not come from the scanner, and it is ignored.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult == null) {
                return;
            }

            // handle scan result
            String scanContent = scanResult.getContents();
            if (scanContent != null) {
                try {
                    // parse the scanned string into with an id #.
                    long scannedId = Long.parseLong(scanContent);

                    if (scannedId == selectedPoiId) {
                        // verify the bar id
                        explorePreferences.setIsPOIVerified(String.valueOf(scannedId), true);

                        // change the header
                        updateHeader();

                        // update the list
                        load(true);

                        // go to the item found screen
                        goToView(EXPLORE_SCAN_SUCCESS);
                    } else {
                        goToView(EXPLORE_LIST_VIEW);
                        showScanFailedDialog();
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                Toast toast = Toast.makeText(this, "No Result", Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }

    /**
     * The dialog has a single OK button that only closes it.
     */
    public void showScanFailedDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setTitle(R.string.scan_failed_dialog_title);
        alertDialog.setMessage(R.string.scan_failed_dialog_message);
        alertDialog.create().show();
    }

    public void showRedeemNowDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // The coupon is marked used and the list shown only through the "yes" button, which sits
        // in the negative slot. "Not now" just closes the dialog.
        alertDialog.setPositiveButton(getString(R.string.general_not_now), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.general_yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                AnalyticsManagerVersion4.trackEvent(getApplicationContext(), getString(R.string.analytics_category_games),
                    getString(R.string.analytics_action_scavenger_redeem),
                    getString(R.string.analytics_label_scavenger_hunt));

                explorePreferences.setUserHasUsedCoupon(true);

                goToView(EXPLORE_LIST_VIEW);
            }
        });
        alertDialog.setTitle(getString(R.string.redeem_now));
        alertDialog.setMessage(getString(R.string.redeem_dialog_msg));
        alertDialog.create().show();
    }

    /**
     * Every screen change closes the keyboard and logs a screen view. For the success screen, the
     * unlocked text is filled as "the " plus the POI name.
     */
    public void goToView(int whichView) {

        hideKeyboard();

        switch (whichView) {
            // which view did the user request?
            case EXPLORE_START_VIEW:
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_landing));

                break;
            case EXPLORE_LIST_VIEW:
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_list));
                break;
            case EXPLORE_SCAN_SUCCESS:
                String selectedPoiName = ModelQueries.getPOINameFromPOIId(DatabaseFactory.getAppDatabase(), selectedPoiId);
                unlockedItemText.setText("the " + selectedPoiName);
                AnalyticsManagerVersion4.trackScreenView(this,
                        getString(R.string.analytics_screen_scavenger_hunt_success) + selectedPoiName);

                break;
            case EXPLORE_ALL_COMPLETE:

                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_complete));

                break;
            default:
                break;
        }

        // set the viewIndexes
        if (previousView == NO_VIEW) {
            previousView = NO_VIEW;
        } else {
            previousView = currentView;
        }
        currentView = whichView;

        // set the view
        viewFlipper.setDisplayedChild(whichView);

    }


    /**
     * For example, with a threshold of 5, eight POIs with 5 verified count as complete, and so do
     * three POIs with all verified. An empty list also counts as complete, since all_verified
     * stays true.
     */
    public boolean isExploreComplete() {

        boolean all_verified = true;
        int verified = 0;
        for (int i=0; i < exploreData.pois.size(); i++) {
            if (explorePreferences.getIsPOIVerified(exploreData.pois.get(i).getId())) {
                verified++;
            } else {
                all_verified = false;
            }
        }

        return (verified >= EXPLORE_ITEMS_NEEDED_TO_COMPLETE || all_verified);
    }

    /**
     * Category names are loaded only when loadInBackground is false, as it is from onCreate, which
     * keeps the reload after a scan from appending the same names again. A new adapter is created
     * on every call.
     */
    public void load(final boolean loadInBackground) {

        if (!loadInBackground) {
            loadCategoryNames();
        }
        loadExploreData();

        poiAdapter = new POIAdapter(this, exploreData.pois, POIAdapter.POIListType.poi_explore, null);

        exploreListView.setAdapter(poiAdapter);
    }

    /**
     * This appends to the list without clearing it, so each call adds the full array again.
     */
    public void loadCategoryNames() {
        // populate excluded categories
        for (String category : getResources().getStringArray(R.array.poi_excluded_categories)) {
            excludedCategories.add(category);
        }
    }

    public void loadExploreData() {
        // A new holder replaces the old data each time, so a reload reflects the current database.
        // The lists for the subtypes are appended in the order their ids appear in the array.
        exploreData = new ExplorePoiHolder();
        List<POI> explorePois;
        for (int i = 0; i < subtypeIds.length; i++) {
            explorePois = POI.LOADER.loadPOIsFromSubtypeId(DatabaseFactory.getAppDatabase(), subtypeIds[i]);
            exploreData.pois.addAll(explorePois);
        }

        // sort it alphabetically
        Collections.sort(exploreData.pois, new Comparator() {

            // Null names sort last. A leading "the " is ignored and case does not matter, so "The
            // Anchor" compares as "anchor" and comes before "Bistro".
            public int compare(Object obj1, Object obj2) {

                String t1 = ((POI) obj1).getName();
                String t2 = ((POI) obj2).getName();

                if (t1 == null && t2 == null) {
                    return 0;
                } else if (t1 == null) {
                    return 1;
                } else if (t2 == null) {
                    return -1;
                }

                if (t1.toLowerCase().startsWith("the ")) {
                    t1 = t1.substring(4);
                }

                if (t2.toLowerCase().startsWith("the ")) {
                    t2 = t2.substring(4);
                }

                return t1.toLowerCase().compareTo(t2.toLowerCase());
            }

        });
    }

    public void hideKeyboard() {
        // If keyboard is currently open, close it
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            // With no focused view getCurrentFocus returns null and the exception is swallowed.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // pass nothing if the view doesn't exist
        }
    }

    /**
     * Filled by loadExploreData and read by the adapter and isExploreComplete.
     */
    private static final class ExplorePoiHolder implements DataSet {
        public final ArrayList<POI> pois = new ArrayList<POI>();
    }
}
