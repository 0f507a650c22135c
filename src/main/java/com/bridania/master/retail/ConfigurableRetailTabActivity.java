/*
 * Shows a swipeable set of tabs, one per map pin category plus an optional My Menu tab, using the
 * category ids and flags passed as intent extras by the static factory methods. onCreate requires
 * the category id array. It then calls addTabs, which orders the tabs by sort order and installs
 * the pager adapter that every later tab-index lookup goes through. The selected tab comes from
 * intent extras at start and from menu callbacks later, some of them deferred by 100 ms through a
 * Handler. onResume forwards a one-time "poi_id" extra to the detail screen.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter.FragmentParams;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ConfigurableRetailTabActivity extends PagerActivity implements MyMenuFragment.Callback {

	/**
	 * Key for the long[] of category ids, one POI tab per id; onCreate throws when it is absent.
	 */
	protected static String EXTRA_POI_IDS = "poi_ids";
	public static String EXTRA_SELECTED_TAB = "retail_selected_tab";
	public static String EXTRA_TITLE = "retail_tab_title";
	protected static String EXTRA_WHATS_HOT = "whats_hot";
	public static String EXTRA_MY_MENU = "my_menu";
    /**
     * Built by addTabs during onCreate and used for every title-to-position lookup, so it is null
     * until addTabs has run.
     */
    protected SimpleFragmentPagerAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        /**Let's throw an exception if the required intent extras aren't present*/
        BundleChecker.getExtraOrThrow(EXTRA_POI_IDS, long[].class, getIntent().getExtras());
        
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        
        addTabs();

        // Looks up the position of the tab whose title matches the "retail_selected_tab" extra,
        // read with null as the default.
        int index = mAdapter.getPosition(BundleChecker.getExtra(EXTRA_SELECTED_TAB, null, getIntent().getExtras()));
        setSelectedNavigationIndex(index);
        // After 100 ms the tab is set again, to the "selected_tab" index put in by
        // createSelectTabIntent, or to 0 when that extra is absent, so this later call replaces
        // the selection made just above.
        final int selectedTab = getIntent().getIntExtra("selected_tab", -1);
        new Handler().postDelayed(new Runnable(){
            public void run() {
            	setSelectedNavigationIndex(selectedTab != -1 ? selectedTab : 0);
            }
        }, 100);
    }

    @Override
    public void onClickFood(View view) {
    	// The tapped view's tag must be a String holding a tab title; a title with no tab gives
    	// -1, which falls back to the first tab.
    	String tag = (String) view.getTag();
        int index = mAdapter.getPosition(tag);
        setSelectedNavigationIndex(index == -1 ? 0 : index);
        super.closeMenu();
    }

    @Override
    public void onClickSelectTab(View view) {
    	// The tag must hold a decimal category id or parseInt throws NumberFormatException; for
    	// example a tag of "12" looks up the name of category 12 and selects the tab with that
    	// title.
    	final int tabId = Integer.parseInt(view.getTag().toString());

        new Handler().postDelayed(new Runnable(){
            public void run() {
            	// The category's tab is looked up in the adapter by its name, which is also its tag.
            	int index = tabId != -1 ? mAdapter.getPosition(ModelQueries.getMapPinCategoryNameById(DatabaseFactory.getAppDatabase(), tabId)) : -1;
            	setSelectedNavigationIndex(index == -1 ? 0 : index);
            }
        }, 100);
        // The menu closes at once, before the delayed tab change runs.
        super.closeMenu();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The "poi_id" extra is removed once used, so the detail screen opens only once.
		String poiID = getIntent().getStringExtra("poi_id");
		// Only a non-empty id starts the detail screen; the id is passed on as a String under the
		// same key.
		if(poiID != null && !"".equalsIgnoreCase(poiID)) {
			getIntent().removeExtra("poi_id");
			Intent poiIntent = new Intent(this, POIDetailActivity.class);
			poiIntent.putExtra("poi_id", poiID);
			startActivity(poiIntent);
		}
	}

	@Override
	protected void trackPageView(int position) {
		// Each page view is reported with the tab's title appended to "POI Section: ".
		AnalyticsManagerVersion4.trackScreenView(this, "POI Section: " + mAdapter.getTitleForPosition(position).toString());
	}

	/**Create a standard intent with default tabs.*/
	public static Intent createStandardIntent(Context context) {
        // Both flags are read from preferences when the intent is built and travel as extras, so
        // addTabs takes the My Menu flag from the intent.
        boolean hasWhatsHot = PreferencesFactory.getGlobalPreferences().hasRetailWhatsHotEnabled();
        boolean hasMyMenu = PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled();

        //Get the names of the hidden pin categories
        String[] hiddenPOICategoryNames = context.getResources().getStringArray(R.array.poi_excluded_categories);

        //Get the array list of category ids
        List<Long> ids = MapPinCategories.LOADER.getCategoryIdsInOrder();

        // Unless excluded categories are to be shown, each excluded name is turned into its
        // category id and that id is dropped from the list. A failed lookup, such as one yielding
        // null so that longValue throws, is printed and skipped, and the remaining names still
        // apply.
        if(!PreferencesFactory.getActiveAppPreferences().shouldShowExcludedPOIs()) {
            for (int i = 0; i < hiddenPOICategoryNames.length; ++i) {
                try {
                    // Boxing with Long.valueOf makes this List.remove(Object), which drops the
                    // first equal id, rather than remove(int), which would drop by position.
                    ids.remove(Long.valueOf(ModelQueries.getPOICategoryIdFromCategoryName(DatabaseFactory.getAppDatabase(), hiddenPOICategoryNames[i]).longValue()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //Return the new intent
        return createIntent(context, ids, hasWhatsHot, hasMyMenu, context.getString(R.string.eat_drink_shop_title));
	}

    /**Create Select Tab Intent.*/
    public static Intent createSelectTabIntent(Context context, int index) {
        boolean hasWhatsHot = PreferencesFactory.getGlobalPreferences().hasRetailWhatsHotEnabled();
        boolean hasMyMenu = PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled();

        //Get the names of the hidden pin categories
        String[] hiddenPOICategoryNames = context.getResources().getStringArray(R.array.poi_excluded_categories);

        //Get the array list of category ids
        List<Long> ids = MapPinCategories.LOADER.getCategoryIdsInOrder();

        // Same filtering as createStandardIntent but without the try block, so a failed name
        // lookup throws out of this method.
        if(!PreferencesFactory.getActiveAppPreferences().shouldShowExcludedPOIs()) {
            for (int i = 0; i < hiddenPOICategoryNames.length; ++i) {
                ids.remove(Long.valueOf(ModelQueries.getPOICategoryIdFromCategoryName(DatabaseFactory.getAppDatabase(), hiddenPOICategoryNames[i]).longValue()));
            }
        }

        //Return the new intent
        return createSelectTabIntent(context, ids, hasWhatsHot, hasMyMenu, context.getString(R.string.eat_drink_shop_title), index);
    }

    @SuppressWarnings("unused")
    protected static Intent createSelectTabIntent(Context context, List<Long> ids, boolean whatsHot, boolean myMenu, String title, int index) {
        Intent intent = new Intent(context, ConfigurableRetailTabActivity.class);

        // A null list gives an empty array, so the required extra is still present; each element
        // is unboxed, so the list must not hold null.
        long[] idsArray = new long[ids != null ? ids.size() : 0];
        for (int i = 0; i < idsArray.length; i++) {
            idsArray[i] = ids.get(i);
        }

        intent.putExtra(EXTRA_POI_IDS, idsArray);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_WHATS_HOT, whatsHot);
        intent.putExtra(EXTRA_MY_MENU, myMenu);
        // Read by onCreate's delayed selection as a plain tab position, not as a category id.
        intent.putExtra("selected_tab", index);
        return intent;
    }

    /**
     * Same extras as createSelectTabIntent minus "selected_tab", so onCreate's delayed step falls
     * back to the first tab.
     */
    public static Intent createIntent(Context context, List<Long> ids, boolean whatsHot, boolean myMenu, String title) {
        Intent intent = new Intent(context, ConfigurableRetailTabActivity.class);

        long[] idsArray = new long[ids != null ? ids.size() : 0];
        for (int i = 0; i < idsArray.length; i++) {
            idsArray[i] = ids.get(i);
        }

        intent.putExtra(EXTRA_POI_IDS, idsArray);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_WHATS_HOT, whatsHot);
        intent.putExtra(EXTRA_MY_MENU, myMenu);
        return intent;
    }

    public void addTabs() {
        // Add the tabs to the activity
        List<FragmentParams> paramsList = new ArrayList<>();

        // Tabs are keyed by sort order, so of two tabs with the same sort order only the one put
        // last survives, and a category can take My Menu's slot.
        HashMap<Integer, FragmentParams> tabsMap = new HashMap<>();

        if(getIntent().getBooleanExtra(EXTRA_MY_MENU, false)) {
            tabsMap.put(PreferencesFactory.getActiveAppPreferences().getMyMenuSortOrder(), new FragmentParams(MyMenuFragment.class, getString(R.string.my_menu_title), getString(R.string.my_menu_title)));
        }


        long[] pins = getIntent().getLongArrayExtra(EXTRA_POI_IDS);
        for (int i = 0; i < pins.length; i++) {
            // The id is narrowed to int for the fragment's arguments, while the full long is used
            // for the name and sort order lookups.
            int pinId = (int) pins[i];
            Bundle pinBundle = new Bundle();
            pinBundle.putInt("PIN_CATEGORY_ID", pinId);

            String currentPin = ModelQueries.getMapPinCategoryNameById(DatabaseFactory.getAppDatabase(), pins[i]);

            tabsMap.put(getSortOrder(pins[i]), new FragmentParams(POIFragment.class, currentPin, currentPin, pinBundle));
        }

        // Sorting the keys ascending fixes the tab order; for example My Menu at order 2 and
        // categories at orders 5 and 1 give category 1, My Menu, category 5.
        List<Integer> keyList = new ArrayList<>(tabsMap.keySet());
        Collections.sort(keyList);

        FragmentParams fragmentParam;
        for(int indx : keyList) {
        	if((fragmentParam = tabsMap.get(indx)) == null) {
        		continue;
			}

            paramsList.add(fragmentParam);
        }

        mAdapter = new SimpleFragmentPagerAdapter(this, paramsList);
        setPagerAdapter(mAdapter);
    }
    

    /**
     * Call this method to add Fragment of type {@link FragmentParams} to the ViewPager
     * 
     * @param params FragmentParams
     */
    public void addFragmentTab(FragmentParams params) {
        // Requires addTabs to have built mAdapter; setting the adapter again makes the pager show
        // the appended tab.
        mAdapter.addItem(params);
        setPagerAdapter(mAdapter);
    }

    /**
     * 
     * Gets the Sort Order for the stated Category ID number
     * 
     * @param id the database ID of the category.
     */
    protected int getSortOrder(long id) {
        // The category row's sort order becomes the tab's key in addTabs.
        return ModelQueries.getPOISortOrderFromCategoryId(DatabaseFactory.getAppDatabase(), id);
    }

	@Override
	public void onClickGoToMenuItemTab() {
		// The stored position is used as is, with no check against the number of tabs.
		setSelectedNavigationIndex(PreferencesFactory.getActiveAppPreferences().getEatDrinkIndex());
	}
}
