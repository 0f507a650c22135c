/*
 * Shows the stages, optionally limited to or excluding the event types passed in the arguments,
 * with a search box that filters by stage name. onViewCreated builds the filter manager. load()
 * picks the stage query from a sort preference and the filter. onReady shows the result through
 * showStages and subscribes to the search box. Each search result rebuilds the adapter from the
 * list that onReady received, so the full list comes back when the query is cleared.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.stage.StageAdapter;
import com.bridania.master.lineup.stage.StageDataSet;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WhereFragment extends BaseWhenWhereFragment {
    public static final String TAG = "WhereFragment";

    private EventTypeFilteringManager filterManager;

    private CompositeDisposable disposables;

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Check if any event type ids were passed in via the arguments
        long[] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");

        // Check if the filtering should include or exclude the event_type_id
        String eventTypeFilterKey = getArguments().getString("event_filter_type");

        disposables = new CompositeDisposable();

        // Event Type filtering
        filterManager = new EventTypeFilteringManager(eventTypeIds, eventTypeFilterKey);

        // Sets mEventTypeFilterManager in the base class instance
        setEventTypeFilterManager(filterManager);
        // The filter manager is handed to the base class before super.onViewCreated runs.
        super.onViewCreated(view, savedInstanceState);

        // Show the progress bar until the data has been shown once
        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getDataSetName() {
        if (filterManager.isFiltering()) {
            // Ex: Where 123,234,345
            return "Where " + filterManager.getIdListString();
        } else {
            return "Where";
        }
    }

    @Override
    public DataSet load() {

        // The preference picks alphabetical or default stage order. The filter then picks the
        // including, excluding or unfiltered query, six queries in all.
        StageDataSet stageDataSetFiltered = new StageDataSet();

        if (PreferencesFactory.getActiveAppPreferences().hasStagesSortedAlphabetically()) {

            if (filterManager.isFiltering()) {
                if (filterManager.isIncluding()) {
                    stageDataSetFiltered.stageList = Stage.getSortedStagesWithEventTypeIdsAlphabetically(filterManager.getIdListString());
                } else {
                    stageDataSetFiltered.stageList = Stage.getSortedStagesWithoutEventTypeIdsAlphabetically(filterManager.getIdListString());
                }
            } else {
                stageDataSetFiltered.stageList = Stage.getSortedStagesByName();
            }

        } else {

            if (filterManager.isFiltering()) {
                if (filterManager.isIncluding()) {
                    stageDataSetFiltered.stageList = Stage.getSortedStagesWithEventTypeIds(filterManager.getIdListString());
                } else {
                    stageDataSetFiltered.stageList = Stage.getSortedStagesNotWithEventTypeIds(filterManager.getIdListString());
                }
            } else {
                stageDataSetFiltered.stageList = Stage.getSortedStages();
            }

        }

        return stageDataSetFiltered;
    }

    @Override
    public void onReady(DataSet dataSet) {
        // An IllegalStateException is caught and its stack trace printed.
        try {
            if(getActivity() == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);
            mHasShownProgressSpinner = true;

            showStages(dataSet);

            // Search always filters this list from the delivery, so clearing the query restores
            // every stage loaded here.
            final List<Stage> stageList = ((StageDataSet)dataSet).stageList;

            final SearchView searchView = getSearchView();

            // With no stages, the empty layout is shown and no search subscription is made.
            if(stageList.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            else {
                searchView.setVisibility(View.VISIBLE);

                // Only text unchanged for 300 ms is handled. Unlike the event search, matching
                // runs right here on the main thread. Each delivery with stages adds one more
                // subscription to disposables.
                Disposable disp = RxSearchView
                        .queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .map(charSequence -> charSequence.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            if(getView() != null) {
                                // The sponsor header is removed while a query is typed and added
                                // back when the query is cleared and no header remains.
                                if (mSponsorHeader != null && getListView().getHeaderViewsCount() > 0 && !s.isEmpty()) {
                                    getListView().removeHeaderView(mSponsorHeader);
                                }
                                if(getListView().getHeaderViewsCount() == 0 && s.isEmpty()) {
                                    addHeader();
                                }

                                List<Stage> tempList = new ArrayList<>();
                                for(Stage stage : stageList) {
                                    // Case-insensitive substring match on the stage name, using
                                    // the default locale. An empty query keeps every stage, and
                                    // "main" matches "Main Stage".
                                    if(stage.getName().toLowerCase().contains(s.toLowerCase())){
                                        tempList.add(stage);
                                    }
                                }

                                // Update views with filtered data.
                                StageDataSet stageDataSet = new StageDataSet();
                                stageDataSet.stageList = tempList;

                                showStages(stageDataSet);
                                // The empty layout is hidden even when no stage matches.
                                mEmptyLayout.setVisibility(View.GONE);
                            }
                        });

                disposables.add(disp);
            }

        }
        catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // Sets the list adapter with the selected dataset.
    // Note this is the actual data shown - if searching parameters this will vary.
    private void showStages(DataSet dataSet) {
        StageDataSet stageDataSet = null;
        if(dataSet != null) {
            stageDataSet = (StageDataSet) dataSet;
        }

        // The adapter receives the filter manager only while filtering. A null data set is passed
        // on to the adapter as null.
        if (filterManager.isFiltering()) {
            setListAdapter(new StageAdapter(getActivity(), stageDataSet, filterManager));
        } else {
            setListAdapter(new StageAdapter(getActivity(), stageDataSet));
        }
    }

    @Override
    public void onDestroy() {
        // Stops the search subscriptions from firing after the fragment is gone; it needs
        // onViewCreated to have created disposables.
        disposables.dispose();

        super.onDestroy();
    }
}
