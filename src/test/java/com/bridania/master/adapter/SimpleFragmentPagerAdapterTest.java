package com.bridania.master.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.general.NothingHereYetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleFragmentPagerAdapterTest {

    @Test
    public void pagesAreMadeFromTheirParamsAndFoundByTag() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.text1);
        activity.setContentView(pager);

        Bundle args = new Bundle();
        args.putString("key", "value");
        List<SimpleFragmentPagerAdapter.FragmentParams> params = new ArrayList<>();
        params.add(new SimpleFragmentPagerAdapter.FragmentParams(NothingHereYetFragment.class, "First", "FIRST"));
        params.add(new SimpleFragmentPagerAdapter.FragmentParams(NothingHereYetFragment.class, "Second", "SECOND", args));
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(activity, params);
        pager.setAdapter(adapter);
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.getPosition("SECOND"));
        assertEquals(-1, adapter.getPosition("MISSING"));
        assertEquals(-1, adapter.getPosition(null));
        assertEquals("Second", adapter.getPageTitle(1));
        assertEquals("value", adapter.getItem(1).getArguments().getString("key"));

        // The first page is on screen with the fragment's own view.
        TextView page = (TextView) pager.getChildAt(0);
        assertNotNull(page);
        assertEquals(activity.getString(R.string.nothing_here_yet), page.getText().toString());

        adapter.addItem(new SimpleFragmentPagerAdapter.FragmentParams(NothingHereYetFragment.class, "Third", "THIRD"));
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(adapter.getTitleForPosition(2).toString().equals("Third"));
    }
}
