package com.bridania.master.retail;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.mymenu.MyMenuListItemAdapter;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.poi.POIFragment;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Eat, drink and shop lists, POI detail, favourites and their list, My Menu and reviews. */
@RunWith(RobolectricTestRunner.class)
public class RetailTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("poimap");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void eachCategoryTabListsItsPoisInTheConfiguredOrder() throws Exception {
        ConfigurableRetailTabActivity activity = retail();
        ViewPager pager = activity.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("My Menu", "Shop", "Food"), titles);

        // Shop sorts by name without a leading "the"; Food keeps the package's SortOrder
        assertEquals(Arrays.asList("The Apron", "Zed Tees"), names(tab(activity, pager, 1)));
        assertEquals(Arrays.asList("Waffle Cart", "Burger Stand"), names(tab(activity, pager, 2)));
    }

    @Test
    public void aPoiOpensWithItsItemsAndAddress() throws Exception {
        POIDetailActivity detail = openPoi("Burger Stand");
        awaitReviews(detail);
        List<String> texts = texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Cheeseburger"));
        assertTrue(texts.toString(), texts.contains("Fries"));
        assertTrue(texts.toString(), texts.contains("Row 1\nOslo, NO 0150"));
    }

    @Test
    public void aSavedVendorAndItemShowInMyMenuAndGoWhenRemoved() throws Exception {
        POIDetailActivity detail = openPoi("Burger Stand");
        awaitReviews(detail);
        detail.findViewById(R.id.poi_detail_add_to_menu).performClick();
        addButton(detail, "Cheeseburger").performClick();
        assertEquals(Arrays.asList("Burger Stand", "Cheeseburger"), myMenu());

        detail = openPoi("Burger Stand");
        awaitReviews(detail);
        detail.findViewById(R.id.poi_detail_add_to_menu).performClick();
        addButton(detail, "Cheeseburger").performClick();
        assertEquals(Arrays.asList(), myMenu());
    }

    @Test
    public void reviewsPostedForAPoiAndAnItemShowWithTheNewAverage() throws Exception {
        POIDetailActivity detail = openPoi("Burger Stand");
        awaitReviews(detail);
        detail.findViewById(R.id.artist_detail_review_website_container).performClick();
        submitReview(detail, R.id.rate4, "Juicy");
        detail.findViewById(R.id.artist_detail_review_website_container).performClick();
        submitReview(detail, R.id.rate1, "Cold");

        // the item is reviewed from My Menu, where it is saved
        addButton(detail, "Cheeseburger").performClick();
        ConfigurableRetailTabActivity retail = retail();
        MyMenuFragment menu = myMenuTab(retail);
        ((MyMenuListItemAdapter) menu.getListAdapter()).getView(0, null, menu.getListView())
                .findViewById(R.id.my_menu_list_item_had_btn).performClick();
        submitReview(retail, R.id.rate3, "Cheesy");

        POIDetailActivity reopened = openPoi("Burger Stand");
        awaitReviews(reopened);
        View written = reopened.findViewById(R.id.profile_written_review_container);
        StartedApp.await("reviews shown", () -> texts(written).size() >= 3);
        assertTrue(texts(written).toString(), texts(written).containsAll(Arrays.asList("Juicy", "Cold", "Cheesy")));

        // opened again, the header shows the POI's new average; the item's is stored with it
        POIDetailActivity again = openPoi("Burger Stand");
        awaitReviews(again);
        List<String> texts = texts(again.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("2 " + app.getString(R.string.artist_reviews)));
        POI poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, 2001, false);
        assertEquals(2.5, poi.getAverageRating(), 0.001);
        MapPinItems item = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, 3001, false);
        assertEquals(3.0, item.getAverageRating(), 0.001);
        assertEquals(1, item.getNumberOfReviews());
    }

    @Test
    public void aPoiReviewStillUploadingWhenTheScreenIsRecreatedKeepsTheScreen() throws Exception {
        ActivityController<POIDetailActivity> detail = submitAPoiReview();
        detail.recreate();
        StartedApp.await("upload done", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog(detail.get()).getView().isShown());
    }

    @Test
    public void aPoiReviewThatFinishesUploadingWhileTheAppIsInTheBackgroundClosesTheForm() throws Exception {
        ActivityController<POIDetailActivity> detail = submitAPoiReview();
        detail.pause().stop();
        StartedApp.await("upload done", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        detail.restart().resume();
        StartedApp.await("form closed", () -> dialog(detail.get()) == null);
    }

    /** Opens Burger Stand's screen and submits a four-star review from its review form. */
    private ActivityController<POIDetailActivity> submitAPoiReview() throws Exception {
        ActivityController<POIDetailActivity> detail = Robolectric.buildActivity(POIDetailActivity.class,
                new Intent(app, POIDetailActivity.class).putExtra("poi_id", 2001L)).setup();
        awaitReviews(detail.get());
        detail.get().findViewById(R.id.artist_detail_review_website_container).performClick();
        StartedApp.await("review dialog", () -> dialog(detail.get()) != null);
        View form = dialog(detail.get()).getView();
        form.findViewById(R.id.rate4).performClick();
        form.findViewById(R.id.rating_submit).performClick();
        return detail;
    }

    @Test
    public void placesFavoritedOnTheirDetailScreensAreListedAZOnTheLandingsFavoritesAndGoWhenRemoved() throws Exception {
        for (String name : Arrays.asList("Waffle Cart", "Burger Stand")) {
            toggleFavorite(name);
        }
        assertEquals(Arrays.asList("Burger Stand", "Waffle Cart"), favorites());

        toggleFavorite("Burger Stand");
        assertEquals(Arrays.asList("Waffle Cart"), favorites());
    }

    private void toggleFavorite(String name) throws Exception {
        POIDetailActivity detail = openPoi(name);
        StartedApp.await("favorite button", () -> detail.findViewById(R.id.poi_favorite_website_container) != null);
        detail.findViewById(R.id.poi_favorite_website_container).performClick();
    }

    private List<String> favorites() throws Exception {
        FestTabActivity screen = StartedApp.tapTile(StartedApp.landing(), R.string.landing_favorites_tile);
        StartedApp.await("favorites listed", () -> favoritesTab(screen) != null && favoritesTab(screen).getListAdapter() != null);
        return names(favoritesTab(screen));
    }

    private static POIFavoritesFragment favoritesTab(FestTabActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof POIFavoritesFragment) {
                return (POIFavoritesFragment) f;
            }
        }
        return null;
    }

    /** The screen as it settles: it selects its first tab 100 ms after it opens. */
    private ConfigurableRetailTabActivity retail() {
        ConfigurableRetailTabActivity activity = Robolectric.buildActivity(ConfigurableRetailTabActivity.class,
                ConfigurableRetailTabActivity.createStandardIntent(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return activity;
    }

    private POIDetailActivity openPoi(String name) throws Exception {
        ConfigurableRetailTabActivity activity = retail();
        POIFragment food = tab(activity, (ViewPager) activity.findViewById(R.id.pager), 2);
        ListView list = food.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof POI && name.equals(((POI) adapter.getItem(i)).getName())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return StartedApp.next(activity);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void awaitReviews(POIDetailActivity detail) throws Exception {
        StartedApp.await("reviews fetched", () -> detail.findViewById(R.id.poi_detail_add_to_menu).getVisibility() == View.VISIBLE);
    }

    private static View addButton(POIDetailActivity detail, String item) {
        for (View name : all(detail.getWindow().getDecorView())) {
            if (name.getId() == R.id.poi_detail_menu_item_name && item.equals(((TextView) name).getText().toString())) {
                View row = name;
                while (row.findViewById(R.id.poi_detail_menu_add_btn) == null) {
                    row = (View) row.getParent();
                }
                return row.findViewById(R.id.poi_detail_menu_add_btn);
            }
        }
        throw new AssertionError(item + " not shown");
    }

    private static void submitReview(FragmentActivity activity, int star, String text) throws Exception {
        StartedApp.await("review dialog", () -> dialog(activity) != null);
        View view = dialog(activity).getView();
        view.findViewById(star).performClick();
        ((EditText) view.findViewById(R.id.write_review)).setText(text);
        view.findViewById(R.id.rating_submit).performClick();
        StartedApp.await("review posted", () -> dialog(activity) == null);
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReviewPOIDialogFragment || f instanceof ReviewDialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private MyMenuFragment myMenuTab(ConfigurableRetailTabActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        StartedApp.await("my menu", () -> menuFragment(activity) != null && menuFragment(activity).getListAdapter() != null);
        return menuFragment(activity);
    }

    private static MyMenuFragment menuFragment(ConfigurableRetailTabActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        return f instanceof MyMenuFragment ? (MyMenuFragment) f : null;
    }

    private List<String> myMenu() throws Exception {
        MyMenuFragment menu = myMenuTab(retail());
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = menu.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((MyMenuFragment.MyMenuListItem) adapter.getItem(i)).getTitle());
        }
        // the empty-state text shows only while the list is empty
        assertEquals(titles.isEmpty(), menu.getView().findViewById(R.id.my_menu_empty_title).isShown());
        return titles;
    }

    public static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root)) {
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    static POIFragment tab(ConfigurableRetailTabActivity activity, ViewPager pager, int position) throws Exception {
        pager.setCurrentItem(position);
        StartedApp.await("tab " + position, () -> find(activity, position) != null
                && find(activity, position).getListAdapter() != null);
        return find(activity, position);
    }

    private static POIFragment find(ConfigurableRetailTabActivity activity, int position) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return f instanceof POIFragment ? (POIFragment) f : null;
    }

    static List<String> names(POIFragment fragment) {
        ListAdapter adapter = fragment.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof POI) {
                names.add(((POI) adapter.getItem(i)).getName());
            }
        }
        return names;
    }
}
