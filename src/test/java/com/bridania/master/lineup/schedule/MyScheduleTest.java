package com.bridania.master.lineup.schedule;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Event;
import com.facebook.internal.FacebookInitProvider;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The events the user adds from artist detail, listed in my schedule by day and time. */
@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StartedApp.loadPackage("schedule");
        // Android creates the manifest's providers at start; Facebook's initialises its SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void eventsAddedFromArtistDetailAreListedUnderTheirDayAndTimeUntilRemoved() throws Exception {
        View alphaAdd = addButton(101);
        alphaAdd.performClick();
        addButton(102).performClick();

        ActivityController<MyScheduleActivity> schedule = Robolectric.buildActivity(MyScheduleActivity.class).setup();
        ListView list = schedule.get().findViewById(android.R.id.list);
        StartedApp.await("schedule listed", () -> list.getAdapter() != null && rows(list).size() == 6);
        assertEquals(Arrays.asList("Friday, July 2", "13:00", "Alpha live",
                "Saturday, July 3", "08:06", "Bravo live"), rows(list));

        alphaAdd.performClick();
        schedule.pause().resume();
        StartedApp.await("removed event gone", () -> rows(list).size() == 3);
        assertEquals(Arrays.asList("Saturday, July 3", "08:06", "Bravo live"), rows(list));
    }

    @Test
    public void aRecreatedScheduleScreenHoldsOneSchedule() throws Exception {
        ActivityController<MyScheduleActivity> schedule = Robolectric.buildActivity(MyScheduleActivity.class).setup();
        schedule.recreate();

        int inFrame = 0;
        for (Fragment fragment : schedule.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.content_frame) {
                inFrame++;
            }
        }
        assertEquals(1, inFrame);
        schedule.pause().stop().destroy();
    }

    /** The add button of the artist's event on the artist detail screen. */
    private View addButton(long artistId) throws InterruptedException {
        ArtistDetailActivity artist = Robolectric.buildActivity(ArtistDetailActivity.class,
                ArtistDetailActivity.createArtistIntent(app, artistId)).setup().get();
        StartedApp.await("artist events shown", () -> artist.findViewById(R.id.artist_detail_schedule_add_btn) != null);
        return artist.findViewById(R.id.artist_detail_schedule_add_btn);
    }

    /** The list's rows (header views left out): event titles and the texts of their separators. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Event) {
                rows.add(((Event) item).getTitle());
            } else {
                rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.text)).getText().toString());
            }
        }
        return rows;
    }
}
