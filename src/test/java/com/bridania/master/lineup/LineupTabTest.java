package com.bridania.master.lineup;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.model.Artist;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job J4: the lineup tabs opened from the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class LineupTabTest {

    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("lineup");
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void lineupListsArtistsSortedUnderLetterSeparators() throws Exception {
        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = StartedApp.next(landing);
        final ListView list = pageView(lineup, 0).findViewById(android.R.id.list);
        StartedApp.await("artists listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(java.util.Arrays.asList("A", "Alpha Quartet", "B", "Bravo Brass", "C", "Charlie Choir"), rows(list));
    }

    static View pageView(LineupTabActivity activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        StartedApp.await("page shown", () -> page(activity, position) != null && page(activity, position).getView() != null);
        return page(activity, position).getView();
    }

    static Fragment page(LineupTabActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    static List<String> rows(ListView list) {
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
