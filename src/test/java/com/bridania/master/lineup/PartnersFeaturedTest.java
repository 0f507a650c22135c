package com.bridania.master.lineup;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.feature.FeaturedEventsActivity;
import com.bridania.master.lineup.partner.PartnersActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.Partners;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The partners and featured events lists, opened from the landing screen's tiles. */
@RunWith(RobolectricTestRunner.class)
public class PartnersFeaturedTest {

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
    public void partnersListThePackagesPartnersAndOpenTheirWebsites() throws Exception {
        PartnersActivity partners = StartedApp.tapTile(landing, R.string.partners_title);
        ListView list = partners.findViewById(android.R.id.list);
        StartedApp.await("partners listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Acme", "Globex"), names(list.getAdapter()));

        shadowOf(list).performItemClick(1);

        Intent link = shadowOf(partners).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://globex.example/", link.getDataString());
    }

    @Test
    public void featuredEventsListThePackagesFeaturedEventsAndOpenTheirArtist() throws Exception {
        FeaturedEventsActivity featured = StartedApp.tapTile(landing, R.string.landing_featured_tile);
        ListView list = featured.findViewById(R.id.featured_events_activity_list_view);
        StartedApp.await("featured listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(Collections.singletonList("Charlie talk"), names(list.getAdapter()));

        list.getAdapter().getView(0, null, list).performClick();

        Intent artist = shadowOf(featured).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(101L, artist.getLongExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, 0));
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof Partners ? ((Partners) item).getName() : ((Event) item).getTitle());
        }
        return names;
    }
}
