package com.bridania.master.lineup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.adapter.ActionBarArraySpinnerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;

import com.facebook.internal.FacebookInitProvider;

import localserver.FestApiServer;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The lineup tabs opened from the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class LineupTabTest {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("lineup");
        // The platform creates the Facebook SDK's provider at start; leaving the lineup (onPause) asks the SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        closeAll();
        LocalServer.stop();
    }

    @Test
    public void lineupListsArtistsSortedUnderLetterSeparators() throws Exception {
        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = open(landing);
        final ListView list = pageView(lineup, 0).findViewById(android.R.id.list);
        StartedApp.await("artists listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(java.util.Arrays.asList("A", "Alpha Quartet", "B", "Bravo Brass", "C", "Charlie Choir"), rows(list));
    }

    @Test
    public void eventTypeFilterLeavesOnlyArtistsOfThatType() throws Exception {
        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = open(landing);
        final ListView list = pageView(lineup, 0).findViewById(android.R.id.list);
        Toolbar toolbar = lineup.findViewById(R.id.toolbar);
        StartedApp.await("filter spinner", () -> toolbar.getMenu().findItem(R.id.menu_spinner) != null);
        Spinner spinner = (Spinner) toolbar.getMenu().findItem(R.id.menu_spinner).getActionView();

        // Every type starts ticked; unticking Music leaves Talk.
        View music = spinner.getAdapter().getDropDownView(0, null, spinner);
        assertEquals("Music", ((TextView) music.findViewById(R.id.text1)).getText().toString());
        music.findViewById(R.id.checkbox).performClick();

        StartedApp.await("filtered", () -> list.getAdapter().getCount() == 2);
        assertEquals(java.util.Arrays.asList("C", "Charlie Choir"), rows(list));
    }

    @Test
    public void lineupTileWithAnEventTypeShowsOnlyThatType() throws Exception {
        View tile = new View(landing);
        tile.setTag("2");
        landing.onClickLineupNoFilter(tile);
        LineupTabActivity lineup = open(landing);
        final ListView list = pageView(lineup, 0).findViewById(android.R.id.list);
        StartedApp.await("artists listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(java.util.Arrays.asList("C", "Charlie Choir"), rows(list));
    }

    @Test
    public void lineupScreenWithAnEventTypeAsItsDefaultShowsOnlyThatType() throws Exception {
        Intent intent = new Intent(landing, LineupActivity.class).putExtra(BaseActivity.EXTRA_DEFAULT, "2");
        ActivityController<LineupActivity> controller = Robolectric.buildActivity(LineupActivity.class, intent).setup();
        OPENED.add(controller);
        final ListView list = controller.get().findViewById(android.R.id.list);
        StartedApp.await("artists listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(java.util.Arrays.asList("C", "Charlie Choir"), rows(list));
    }

    @Test
    public void timesTabListsTheDaysEventsByTimeAndTheDaySpinnerSwitchesDays() throws Exception {
        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = open(landing);
        final ListView list = pageView(lineup, 1).findViewById(android.R.id.list);
        StartedApp.await("events listed", () -> events(list).size() > 0);
        assertEquals(java.util.Arrays.asList("Bravo live", "Alpha live"), events(list));

        Toolbar toolbar = lineup.findViewById(R.id.toolbar);
        StartedApp.await("day spinner", () -> toolbar.getMenu().findItem(R.id.when_spinner) != null);
        Spinner days = (Spinner) toolbar.getMenu().findItem(R.id.when_spinner).getActionView();
        assertEquals(2, days.getAdapter().getCount());
        days.setSelection(1);

        StartedApp.await("next day", () -> events(list).equals(java.util.Collections.singletonList("Charlie talk")));
    }

    @Test
    public void timesTabListsEventsWhoseTypeColourIsInShortForm() throws Exception {
        // The festival's package comes again with the Music colour in its short form, which Android cannot read.
        File packages = Files.createTempDirectory("packages").toFile();
        File folder = new File(packages, String.valueOf(StartedApp.APP_ID));
        folder.mkdirs();
        String json = new String(Files.readAllBytes(StartedApp.resource("/packages/lineup/12/package.json").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(folder, "package.json").toPath(), json.replace("\"#FF6600\"", "\"#F60\"").getBytes(StandardCharsets.UTF_8));
        FestApiServer.setPackageFolder(packages);
        StartedApp.runPackageService(landing.getApplication());

        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = open(landing);
        final ListView list = pageView(lineup, 1).findViewById(android.R.id.list);
        StartedApp.await("events listed", () -> events(list).size() > 0);
        assertEquals(java.util.Arrays.asList("Bravo live", "Alpha live"), events(list));

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Event) {
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(View.GONE, row.findViewById(R.id.event_list_item_type).getVisibility());
            }
        }
    }

    @Test
    public void stagesTabOpensAStageWithItsEventsAndAddress() throws Exception {
        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = open(landing);
        final ListView list = pageView(lineup, 2).findViewById(android.R.id.list);
        StartedApp.await("stages listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View main = list.getAdapter().getView(0, null, list);
        assertEquals("Main", ((TextView) main.findViewById(R.id.times_and_stages_stage_name)).getText().toString());
        main.performClick();

        StageActivity stage = StartedApp.next(lineup);
        View root = stage.getWindow().getDecorView();
        StartedApp.await("stage events", () -> texts(root, R.id.event_list_item_name).size() == 2);
        assertEquals(java.util.Arrays.asList("Alpha live", "Charlie talk"), texts(root, R.id.event_list_item_name));
        assertEquals(java.util.Collections.singletonList("Park 1\nOslo, OS 0150"), texts(root, R.id.artist_detail_about_address_txt));
        // a stage has no Spotify link to show
        assertEquals(View.GONE, root.findViewById(R.id.artist_detail_about_spotify_container).getVisibility());
    }

    @Test
    public void everyTabShowsWhenItsTabIsTapped() throws Exception {
        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = open(landing);
        TabLayout tabs = lineup.findViewById(R.id.tabs);
        List<String> shown = new ArrayList<>();
        // Last tab first, so every tab, the first too, is shown by a page change (which tracks its screen).
        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
            pageView(lineup, i);
            shown.add(0, tabs.getTabAt(i).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("Lineup", "Times", "Stages", "What's Hot", "My Schedule", "Types", "Partners"), shown);
    }

    @Test
    public void myLikesShowsTheLikedArtistWithoutTheNoLikesCover() throws Exception {
        ActivityController<ArtistDetailActivity> artist = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createArtistIntent(landing, 101)).setup();
        OPENED.add(artist);
        artist.get().findViewById(R.id.profile_like_button).performClick();

        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = open(landing);
        View whatsHot = pageView(lineup, 3);
        Toolbar toolbar = lineup.findViewById(R.id.toolbar);
        StartedApp.await("what's hot spinner", () -> toolbar.getMenu().findItem(R.id.menu_spinner) != null
                && ((Spinner) toolbar.getMenu().findItem(R.id.menu_spinner).getActionView()).getAdapter() instanceof ActionBarArraySpinnerAdapter);
        final ListView list = whatsHot.findViewById(android.R.id.list);
        // Another page's data arriving rebuilds the menu, whose new spinner starts at Most liked;
        // the user then picks My Likes again.
        StartedApp.await("liked artist listed", () -> {
            Spinner spinner = (Spinner) toolbar.getMenu().findItem(R.id.menu_spinner).getActionView();
            if (spinner.getSelectedItemPosition() != 1) spinner.setSelection(1);
            return spinner.getSelectedItemPosition() == 1 && whatsHot.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                    && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        assertEquals(101L, ((Intent) list.getAdapter().getItem(0)).getLongExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, 0));
        assertEquals(View.GONE, whatsHot.findViewById(R.id.whats_hot_no_likes).getVisibility());
    }

    @Test
    public void typesTabListsTheEventTypesAndOpensATypesEvents() throws Exception {
        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = open(landing);
        final ListView list = pageView(lineup, 5).findViewById(android.R.id.list);
        StartedApp.await("types listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Music", ((EventType) list.getAdapter().getItem(0)).getName());
        assertEquals("Talk", ((EventType) list.getAdapter().getItem(1)).getName());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        EventTypeListActivity talk = StartedApp.next(lineup);
        assertEquals("Talk", talk.getTitle().toString());
    }

    @Test
    public void searchIntentOpensTheFoundArtistFromTheLineupTab() throws Exception {
        landing.onClickLineupTab(new View(landing));
        Intent open = shadowOf(landing).getNextStartedActivity();
        ActivityController<LineupTabActivity> controller = Robolectric.buildActivity(LineupTabActivity.class, open).setup();
        OPENED.add(controller);
        LineupTabActivity lineup = controller.get();
        lineup.setSelectedNavigationIndex(2);

        controller.newIntent(new Intent(Intent.ACTION_SEARCH, Uri.parse("103")));

        assertEquals(0, lineup.getSelectedNavigationIndex());
        Intent artist = shadowOf(lineup).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(103L, artist.getLongExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, 0));
    }

    /** The texts of the views with this id under root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    public static List<String> events(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Event) {
                titles.add(((Event) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** The lineup tabs that from started, kept to be destroyed after the test. */
    public static LineupTabActivity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<LineupTabActivity> controller = Robolectric.buildActivity(LineupTabActivity.class, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /**
     * Destroys the lineup tabs opened, so their tabs' debounced searches (RxSearchView) stop and
     * don't reach the next test's database.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Taps the tab at position, as the user does; the pager's page change tracks the screen. */
    public static View pageView(LineupTabActivity activity, int position) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(position).view).performClick();
        StartedApp.await("page shown", () -> page(activity, position) != null && page(activity, position).getView() != null);
        return page(activity, position).getView();
    }

    public static Fragment page(LineupTabActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Artist) {
                rows.add(((Artist) item).getName());
            } else {
                View view = adapter.getView(i, null, list);
                rows.add(((TextView) view.findViewById(R.id.text)).getText().toString());
            }
        }
        return rows;
    }
}
