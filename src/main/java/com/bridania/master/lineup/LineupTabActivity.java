/*
 * Hosts the lineup screen as a pager of tabs, each backed by a fragment picked from app
 * preferences, the app mode and whether partners exist in the database. onCreate reads the intent
 * extras (title, filter ids, exclusion flags, a requested tab name), builds the adapter with the
 * tabs ordered by each tab's configured sort order, then selects any requested tab. Tabs are
 * looked up by a string tag, a LineupTab name, not by a fixed index, so navigation keeps working
 * when tabs are left out. A static pager reference lets goToLineupTab switch tabs without an
 * activity instance. Schedule pushes are cancelled on resume and triggered on pause.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.lineup.partner.PartnersFragment;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.ScheduleCallback;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.view.SwipeViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LineupTabActivity extends PagerActivity implements ScheduleCallback {

    public static final String TAG = "LineupTabActivity";

    /**
     * Extra holding a LineupTab name; onCreate selects that tab once the adapter exists.
     */
    public static final String 	OPEN_TAB_INTENT_STRING = "LineupOpenTabRequest";
    public static final String LINEUP_TITLE   = "lineup_title";
    public  static final String EXTRA_EXCLUDE_MY_SCHEDULE 	= "exclude_my_schedule";
    public  static final String EXTRA_HIDE_FILTER_SPINNER	= "hide_filter_spinner";
    public  static final String EXTRA_SHOW_SLIDE_MENU 		= "show_slide_menu";

    protected boolean mExcludeMySchedule;
    protected boolean mHideFilterSpinner;
    protected SimpleFragmentPagerAdapter mPagerAdapter;
    /**
     * Static so goToLineupTab can reach it; it points at the pager of the most recently created
     * instance and is null until an onCreate has run.
     */
    protected static SwipeViewPager mPager;
    private AppPreferences preferences;

    public LineupTabActivity() {
        // The preferences are captured once here and used by getSortOrder and getTabTitle; the
        // other checks in buildAdapter ask PreferencesFactory again each time.
        this.preferences = PreferencesFactory.getActiveAppPreferences();
    }

    public static Intent createIntent(Context context, String title) {
        Intent intent = new Intent(context, LaunchManager.getLineupTabActivity(context));
        intent.putExtra(LINEUP_TITLE, title);
        return intent;
    }

    public static Intent createIntent(Context context, long[] filterIds, String title) {
        Intent intent = new Intent(context, LaunchManager.getLineupTabActivity(context));
        // The same key that getFilterIds reads and that buildAdapter forwards to the tab
        // fragments.
        intent.putExtra("event_type_filter_ids", filterIds);
        intent.putExtra(LINEUP_TITLE, title);
        return intent;
    }

    public static Intent createIntentForTab(Context context, AppPreferences.LineupTab tabToOpen){
        Intent intent = new Intent(context, LaunchManager.getLineupTabActivity(context));
        intent.putExtra(OPEN_TAB_INTENT_STRING, tabToOpen.name());
        return intent;
    }

    public long[] getFilterIds() {
        // Returns null when no ids were passed, which buildAdapter treats the same as an empty
        // array.
        return getIntent().getExtras().getLongArray("event_type_filter_ids");
    }

    public String getPassedTitle() {
        // Falls back to the lineup_title string resource when no title extra was passed.
        return getIntent().getExtras().getString(LINEUP_TITLE, getString(R.string.lineup_title));
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(this.getPassedTitle());
        new StringBuilder("LineupTabActivity - onCreate - event type: ").append(getFilterIds());

        Bundle extras = getIntent().getExtras();
        // Both flags default to false, so My Schedule and the filter spinner show unless the
        // launcher opts out; they are read before buildAdapter, which uses them.
        mExcludeMySchedule = BundleChecker.getExtra(EXTRA_EXCLUDE_MY_SCHEDULE, false, extras);
        mHideFilterSpinner = BundleChecker.getExtra(EXTRA_HIDE_FILTER_SPINNER, false, extras);

        mPagerAdapter = buildAdapter();
        setPagerAdapter(mPagerAdapter);
        mPager = (SwipeViewPager) this.findViewById(R.id.pager);

        setOffscreenPageLimit(1);

        String openTabRequest = BundleChecker.getExtra(OPEN_TAB_INTENT_STRING, null, getIntent().getExtras());
        // Must come after the adapter is built, because showRequestedTab looks positions up in
        // mPagerAdapter.
        if(openTabRequest != null) showRequestedTab(openTabRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.handleNotification(getIntent(), this);
        Utils.handleSpecialLaunch(getIntent(), this);

        if (getIntent().getBooleanExtra(EXTRA_SHOW_SLIDE_MENU, false)) {
            // The extra is removed after use, so the drawer opens once and not on every later
            // resume with the same intent.
            getIntent().removeExtra(EXTRA_SHOW_SLIDE_MENU);
            openDrawer(BaseActivity.Direction.LEFT);
        }

        // Schedule pushes are held back while this screen is in front and triggered again in
        // onPause.
        ScheduleShareManager.cancelSchedulePush();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScheduleShareManager.triggerSchedulePush();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // For a search the data string must be a numeric artist id; any other text is
            // ignored.
            Long artistID;
            // A null data string also throws NumberFormatException here, so it also ends up as 0.
            try {
                artistID = Long.valueOf(intent.getDataString());
            } catch (NumberFormatException e) {
                artistID = 0L;
            }

            // Only positive ids act: the lineup tab is selected and the artist detail screen is
            // opened on top of it.
            if (artistID > 0) {
                setSelectedNavigationIndex(mPagerAdapter.getPosition(AppPreferences.LineupTab.LINEUP.name()));
                startActivity(ArtistDetailActivity.createArtistIntent(this, artistID));
            }
        }

        super.onNewIntent(intent);
    }


    /**
     * Puts each enabled tab in a map keyed by its configured sort order, then adds the tabs in
     * ascending key order. Two tabs with the same sort order share one key, so the later put
     * replaces the earlier one.
     */
    protected SimpleFragmentPagerAdapter buildAdapter() {

        List<SimpleFragmentPagerAdapter.FragmentParams> params = new ArrayList<>();
        // The Partners tab is added only when this list is non-empty and showSponsorTab is also
        // true.
        List<Long> partners = ModelQueries.getPartners(DatabaseFactory.getAppDatabase());

        Bundle bundle = new Bundle();

        // Null and empty filter ids are both stored as null, so the tab fragments see a single 'no
        // filter' value.
        if (getFilterIds() != null && getFilterIds().length > 0) {
            bundle.putLongArray("event_type_filter_ids", getFilterIds());
        } else {
            bundle.putLongArray("event_type_filter_ids", null);
        }

        bundle.putBoolean("hide_filter_spinner", mHideFilterSpinner);

        HashMap<Integer, SimpleFragmentPagerAdapter.FragmentParams> adapterMap = new HashMap<>();

        // The Lineup tab is dropped when preferences say to remove it; otherwise tour mode picks
        // the tour fragment.
        if (!PreferencesFactory.getActiveAppPreferences().getShouldRemoveLineup()) {
            if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                adapterMap.put(getSortOrder(AppPreferences.LineupTab.LINEUP), new SimpleFragmentPagerAdapter.FragmentParams(TourLineupFragment.class, getTabTitle(AppPreferences.LineupTab.LINEUP), AppPreferences.LineupTab.LINEUP.name(), bundle));
            } else {
                adapterMap.put(getSortOrder(AppPreferences.LineupTab.LINEUP), new SimpleFragmentPagerAdapter.FragmentParams(LineupFragment.class, getTabTitle(AppPreferences.LineupTab.LINEUP), AppPreferences.LineupTab.LINEUP.name(), bundle));
            }
        }

        // The times tab is always added; its sort order and title come from TIMES, but its tag is
        // WHEN, which showRequestedTab and goToLineupTab look up.
        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR){
            adapterMap.put(getSortOrder(AppPreferences.LineupTab.TIMES), new SimpleFragmentPagerAdapter.FragmentParams(TourWhenFragment.class, getTabTitle(AppPreferences.LineupTab.TIMES), AppPreferences.LineupTab.WHEN.name(), bundle));
        } else {
            adapterMap.put(getSortOrder(AppPreferences.LineupTab.TIMES), new SimpleFragmentPagerAdapter.FragmentParams(WhenFragment.class, getTabTitle(AppPreferences.LineupTab.TIMES), AppPreferences.LineupTab.WHEN.name(), bundle));
        }

        if (!PreferencesFactory.getActiveAppPreferences().getShouldRemoveWhere()) {
            // Sort order and title come from STAGES, but the tag is WHERE.
            adapterMap.put(getSortOrder(AppPreferences.LineupTab.STAGES), new SimpleFragmentPagerAdapter.FragmentParams(WhereFragment.class, getTabTitle(AppPreferences.LineupTab.STAGES), AppPreferences.LineupTab.WHERE.name(), bundle));
        }

        if (!PreferencesFactory.getActiveAppPreferences().getShouldRemoveWhatsHot()) {
            adapterMap.put(getSortOrder(AppPreferences.LineupTab.WHATS_HOT), new SimpleFragmentPagerAdapter.FragmentParams(WhatsHotFragment.class, getTabTitle(AppPreferences.LineupTab.WHATS_HOT), AppPreferences.LineupTab.WHATS_HOT.name(), bundle));
        }

        if (showMyScheduleTab()) {
            // My Schedule gets its own bundle: it carries the filter ids only when preferences ask
            // for them, and it has no hide_filter_spinner flag.
            Bundle myScheduleBundle = new Bundle();

            if (PreferencesFactory.getActiveAppPreferences().getShouldFilterMySchedule()) {
                myScheduleBundle.putLongArray("event_type_filter_ids", getFilterIds());
            } else {
                myScheduleBundle.putLongArray("event_type_filter_ids", null);
            }

            Class clazz  = MyScheduleFragment.class;

            // When schedule sharing is enabled globally, the sharing fragment takes the place of
            // the plain one.
            if (PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()) {
                clazz = ScheduleSharingFragment.class;
            }

            adapterMap.put(getSortOrder(AppPreferences.LineupTab.MY_SCHEDULE), new SimpleFragmentPagerAdapter.FragmentParams(clazz, getTabTitle(AppPreferences.LineupTab.MY_SCHEDULE), AppPreferences.LineupTab.MY_SCHEDULE.name(), myScheduleBundle));
        }

        if (showSponsorTab() && !partners.isEmpty()) {
            // Placed by getPartnersSortOrder, so a subclass can override that method to move this
            // tab.
            adapterMap.put(getPartnersSortOrder(), new SimpleFragmentPagerAdapter.FragmentParams(PartnersFragment.class, this.getTabTitle(AppPreferences.LineupTab.PARTNERS), AppPreferences.LineupTab.PARTNERS.name(), bundle));
        }

        if (showTypesTab()) {
            adapterMap.put(this.getSortOrder(AppPreferences.LineupTab.TYPES), new SimpleFragmentPagerAdapter.FragmentParams(EventTypesFragment.class, this.getTabTitle(AppPreferences.LineupTab.TYPES), AppPreferences.LineupTab.TYPES.name(), bundle));
        }

        // Tabs are added in ascending order of their non-negative sort orders; gaps are allowed.
        List<Integer> sortOrders = new ArrayList<>(adapterMap.keySet());
        Collections.sort(sortOrders);
        for (Integer i : sortOrders) {
            // Negative sort orders are skipped, which keeps a tab out. Example: the map {2: WHEN,
            // -1: WHERE, 0: LINEUP} sorts to -1, 0, 2 and yields LINEUP, then WHEN.
            if (i >= 0 && adapterMap.get(i) != null) {
                params.add(adapterMap.get(i));
            }
        }

        // With a single tab, the tab strip is hidden.
        if(params.size() == 1 ) {
            this.mTabLayout.setVisibility(View.GONE);
        }

        return new SimpleFragmentPagerAdapter(this, params);
    }

    public boolean showMyScheduleTab() {
        // Hidden when either the launching intent or the preferences exclude it.
        return !mExcludeMySchedule && !PreferencesFactory.getActiveAppPreferences().isMyScheduleExcludedFromLineupTab();
    }

    public boolean showTypesTab() {
        return PreferencesFactory.getActiveAppPreferences().getShouldShowTypesTab();
    }

    public int getPartnersSortOrder() {
        return getSortOrder(AppPreferences.LineupTab.PARTNERS);
    }

    public boolean showSponsorTab() {
        // True only if partners exist in the database and the sponsors tab is enabled in
        // preferences.
        return !ModelQueries.getPartners(DatabaseFactory.getAppDatabase()).isEmpty() &&
                PreferencesFactory.getActiveAppPreferences().getSponsorsTabEnabled();
    }
    
    protected int getSortOrder(AppPreferences.LineupTab lineupTab){
        // Reads from the preferences captured in the constructor.
        return preferences.getLineupTabSort(lineupTab);
    }

    protected String getTabTitle(AppPreferences.LineupTab lineupTab){
        return preferences.getLineupTabTitle(lineupTab);
    }
    
    /**
     * Selects by the tab's position in the adapter, found by its tag. Unknown names select
     * index 0.
     */
    public void showRequestedTab(String tabName){
        int selectedTab = 0;
        // TIMES and STAGES names match no branch, so they select index 0; callers pass WHEN or
        // WHERE instead.
        if(tabName.equals(AppPreferences.LineupTab.LINEUP.name())){
            selectedTab = mPagerAdapter.getPosition(AppPreferences.LineupTab.LINEUP.name());
        }else if(tabName.equals(AppPreferences.LineupTab.MY_SCHEDULE.name())){
            selectedTab = mPagerAdapter.getPosition(AppPreferences.LineupTab.MY_SCHEDULE.name());
        }else if(tabName.equals(AppPreferences.LineupTab.WHEN.name())){
            selectedTab = mPagerAdapter.getPosition(AppPreferences.LineupTab.WHEN.name());
        }else if(tabName.equals(AppPreferences.LineupTab.WHERE.name())){
            selectedTab = mPagerAdapter.getPosition(AppPreferences.LineupTab.WHERE.name());
        }else if(tabName.equals(AppPreferences.LineupTab.WHATS_HOT.name())){
            selectedTab = mPagerAdapter.getPosition(AppPreferences.LineupTab.WHATS_HOT.name());
        }else if (tabName.equals(AppPreferences.LineupTab.PARTNERS.name())) {
            selectedTab = mPagerAdapter.getPosition(AppPreferences.LineupTab.PARTNERS.name());
        }else if (tabName.equals(AppPreferences.LineupTab.TYPES.name())) {
            selectedTab = mPagerAdapter.getPosition(AppPreferences.LineupTab.TYPES.name());
        }
        setSelectedNavigationIndex(selectedTab);
    }

    @Override
    public void onClickLineup() {
        // Like showRequestedTab, this finds the position by tag in the adapter, so it still
        // works when some tabs are left out.
        this.setSelectedNavigationIndex(this.mPagerAdapter.getPosition(AppPreferences.LineupTab.LINEUP.name()));
    }

    public static void goToLineupTab(AppPreferences.LineupTab tab) {
        // TIMES and STAGES tabs are tagged WHEN and WHERE in the adapter.
        String tag = tab == AppPreferences.LineupTab.TIMES ? AppPreferences.LineupTab.WHEN.name()
                : tab == AppPreferences.LineupTab.STAGES ? AppPreferences.LineupTab.WHERE.name() : tab.name();
        // Needs the static mPager set by an earlier onCreate; getPosition finds the tab by tag
        // wherever its sort order placed it.
        mPager.setCurrentItem(((SimpleFragmentPagerAdapter) mPager.getAdapter()).getPosition(tag));
    }
}
