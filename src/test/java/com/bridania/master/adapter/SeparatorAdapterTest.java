package com.bridania.master.adapter;

import android.app.Application;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.master.search.SearchResult;
import com.bridania.master.search.SearchSeparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SeparatorAdapterTest {

    private static SearchResult result(String key, String type) {
        SearchResult r = new SearchResult();
        r.setKey(key);
        r.setType(type);
        return r;
    }

    private static String text(SeparatorAdapter<?> adapter, int position, FrameLayout parent) {
        return ((TextView) adapter.getView(position, null, parent)).getText().toString();
    }

    @Test
    public void searchResultsAreHeadedByTheirTypeAndFollowChanges() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        SearchResult a = result("A", "Artist");
        SearchResult b = result("B", "Artist");
        SearchResult c = result("C", "Stage");
        ArrayAdapter<SearchResult> results = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1,
                new ArrayList<>(java.util.Arrays.asList(a, b, c)));
        List<SeparatorAdapter.SeparatorFactory<SearchResult>> factories =
                Collections.<SeparatorAdapter.SeparatorFactory<SearchResult>>singletonList(new SearchSeparator(app));

        SeparatorAdapter<SearchResult> adapter = new SeparatorAdapter<>(results, factories);

        // Artist header, A, B, Stage header, C.
        assertEquals(5, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertFalse(adapter.isEnabled(0));
        assertEquals("Artist", text(adapter, 0, parent));
        assertSame(a, adapter.getItem(1));
        assertSame(b, adapter.getItem(2));
        assertTrue(adapter.isEnabled(2));
        assertEquals("Stage", text(adapter, 3, parent));
        assertSame(c, adapter.getItem(4));
        assertEquals(results.getItemViewType(0), adapter.getItemViewType(1));
        assertEquals(results.getViewTypeCount(), adapter.getItemViewType(0));

        // A change in the wrapped adapter reaches the separated list.
        results.add(result("D", "Vendor"));
        assertEquals(7, adapter.getCount());
        assertEquals("Vendor", text(adapter, 5, parent));
    }
}
