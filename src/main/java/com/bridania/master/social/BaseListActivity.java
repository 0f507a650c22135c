/*
 * Abstract base activity that inflates a layout holding a ListView with id android.R.id.list and
 * sends that list's item clicks to the subclass's onListItemClick. It also pads the top of the
 * list with a blank header view of a chosen height in dp. Subclasses pick the layout and the
 * header height through the constructors. The adapter and empty-view helpers all act on mListView,
 * so they only work once onCreate has run.
 */
package com.bridania.master.social;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;

public abstract class BaseListActivity extends AnalyticActivity {
    protected ListView mListView;
    private final int contentLayoutId;
    private final int headerHeight;

    public BaseListActivity() {
        this(R.layout.base_list_activity);
    }

    public BaseListActivity(int contentLayoutId) {
        // The default header height is 5 dp.
        this(contentLayoutId, 5);
    }

    public BaseListActivity(int contentLayoutId, int headerHeightDp) {
        this.contentLayoutId = contentLayoutId;
        this.headerHeight = headerHeightDp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(contentLayoutId);
        mListView = (ListView) findViewById(android.R.id.list);

        // The chosen layout must contain a ListView with the platform list id, or the activity
        // fails at creation.
        if (mListView == null) {
            throw new IllegalStateException("Could not find a view with id android.R.id.list");
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onListItemClick((ListView) adapterView, view, i, l);
            }
        });

        // Because this header sits at list position 0, positions passed to onListItemClick count
        // it, so the first adapter row arrives as position 1.
        View header = new View(this);
        // The width is 1 px, and the height is converted from dp using display density; for
        // example, 5 dp at density 2.0 gives 10 px.
        header.setLayoutParams(new AbsListView.LayoutParams(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeight, getResources().getDisplayMetrics())));
        mListView.addHeaderView(header);
    }

    protected abstract void onListItemClick(ListView listView, View v, int position, long id);

    /**
     * With a header present, ListView returns the adapter wrapped in a HeaderViewListAdapter, not
     * the instance given to setListAdapter.
     */
    public ListAdapter getListAdapter() {
        return mListView.getAdapter();
    }

    public void setEmptyView(View emptyView) {
        setEmptyView(emptyView, true);
    }

    public void setEmptyView(View emptyView, boolean addToParent) {
        // The list's parent must be a ViewGroup, and the empty view is appended as its last child.
        if (addToParent) ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
    }

    public void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }
}
