/*
 * Runs the search screen, which has a query box, a recent-history list and tabbed results. A
 * non-empty submitted query is saved to history under the active app id, posted to the shared
 * SearchViewModel, and searched in lowercase through SearchDatabaseHelper. The view model then
 * publishes a SearchResults object. The observer builds one tab per non-empty result type
 * (artists, events, POIs) and pushes each list to per-type live data that the SearchFragment pages
 * observe. showResults, showNoResults and updateHistory switch which of the tab strip, pager,
 * history container and no-results view are visible. The history fragment is found by its
 * "history" tag.
 */
package com.bridania.master.search;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.SearchResults;

import java.util.LinkedHashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnSearchItemSelectedListener{
    public static final String TAG = "SearchActivity";

    private TabLayout               tabLayout;
    private ViewPager               viewPager;
    private SearchView              searchView;
    private FrameLayout             historyContainer;
    private LinearLayout            noResultsView;
    private SearchDatabaseHelper    databaseHelper;
    private SearchViewModel         viewModel;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.search_activity);

        // ADJUST_RESIZE makes the window shrink above the soft keyboard so the lists are not
        // covered by it. STATE_VISIBLE asks for the keyboard to be shown when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        databaseHelper = new SearchDatabaseHelper(this);
        // The view model is scoped to this activity, so each SearchFragment gets this same
        // instance and the same live data through ViewModelProviders.of(getActivity()).
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        viewModel.initialize();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        historyContainer = (FrameLayout)findViewById(R.id.history);
        searchView = (SearchView)findViewById(R.id.search_view);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        noResultsView = (LinearLayout) findViewById(R.id.no_results);
        // The no-results view stays hidden until a search comes back empty, an empty query is
        // submitted, or the search view is closed.
        noResultsView.setVisibility( View.GONE );

        // search_src_text is the support SearchView's internal text field. It is looked up
        // directly because SearchView offers no setter for its text size.
        TextView searchSrcText = (TextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchSrcText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        Drawable navButton;
        navButton = getResources().getDrawable(R.drawable.ic_close_black_36dp);
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource.
        DrawableCompat.setTint(navButton.mutate(), getResources().getColor(R.color.nav_bar_text_color));
        toolbar.setNavigationIcon(navButton);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
                // Must come right after finish(). The 0 means no enter animation for the screen
                // underneath, and the exit slides this one down.
                overridePendingTransition( 0, R.anim.out_to_bottom );
            }
        });

        // Both callbacks are empty, so the search screen works the same whether the login succeeds
        // or fails.
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }
        });

        searchView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Expanding on any click makes the whole bar a tap target, not just its icon.
                searchView.setIconified( false );
            }
        } );

        searchView.setOnCloseListener( new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                showNoResults();
                // Returning false keeps SearchView's default close handling.
                return false;
            }
        });

        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit( String query ) {
                // Submitting an empty query refreshes the history and shows the no-results view
                // instead of searching.
                if (query.length() == 0) {
                    updateHistory();
                    showNoResults();
                } else {
                    AnalyticsManagerVersion4.trackEvent( getApplicationContext(),
                    getString( R.string.analytics_category_universal_search ),
                    getString( R.string.analytics_action_universal_search_click ),
                    getString( R.string.analytics_label_universal_search_run_query ) );

                    showResults();
                    GlobalPreferences preferences = PreferencesFactory.getGlobalPreferences();
                    int appId = preferences.getActiveAppId();
                    // The history keeps the term as typed, scoped to the active app id, while the
                    // search uses the lowercase form. For example, "Main Stage" is stored and
                    // posted as is but searched as "main stage".
                    databaseHelper.addHistoryEntry( query, appId );
                    viewModel.postSearchQuery( query );
                    viewModel.beginSearch( databaseHelper, query.toLowerCase() );
                }

                // Returning false keeps SearchView's default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange( String newText ) {
                // Clearing the text returns to the history list. updateHistory also hides the
                // pager and the no-results view.
                if ( newText.length() == 0 ) {
                    updateHistory();
                    tabLayout.setVisibility( View.GONE );
                    historyContainer.setVisibility( View.VISIBLE );
                }
                return false;
            }
        });

        // There are at most three tabs, so a limit of 4 keeps every result page alive while
        // swiping. Their views are never destroyed, so their observers stay registered.
        viewPager.setOffscreenPageLimit( 4 );
        tabLayout.setVisibility( View.GONE );

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace( R.id.history, new SearchHistoryFragment(), "history" );
        // The "history" tag must match the lookup in updateHistory. commitAllowingStateLoss lets
        // the commit go through even after state has been saved.
        ft.commitAllowingStateLoss();

        final Observer<SearchResults> fragmentObserver = new Observer<SearchResults>() {

            //These observers get notified when we update our live data models
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onChanged( @Nullable SearchResults results ) {

                List<SearchResult> artistsResult = results.getArtistResults();
                List<SearchResult> eventsResult = results.getEventResults();
                List<SearchResult> poisResult = results.getPoiResults();

                // The tabs and no-results view depend only on these three lists. A news list in
                // the results has no tab here.
                if (artistsResult.size() <= 0
                        && eventsResult.size() <= 0
                        && poisResult.size() <= 0 ) {
                    showNoResults();
                } else {
                    noResultsView.setVisibility( View.GONE );
                    //LinkedHashMap to enforce correct ordering (i.e., Artists, Events, POIs)
                    LinkedHashMap<String, SearchFragment> map = new LinkedHashMap<>();

                    // All three fragments are created, but only those for non-empty types are
                    // added to the map.
                    SearchFragment artistsFragment = SearchFragment.newInstance( SearchDatabaseHelper.ARTIST_TYPE );
                    SearchFragment eventFragment = SearchFragment.newInstance( SearchDatabaseHelper.EVENT_TYPE );
                    SearchFragment poiFragment = SearchFragment.newInstance( SearchDatabaseHelper.POI_TYPE );

                    //If no results return for a particular tab, we don't create one.
                    if ( (artistsResult.size() > 0) ) {
                        map.put( getString( R.string.search_artist_tab ), artistsFragment );
                    }

                    if ( eventsResult.size() > 0 ) {
                        map.put( getString( R.string.search_event_tab ), eventFragment );
                    }

                    if ( poisResult.size() > 0 ) {
                        map.put( getString( R.string.search_poi_tab ), poiFragment );
                    }

                    // A new adapter is built on every result change, and setupWithViewPager
                    // rebuilds the tabs from its titles. For example, with 2 artists, 0 events and
                    // 5 POIs there are two tabs, artists then POIs.
                    SearchTabAdapter searchAdapter = new SearchTabAdapter( getSupportFragmentManager() );
                    searchAdapter.setFragmentMap( map );
                    viewPager.setAdapter( searchAdapter );
                    tabLayout.setupWithViewPager( viewPager );

                    // Only non-empty lists are pushed, so a type with no results keeps its
                    // previous list in the view model. That list is not shown because the type has
                    // no tab. A fragment whose view is created after this push still gets the
                    // latest value once its live-data observer becomes active.
                    if (artistsResult.size() > 0) {
                        viewModel.updateArtistsFragment(artistsResult);
                    }
                    if (eventsResult.size() > 0) {
                        viewModel.updateEventsFragment(eventsResult);
                    }
                    if (poisResult.size() > 0) {
                        viewModel.updatePoisFragment(poisResult);
                    }
                }
            }
        };

        // Using the activity as lifecycle owner pauses delivery while it is stopped and removes
        // the observer when it is destroyed.
        viewModel.getUpdatedSearchResults().observe(this, fragmentObserver);
    }

    /**
     * Reloads the history list and hides the pager and no-results view. It does not show the
     * history container itself; onQueryTextChange does that.
     */
    public void updateHistory() {
        viewPager.setVisibility( View.GONE );
        noResultsView.setVisibility( View.GONE );
        ((SearchHistoryFragment)getSupportFragmentManager().findFragmentByTag( "history" )).updateHistory();
    }

    /**
     * Shows the tab strip and pager and hides the history container. It leaves the no-results view
     * alone; the results observer hides that once non-empty results arrive.
     */
    private void showResults() {
        tabLayout.setVisibility( View.VISIBLE );
        viewPager.setVisibility( View.VISIBLE );
        historyContainer.setVisibility( View.GONE );
    }

    /**
     * Leaves the history container as it is, so history and the no-results view can be visible at
     * the same time.
     */
    private void showNoResults() {
        tabLayout.setVisibility( View.GONE );
        viewPager.setVisibility( View.GONE );
        noResultsView.setVisibility( View.VISIBLE );
    }

    /**
     * Called when a history entry is tapped. setQuery with submit true runs onQueryTextSubmit, so
     * the entry is searched through the same path and saved to history again.
     */
    @Override
    public void onItemSelected( String itemText ) {
        showResults();
        searchView.onActionViewExpanded();
        searchView.setQuery( itemText, true );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Gives the back button the same slide-down exit as the close button.
        overridePendingTransition( 0, R.anim.out_to_bottom );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a screen view on every resume, including when returning from a detail screen.
        AnalyticsManagerVersion4.trackScreenView( getApplicationContext(), SearchActivity.class );
    }
}
