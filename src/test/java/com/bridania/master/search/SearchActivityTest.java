package com.bridania.master.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.facebook.internal.FacebookInitProvider;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;
import localserver.SearchApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("media");
        login();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** Citizen started as the splash starts it, with an anonymous user logged in. */
    public static void login() throws Exception {
        // Android creates the manifest's providers at start; Facebook's initialises its SDK.
        Robolectric.buildContentProvider(FacebookInitProvider.class).create();
        final boolean[] done = new boolean[1];
        CitizenManager.initialize(PreferencesFactory.getActiveAppPreferences().getCitizenAppId(),
                PreferencesFactory.getGlobalPreferences().getDeviceId(), () -> done[0] = true);
        StartedApp.await("Citizen initialised", () -> done[0]);
        CitizenManager.createAnonymousUser(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }
        });
        StartedApp.await("Citizen user logged in", () -> CitizenManager.getUserToken() != null);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Taps the first row the list shows, as a user does, and gives the intent it started. */
    private static Intent tap(SearchActivity activity, RecyclerView list) throws Exception {
        StartedApp.await("row shown", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened", started);
        return started;
    }

    /** The result list of each tab, in tab order. */
    private static List<RecyclerView> tabLists(SearchActivity activity) {
        List<RecyclerView> lists = new ArrayList<>();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment page = ((SearchTabAdapter) pager.getAdapter()).getItem(i);
            lists.add(page.getView().findViewById(R.id.search_recycler_view));
        }
        return lists;
    }

    @Test
    public void typedNameFindsArtistEventAndPoiAndTapOpensThem() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_view);
        searchView.setQuery("Alpha", true);
        StartedApp.await("result tabs", () -> ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter() != null);
        StartedApp.await("result pages", () -> activity.getSupportFragmentManager().getFragments().size() > 3);

        List<RecyclerView> lists = tabLists(activity);
        assertEquals(3, lists.size());
        String[] found = new String[3];
        for (int i = 0; i < 3; i++) {
            assertEquals(1, lists.get(i).getAdapter().getItemCount());
            found[i] = ((SearchAdapter.SearchResultHolder) bind(lists.get(i), 0)).result.getText().toString();
        }
        assertEquals("Alpha Quartet|Alpha live|Alpha Bar", String.join("|", found));

        Intent artist = tap(activity, lists.get(0));
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(101L, artist.getLongExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, 0));
        ArtistDetailActivity opened = Robolectric.buildActivity(ArtistDetailActivity.class, artist).setup().get();
        assertEquals("Alpha Quartet", ((TextView) opened.findViewById(R.id.toolbar_title)).getText().toString());
        Intent event = tap(activity, lists.get(1));
        assertEquals(101L, event.getLongExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, 0));
        assertEquals(1001L, event.getLongExtra(ArtistDetailActivity.EXTRA_SPECIFIC_EVENT_REQUEST, 0));
        Intent poi = tap(activity, lists.get(2));
        assertEquals(POIDetailActivity.class.getName(), poi.getComponent().getClassName());
        assertEquals(2001L, poi.getLongExtra("poi_id", 0));
    }

    @Test
    public void searchIsPostedWithTokenAndComesBackAsTrendingTerm() throws Exception {
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) first.findViewById(R.id.search_view)).setQuery("Bravo", true);
        String token = CitizenManager.getUserToken();
        StartedApp.await("search posted", () -> SearchApiServer.searches().contains(token + "|Bravo"));

        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchHistoryFragment history = (SearchHistoryFragment) second.getSupportFragmentManager().findFragmentByTag("history");
        StartedApp.await("trending listed", () -> history.trendingRecyclerView.getAdapter() != null);
        assertEquals(1, history.trendingRecyclerView.getAdapter().getItemCount());
        assertEquals("bravo", ((SearchHistoryAdapter.SearchHistoryHolder) bind(history.trendingRecyclerView, 0)).entry.getText().toString());

        // a tap on the trending row searches its term again
        StartedApp.await("trending row shown", () -> history.trendingRecyclerView.getChildCount() > 0);
        history.trendingRecyclerView.getChildAt(0).performClick();
        assertEquals("bravo", ((SearchView) second.findViewById(R.id.search_view)).getQuery().toString());
        StartedApp.await("results shown", () -> ((ViewPager) second.findViewById(R.id.view_pager)).getAdapter() != null);
    }

    @Test
    public void aQueryOpeningAQuoteShowsNoResults() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("\"Alpha", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results).getVisibility());
    }
}
