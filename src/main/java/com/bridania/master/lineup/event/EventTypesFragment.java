/*
 * Lists event types that have at least one event, sorted by name without regard to case, and opens
 * EventTypeListActivity for the one the user taps. onViewCreated builds an
 * EventTypeFilteringManager from the argument bundle and hands this fragment to ModelCore as the
 * DataSetLoader for its data set. load picks type ids by filter mode, keeps only those with
 * events, resolves each to an EventType model and sorts them. The result is kept in the eventTypes
 * field rather than in the returned DataSet, and onReady reads that field to build the adapter.
 * The filter manager must therefore be set before load runs.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 *
 *         This class simple presents a list of event types to the user so that
 *         the user can select what type of events they're interested in. Only
 *         event types that have at least one event are listed.
 */
public class EventTypesFragment extends BaseListFragment implements DataSet.DataSetLoader {

    private static final String TAG = "EventTypesFragment";
    protected EventTypeFilteringManager mEventTypeFilterManager;
    private ArrayList<EventType> eventTypes;

    public static EventTypesFragment newInstance() {
        EventTypesFragment fs = new EventTypesFragment();
        return fs;
    }

    /**
     * Stores only the filter ids; the "event_filter_type" key is not set here, so onViewCreated
     * reads null for the filter type.
     */
    public static EventTypesFragment newInstance(long[] eventTypesIds) {
        EventTypesFragment fs = new EventTypesFragment();
        Bundle args = new Bundle();
        args.putLongArray("event_type_filter_ids", eventTypesIds);
        fs.setArguments(args);
        return fs;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.event_types_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        long[] eventTypesIds = args.getLongArray("event_type_filter_ids");
        String filterType = args.getString("event_filter_type");

        // load branches on this manager's isFiltering and isIncluding, so it has to exist before
        // the data set is requested below.
        mEventTypeFilterManager = new EventTypeFilteringManager(eventTypesIds, filterType);
        setEventTypeFilterManager(mEventTypeFilterManager);

        // The class's simple name identifies the request, and passing this as the loader is how
        // ModelCore can call back load, reload and onReady.
        ModelCore.getCore().requestDataSet(EventTypesFragment.class.getSimpleName(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The id is the row id supplied by the list adapter, and it is forwarded as the event type
        // to show.
        startActivity(EventTypeListActivity.createIntent(getActivity(), id));
    }

    @Override
    public DataSet load() {

        Database db = DatabaseFactory.getAppDatabase();

        List<Long> eventTypeIds;

        // There are three cases: with no filter every type is taken, an including filter takes
        // only the types in the manager's id list string, and otherwise every type not in that
        // list is taken.
        if (!mEventTypeFilterManager.isFiltering()) {
            eventTypeIds = ModelQueries.getAllEventTypes(db);
        } else if (mEventTypeFilterManager.isIncluding()) {
            eventTypeIds = ModelQueries.getAllEventTypesWithEventTypes(db, mEventTypeFilterManager.getIdListString());
        } else {
            eventTypeIds = ModelQueries.getAllEventTypesNotWithEventTypes(db, mEventTypeFilterManager.getIdListString());
        }

        ModelCore core = ModelCore.getCore();

        ArrayList<EventType> result = new ArrayList<EventType>();

        for (Long id : eventTypeIds) {
            // This runs one query per type to fetch all its events and looks only at the count, so
            // a type with zero events is dropped from the list.
            if (ModelQueries.getAllEventsWithEventType(db, id).size() > 0) {
                // If the model request fails, the error is logged and that type is skipped, so the
                // list can be shorter than the id list.
                try {
                    result.add((EventType)core.requestModel(Model.ModelType.EVENT_TYPE, id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        eventTypes = result;

        // Sort alphabetically by name using comparator
        Collections.sort(eventTypes, new Comparator<EventType>() {
            // Both names are lowercased with Locale.US so that the order does not depend on the
            // device's locale; for example "beta" and "Alpha" compare as "alpha" against "beta",
            // putting Alpha first.
            public final int compare(EventType et1, EventType et2) {
                return et1.getName().toLowerCase(Locale.US).compareTo(et2.getName().toLowerCase(Locale.US));
            }
        });

        // The sorted list travels through eventTypes, and the return value carries nothing.
        return null;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // The list is loaded only when it does not exist yet, so later reloads keep the first
        // result.
        if (eventTypes == null) {
            load();
        }
        return null;
    }

    @Override
    public void process(DataSet dataSet, Object arg1) {
    }

    @Override
    public void onReady(DataSet dataSet) {

        try {
            // The adapter wraps the list that load left in eventTypes.
            EventTypesAdapter adapter = new EventTypesAdapter(eventTypes);
            getListView().setAdapter(adapter);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setEventTypeFilterManager(EventTypeFilteringManager mEventTypeFilterManager) {
        this.mEventTypeFilterManager = mEventTypeFilterManager;
    }
}
