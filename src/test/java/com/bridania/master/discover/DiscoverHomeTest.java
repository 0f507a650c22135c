package com.bridania.master.discover;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.discover.nowandnext.NowAndNextActivity;
import com.bridania.master.discover.nowandnext.NowAndNextListFragment;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.weather.WeatherActivity;
import com.bridania.master.weather.WeatherFragment;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discover's tabs and cards (from the landing's tile), Now &amp; Next, the home
 * countdown and the weather screen, in an app started with the "discover" test package. The app's clock (TimeUtils) runs on
 * Robolectric's SystemClock, so the tests set the time of day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bridania.master.util")
public class DiscoverHomeTest {

    /** The festival's first event starts here (the package's Countdown). */
    private static final long START = 1814529600L;

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("discover");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void discoverShowsItsEnabledTabsAndACardOpensItsScreen() throws Exception {
        DiscoverMultiActivityV3 activity = StartedApp.tapTile(StartedApp.landing(), R.string.landing_discover_tile);
        TabLayout tabs = activity.findViewById(R.id.discover_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList(activity.getString(R.string.discover_most_scheduled), activity.getString(R.string.discover_featured),
                activity.getString(R.string.discover_featured_artists), activity.getString(R.string.discover_most_liked),
                activity.getString(R.string.discover_lineup), activity.getString(R.string.discover_featured_news)), titles);

        // Most scheduled: the events whose artists have an image, most scheduled first; a card opens the event.
        RecyclerView grid = grid(activity, 0);
        assertEquals(Arrays.asList("Alpha live", "Bravo live", "Charlie live"), cardTitles(grid));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.discover_item_btn).performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(101L, event.getLongExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, -1));
        assertEquals(1001L, event.getLongExtra(ArtistDetailActivity.EXTRA_SPECIFIC_EVENT_REQUEST, -1));

        // Featured news: its card opens the news item.
        RecyclerView news = grid(activity, 5);
        assertEquals(Arrays.asList("Headliner"), cardTitles(news));
        news.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.discover_item_btn).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5001L, detail.getLongExtra(NewsDetailActivity.EXTRA_NEWS_ID, -1));
    }

    @Test
    public void nowAndNextListsWhatPlaysNowAndNextAndMovesOnWithTheClock() throws Exception {
        setFestivalTime(START + 2400);
        ActivityController<NowAndNextActivity> controller = Robolectric.buildActivity(NowAndNextActivity.class).setup();
        // Main stage: Alpha now, Bravo next; Tent: Delta now.
        assertEquals(Arrays.asList("Alpha live", "Delta live", "Bravo live"), eventNames(controller.get()));

        setFestivalTime(START + 6000);
        controller.pause().resume();
        // Main stage: Bravo now, Charlie next; Tent: Echo next.
        assertEquals(Arrays.asList("Bravo live", "Echo live", "Charlie live"), eventNames(controller.get()));
    }

    @Test
    public void nowAndNextShowsOneListAfterTheScreenIsTurned() throws Exception {
        setFestivalTime(START + 2400);
        ActivityController<NowAndNextActivity> controller = Robolectric.buildActivity(NowAndNextActivity.class).setup();
        controller.recreate();

        assertEquals(1, fragmentsOf(controller.get(), NowAndNextListFragment.class));
        assertEquals(Arrays.asList("Alpha live", "Delta live", "Bravo live"), eventNames(controller.get()));
    }

    @Test
    public void homeShowsTheTimeLeftToThePackagesDateAndTheCurrentWeather() throws Exception {
        SystemClock.setCurrentTimeMillis((START - (86400 + 2 * 3600 + 3 * 60 + 4)) * 1000 - 500);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        StartedApp.await("countdown ticks", () -> !text(landing, R.id.countdown_sec_text_view).isEmpty());
        assertEquals(Arrays.asList("01", "02", "03", "04"), Arrays.asList(text(landing, R.id.countdown_days_text_view),
                text(landing, R.id.countdown_hours_text_view), text(landing, R.id.countdown_min_text_view),
                text(landing, R.id.countdown_sec_text_view)));
        // The weather widget: the first weather entry's 77 F in the default unit, Celsius.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.weather_fragment_icon).getVisibility());
        assertEquals("25o", text(landing, R.id.weather_fragment_text));
    }

    @Test
    public void landingFooterCountsToAnUpcomingEventInTheFestivalsTimeZone() throws Exception {
        PreferencesFactory.getActiveAppPreferences().putFestivalTimezone("Pacific/Pago_Pago");
        setFestivalTime(START + 2400);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ViewPager footer = landing.findViewById(R.id.now_and_next_view_pager);
        View bravo = (View) footer.getAdapter().instantiateItem(footer, 2);
        assertEquals("Bravo live", text(bravo, R.id.discover_event_title));
        assertEquals(landing.getString(R.string.discover_starting), text(bravo, R.id.discover_starting_text));
        assertEquals("20m", text(bravo, R.id.discover_starting_time));
    }

    @Test
    public void landingShowsTheSponsorImageFromTheAssetHost() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ImageView sponsor = landing.findViewById(R.id.sponsor_fragment_image);
        StartedApp.await("sponsor image loaded", () -> sponsor.getDrawable() != null);
    }

    @Test
    public void weatherListsTheDaysInTheUnitOfTheSetting() throws Exception {
        PreferencesFactory.getGlobalPreferences().setWeatherCelsius(false);
        WeatherActivity fahrenheit = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        assertEquals("77", text(fahrenheit, R.id.weather_current_day_temperature_txt));
        assertEquals("Oslo", text(fahrenheit, R.id.weather_current_day_location_txt));
        assertEquals(Arrays.asList("68o", "50o", "95o", "41o"), dayTemperatures(fahrenheit));

        PreferencesFactory.getGlobalPreferences().setWeatherCelsius(true);
        WeatherActivity celsius = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        assertEquals("25", text(celsius, R.id.weather_current_day_temperature_txt));
        assertEquals("C", text(celsius, R.id.weather_current_day_temperature_far));
        assertEquals(Arrays.asList("20o", "10o", "35o", "5o"), dayTemperatures(celsius));
    }

    @Test
    public void weatherShowsOneForecastAfterTheScreenIsRecreated() throws Exception {
        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        controller.recreate();
        assertEquals(1, fragmentsOf(controller.get(), WeatherFragment.class));
    }

    /** Moves the device clock on (to the festival's season first) so that the app's festival time is festSeconds. */
    private static void setFestivalTime(long festSeconds) {
        if (TimeUtils.getCurrentUserTime() < festSeconds - 2 * 86400) {
            SystemClock.setCurrentTimeMillis((festSeconds - 2 * 86400) * 1000);
        }
        long shift = TimeUtils.getCurrentUserTimeAsFestivalTime() - TimeUtils.getCurrentUserTime();
        SystemClock.setCurrentTimeMillis((festSeconds - shift) * 1000);
    }

    private static RecyclerView grid(DiscoverMultiActivityV3 activity, int page) throws Exception {
        ViewPager pager = activity.findViewById(R.id.discover_view_pager);
        pager.setCurrentItem(page, false);
        StartedApp.await("page " + page, () -> pageView(activity, page) != null);
        RecyclerView grid = pageView(activity, page).findViewById(R.id.discover_grid);
        StartedApp.await("cards of page " + page, () -> grid.getAdapter() != null);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        return grid;
    }

    private static View pageView(DiscoverMultiActivityV3 activity, int page) {
        String tag = "android:switcher:" + R.id.discover_view_pager + ":" + page;
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    private static List<String> cardTitles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.discover_item_FestTextView)).getText().toString());
        }
        return titles;
    }

    /** The event rows the list shows (laid out again, as the screen does when it comes back). */
    private static List<String> eventNames(NowAndNextActivity activity) throws Exception {
        StartedApp.await("now and next list", () -> listFragment(activity) != null);
        ListView list = listFragment(activity).getListView();
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.event_list_item_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static int fragmentsOf(FragmentActivity activity, Class<? extends Fragment> type) {
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                count++;
            }
        }
        return count;
    }

    private static NowAndNextListFragment listFragment(NowAndNextActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NowAndNextListFragment && fragment.getView() != null) {
                return (NowAndNextListFragment) fragment;
            }
        }
        return null;
    }

    private static List<String> dayTemperatures(WeatherActivity activity) {
        ListView list = activity.findViewById(R.id.weather_list);
        List<String> temperatures = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            temperatures.add(((TextView) row.findViewById(R.id.weather_list_item_temperature_high_txt)).getText().toString());
            temperatures.add(((TextView) row.findViewById(R.id.weather_list_item_temperature_low_txt)).getText().toString());
        }
        return temperatures;
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
