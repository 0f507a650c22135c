package com.bridania.master.lineup.artist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.lineup.lineup.LineupActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J5 and J11: the artist screen opened from the lineup, its likes, schedule and reminders. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailTest {

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("detail");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void anArtistFromTheLineupOpensWithItsBioAndEvents() throws Exception {
        LineupActivity lineup = Robolectric.buildActivity(LineupActivity.class).setup().get();
        ListView list = lineup.findViewById(android.R.id.list);
        StartedApp.await("lineup listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        while (list.getAdapter().getItemId(row) != 101) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 101);
        ArtistDetailActivity detail = StartedApp.next(lineup);
        ViewGroup events = detail.findViewById(R.id.profile_schedule_container);
        StartedApp.await("events shown", () -> events.getChildCount() == 2);

        assertEquals("Alpha Quartet", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(shadowOf(detail.<android.webkit.WebView>findViewById(R.id.artist_detail_about_webview_s))
                .getLastLoadDataWithBaseURL().data.contains("Strings from the north."));
        assertEquals("Main", text(events.getChildAt(0), R.id.artist_detail_schedule_event_stage));
        assertEquals("Tent", text(events.getChildAt(1), R.id.artist_detail_schedule_event_stage));
        assertEquals("Alpha live", text(events.getChildAt(0), R.id.artist_detail_event_details));
        assertTrue(text(events.getChildAt(0), R.id.artist_detail_schedule_time).contains(" - "));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
