package com.bridania.master.form;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.web.WebFragment;

import localserver.FormServer;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the landing tiles: a tab tile opens the tab screen its file describes,
 * and the sign-up form refuses empty required fields, then posts to the local server and is
 * marked completed.
 */
@RunWith(RobolectricTestRunner.class)
public class TabAndFormScreensTest {

    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("camera");
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void tabTileOpensTheScreenItsFileDescribes() throws Exception {
        tile(landing, "lineup_tabs.json").performClick();
        final FestTabActivity screen = StartedApp.next(landing);

        assertEquals("Lineup", screen.getTitle().toString());
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("LINEUP", tabs.getTabAt(0).getText().toString());
        assertEquals("About", tabs.getTabAt(1).getText().toString());

        Fragment lineup = page(screen, LineupFragment.class);
        assertTrue(lineup.isAdded());
        final WebView about = (WebView) page(screen, WebFragment.class).getView().findViewById(R.id.default_webview);
        StartedApp.await("about page loaded", () -> shadowOf(about).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/tab_activities/about.html", shadowOf(about).getLastLoadedUrl());
    }

    @Test
    public void signUpFormRefusesEmptyRequiredFieldsThenPostsAndIsCompleted() throws Exception {
        tile(landing, "signup_form.json").performClick();
        final FormActivity form = StartedApp.next(landing);
        StartedApp.await("form shown", () -> form.findViewById(R.id.form_progress).getVisibility() == View.GONE);
        assertEquals("Sign up", form.getTitle().toString());

        View submit = form.findViewById(R.id.form_submit);
        submit.performClick();
        assertEquals(form.getString(R.string.form_fields_missing), ShadowToast.getTextOfLatestToast());
        assertTrue(FormServer.posted().isEmpty());

        input(form, "FirstName").setText("Ada");
        input(form, "LastName").setText("Lovelace");
        input(form, "Email").setText("ada@example.com");
        input(form, "Age").setText("36");
        submit.performClick();
        StartedApp.await("form posted", () -> form.findViewById(R.id.form_finished_layout).getVisibility() == View.VISIBLE);

        JSONObject posted = new JSONObject(FormServer.posted().get(0));
        assertEquals("Ada", posted.getString("FirstName"));
        assertEquals("ada@example.com", posted.getString("Email"));
        assertEquals(StartedApp.APP_ID, posted.getInt("AppId"));
        assertTrue(FormUtils.hasCompletedForm(1));
        assertFalse(FormUtils.hasCompletedForm(2));
    }

    private static Fragment page(FestTabActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    private static View tile(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static EditText input(Activity activity, String itemId) {
        return (EditText) activity.getWindow().getDecorView().findViewWithTag(itemId).findViewById(R.id.input);
    }
}
