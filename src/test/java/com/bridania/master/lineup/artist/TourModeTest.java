package com.bridania.master.lineup.artist;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventViewAllActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tour mode: a performer's screen, one of its events and the view-all list of its events. */
@RunWith(RobolectricTestRunner.class)
public class TourModeTest {

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("detail");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void aPerformerOpensItsEventAndAllItsEvents() throws Exception {
        TourPerformerDetailActivity performer = Robolectric.buildActivity(TourPerformerDetailActivity.class,
                TourPerformerDetailActivity.createPerformerIntent(RuntimeEnvironment.getApplication(), 102)).setup().get();
        RecyclerView upcoming = performer.findViewById(R.id.upcoming_events_recycler_view);
        StartedApp.await("upcoming events", () -> upcoming.getAdapter() != null && upcoming.getChildCount() == 1);
        assertEquals("Bravo Brass", text(performer.findViewById(R.id.performer_name)));
        assertEquals("Bravo on tour", text(upcoming.getChildAt(0).findViewById(R.id.event_list_item_name)));

        upcoming.getChildAt(0).findViewById(R.id.item_layout).performClick();
        TourEventDetailActivity event = StartedApp.next(performer);
        assertEquals("Bravo Brass", text(event.findViewById(R.id.tour_event_detail_artist_name)));
        RecyclerView row = event.findViewById(R.id.tour_event_detail_event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bravo on tour", text(row.getChildAt(0).findViewById(R.id.event_list_item_name)));

        performer.findViewById(R.id.performer_detail_view_all).performClick();
        TourEventViewAllActivity all = StartedApp.next(performer);
        RecyclerView past = all.findViewById(R.id.past_recycler_view);
        StartedApp.await("past events", () -> past.getAdapter() != null && past.getAdapter().getItemCount() == 1);
        RecyclerView allUpcoming = all.findViewById(R.id.upcoming_recycler_view);
        StartedApp.await("upcoming events", () -> allUpcoming.getAdapter() != null && allUpcoming.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPerformerNoLongerInThePackageClosesItsScreen() throws Exception {
        // started only: Android resumes no activity that finished while it started
        TourPerformerDetailActivity performer = Robolectric.buildActivity(TourPerformerDetailActivity.class,
                TourPerformerDetailActivity.createPerformerIntent(RuntimeEnvironment.getApplication(), 109)).create().start().get();
        assertTrue(performer.isFinishing());
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
