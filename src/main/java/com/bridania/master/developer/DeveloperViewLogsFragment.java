/*
 * Shows recorded rule logs as a list with a count, reading every row through RecordedRuleObjectDao
 * on a background task and handing the result to PresenceLogsRecyclerViewAdapter on the main
 * thread. onCreateView builds the list with an empty adapter and starts the first load.
 * onViewCreated then finds the count label and toolbar and registers a ProximityClient listener
 * that reloads the whole list each time a rule is added. That listener is cleared in onPause and
 * set again in onResume. A toolbar filter button opens a dialog that has this fragment as its
 * target.
 */
package com.bridania.master.developer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DeveloperViewLogsFragment extends BaseFragment {

    private RecyclerView logsRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Created once per view with an empty list; later loads swap its data through updateData
     * instead of creating a new adapter.
     */
    private PresenceLogsRecyclerViewAdapter logsAdapter;

    private TextView logCountTextView;
    private Toolbar logsToolbar;

    String tag = DeveloperViewLogsFragment.class.getSimpleName();

    public DeveloperViewLogsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.developer_view_logs_fragment, container, false);

        logsRecyclerView = (RecyclerView) rootView.findViewById(R.id.logs_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());

        logsRecyclerView.setLayoutManager(layoutManager);

        // The count callback fires only from updateData. The count label is assigned later, in
        // onViewCreated, so the callback checks it for null before writing.
        logsAdapter = new PresenceLogsRecyclerViewAdapter(getActivity().getApplicationContext(), new ArrayList<RecordedRuleObject>(), new PresenceLogsRecyclerViewAdapter.OnUpdateListener() {
            @Override
            public void getItemCount(int count) {
                if(logCountTextView != null && logsAdapter != null)
                    logCountTextView.setText(String.valueOf(count));
            }
        });
        logsRecyclerView.setAdapter(logsAdapter);

        // The first load starts before onViewCreated has looked up the count label, which is why
        // every write to that label is null-checked.
        loadLogs();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logCountTextView = (TextView) view.findViewById(R.id.developer_view_log_count_value_text_view);

        logsToolbar = (Toolbar) view.findViewById(R.id.developer_view_logs_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(logsToolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Taps on this container reach onClick below, which routes them to onClickFilter.
        registerForClickListener(R.id.logs_toolbar_filter_button_container);

        // First registration; onResume registers again after any pause has cleared the listener.
        registerProximityRuleListener();
    }

    @Override
    public void onClick(View v) {
        // Only the filter container is handled here; every other id falls through to
        // BaseFragment's handling.
        if (v.getId() == R.id.logs_toolbar_filter_button_container) {
            onClickFilter();
            return;
        }
        super.onClick(v);
    }

    public void onClickFilter() {
        DialogFragment filterFragment = new DeveloperViewLogsFilterDialogFragment();
        // Making this fragment the target lets the dialog reach it through getTargetFragment;
        // request code 0 is not checked anywhere in this class.
        filterFragment.setTargetFragment(this, 0);
        filterFragment.show(getFragmentManager(), DeveloperViewLogsFilterDialogFragment.class.getSimpleName());
    }

    /**
     * Loads all rows newest first, because getAll orders by descending id, then replaces the
     * adapter's data on the main thread.
     */
    private void loadLogs() {
        Utils.executeSafely(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Both branches below return the same list, so an empty table yields an empty list
                // rather than null.
                List<RecordedRuleObject> rules = RecordedRuleObjectDao.getAll();

                if (rules.size() != 0) {
                    return rules;
                }

                return rules;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The raw AsyncTask passes the result as Object, so it is cast back to the list
                // type here.
                List<RecordedRuleObject> rules = (List<RecordedRuleObject>) o;
                super.onPostExecute(rules);

                // An empty result leaves the adapter and the count untouched, so rows already on
                // screen stay visible.
                if (rules.size() > 0) {
                    // updateData already calls notifyDataSetChanged and reports the new size
                    // through the listener set in onCreateView.
                    logsAdapter.updateData(rules);
                    logsAdapter.notifyDataSetChanged();

                    if (logCountTextView != null)
                        logCountTextView.setText(logsAdapter.getItemCount() + "");
                }

            }
        });
    }

    private void registerProximityRuleListener() {
        // Every onRuleAdded call triggers a full reload of the table rather than appending the
        // single new row.
        ProximityClient.setUpdateListener(new ProximityClient.ProximityRecordedRuleCallback() {
            @Override
            public void onRuleAdded() {
                loadLogs();
            }
        });
    }

    public PresenceLogsRecyclerViewAdapter getPresenceLogsRecyclerViewAdapter() {
        return logsAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the listener that onPause cleared, so rules recorded while paused appear after
        // the reload it triggers.
        registerProximityRuleListener();
    }

    @Override
    public void onPause() {
        // Clearing the listener stops reloads from starting while the fragment is paused.
        ProximityClient.setUpdateListener(null);
        super.onPause();
    }
}
