package com.bridania.master.grid;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.LineupTabTest;

import com.facebook.internal.FacebookInitProvider;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The stage x time timetable of one day, opened from the lineup's times tab. */
@RunWith(RobolectricTestRunner.class)
public class GridViewTest {

    @After
    public void tearDown() {
        LineupTabTest.closeAll();
        LocalServer.stop();
    }

    @Test
    public void gridShowsEachStagesEventsOfTheChosenDayInTheirTimeSlots() throws Exception {
        StartedApp.loadPackage("lineup");
        // The platform creates the Facebook SDK's provider at start; leaving the lineup (onPause) asks the SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.onClickLineupTab(new View(landing));
        LineupTabActivity lineup = LineupTabTest.open(landing);
        LineupTabTest.pageView(lineup, 1);
        Toolbar toolbar = lineup.findViewById(R.id.toolbar);
        StartedApp.await("grid menu item", () -> toolbar.getMenu().findItem(R.id.menu_when_where_gridview) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_when_where_gridview, 0);

        GridViewActivity grid = StartedApp.next(lineup);
        StartedApp.await("first day shown", () -> grid.mCurrentFragment != null && grid.mCurrentFragment.getView() != null);
        View day = grid.mCurrentFragment.getView();
        assertEquals(Arrays.asList("Main", "Tent"), LineupTabTest.texts(day.findViewById(R.id.sideLayout), View.NO_ID));
        // Bravo opens the grid at the hour on Tent (row 1) for an hour; Alpha plays two hours later on Main (row 0).
        assertEquals(Arrays.asList("Alpha Quartet@240,0,240", "Bravo Brass@0,1,120"), slots(day));

        grid.mDateSpinner.setSelection(1);
        StartedApp.await("second day shown", () -> grid.mCurrentFragment.getView() != day && grid.mCurrentFragment.getView() != null);
        assertEquals(Arrays.asList("Charlie Choir@0,0,132"), slots(grid.mCurrentFragment.getView()));
    }

    /** Each event slot as name@x,row,width in pixels. */
    private static List<String> slots(View day) {
        ViewGroup events = day.findViewById(R.id.relativeLayoutGrid);
        float margin = day.getResources().getDimension(R.dimen.grid_view_cell_margin_btm);
        float row = day.getResources().getDimension(R.dimen.grid_view_cell_height) + margin;
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < events.getChildCount(); i++) {
            TextView name = events.getChildAt(i).findViewById(R.id.grid_view_item_name);
            if (name != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) events.getChildAt(i).getLayoutParams();
                slots.add(name.getText() + "@" + lp.leftMargin + "," + Math.round((lp.topMargin - margin) / row) + "," + lp.width);
            }
        }
        return slots;
    }
}
