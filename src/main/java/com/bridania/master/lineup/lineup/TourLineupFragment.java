/*
 * Shows the tour lineup as a two-column grid of artists, with a text search and a category filter.
 * When the activity is created, it gets a TourLineupViewModel and builds the model's event-type
 * filtering from the fragment arguments. It then asks the model for the lineup and the filter
 * data, which load off the main thread and arrive through listener callbacks. Search text narrows
 * the model's filtered list, and a category picked in FilterDialogFragment replaces that list.
 * Both paths refresh the adapter data and rebuild the spacing decoration so the sponsor header and
 * its spacing stay in step.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.artist.TourPerformerAdapter;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;
import com.bridania.master.view.CategoryFilterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourLineupFragment extends BaseFragment {
    private static final String TAG = LineupFragment.class.getSimpleName();
    /**
     * Set to true once the lineup callback has run, so a recreated view does not show the progress
     * bar again.
     */
    private boolean lineupLoaded = false;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private TourLineupViewModel viewModel;
    /**
     * Created by the lineup callback, or created early by a search or a filter result if one of
     * those runs first; only the lineup callback attaches an adapter to recyclerView.
     */
    TourPerformerAdapter performerAdapter;
    CategoryFilterView categoryFilterView;


    public TourLineupFragment() {

    }

    public static TourLineupFragment newInstance() {
        return new TourLineupFragment();
    }

    /**
     * The ids stored under "event_type_filter_ids" are read back in onActivityCreated and passed
     * to the view model's filtering manager.
     */
    public static TourLineupFragment newInstance(boolean hideSpinner, long[] eventTypeFilter) {
        TourLineupFragment fragment = new TourLineupFragment();
        Bundle args = new Bundle();
        args.putBoolean("hide_filter_spinner", hideSpinner);
        args.putLongArray("event_type_filter_ids", eventTypeFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lineup_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.participants_recycler);
        categoryFilterView = (CategoryFilterView) view.findViewById(R.id.filter_layout);
        // The filter row stays hidden until the filter callback finds at least one event type.
        categoryFilterView.setVisibility(View.GONE);

        if (!lineupLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always activate the search view on click
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView, because the list is
                // already filtered on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searches the view model's filtered list, so a chosen category still applies;
                // matching is a case-insensitive substring test on the artist name, and empty text
                // matches every named artist, for example "ber" matches both "Bernard" and
                // "Amber".
                ArrayList<Artist> list = viewModel.getSearchedLineup(newText);
                if (performerAdapter == null) {
                    performerAdapter = new TourPerformerAdapter(getActivity(), list, false);
                } else {
                    performerAdapter.setData(list);
                }
                // The sponsor header is shown only when sponsors are available, the search text is
                // empty and the "all categories" entry is selected.
                boolean shouldShowSponsors = viewModel.hasSponsors() && newText.isEmpty() && categoryFilterView.getSelectedCategoryId() == CategoryFilterView.ALL_CATEGORIES;
                updateSponsorHeader(shouldShowSponsors);
                emptyLayout.setVisibility(View.GONE);
                return false;
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment; initialize must run before getLineup and
        // getLineupFilters because both add their subscriptions to the disposables it creates.
        viewModel = ViewModelProviders.of(this).get(TourLineupViewModel.class);
        viewModel.initialize();

        // Get filter arguments if passed
        Bundle args = getArguments();
        // The filtering manager must exist before the loads below, since both getLineupData and
        // getLineupFilterData consult it.
        long[] eventTypeFilters = args.getLongArray("event_type_filter_ids");
        String eventTypeFilterMethod = args.getString("event_filter_type");
        viewModel.createEventTypeFilteringManager(eventTypeFilters, eventTypeFilterMethod);

        viewModel.getLineup(new TourLineupViewModel.OnLineupReceivedListener() {
            @Override
            public void onReady(final ArtistDataSet dataSet) {
                // The result arrives on the main thread after an IO load; a null activity means
                // the fragment was detached in the meantime, so the views are not touched.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    lineupLoaded = true;

                    // An empty lineup shows the empty layout; the search view is made visible only
                    // when there are artists to search.
                    if (dataSet.artistList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        searchView.setVisibility(View.VISIBLE);
                    }

                    boolean hasSponsors = viewModel.hasSponsors();

                    if (dataSet.artistList.size() > 0) {

                        TourPerformerAdapter.OnClickPerformerListener listener = new TourPerformerAdapter.OnClickPerformerListener() {
                            @Override
                            public void onClickPerformer(long id) {
                                Intent intent = TourPerformerDetailActivity.createPerformerIntent(getActivity(), id);
                                startActivity(intent);
                            }
                        };

                        // The adapter and the spacing decoration below are both built with the
                        // same hasSponsors flag, so the header and its spacing match.
                        performerAdapter = new TourPerformerAdapter(getContext(), dataSet.artistList, hasSponsors);
                        performerAdapter.setOnClickPerformerListener(listener);

                        recyclerView.setHasFixedSize(true);
                        int mSpacing = Utils.getPixelsForDp(getResources(), 8);
                        // The decoration is inserted at index 0 so that updateSponsorHeader can
                        // find it by index and replace it.
                        recyclerView.addItemDecoration(new TourPerformerAdapter.GridSpacingItemDecoration(mSpacing, hasSponsors), 0);
                        // Items of view type 0 span both columns and all other items take one
                        // column; for example, a type 0 item at position 0 fills the first row,
                        // and positions 1 and 2 share the next row.
                        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
                        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return performerAdapter.getItemViewType(position) == 0 ? 2 : 1;
                            }
                        });
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(performerAdapter);
                    }
                }
            }
        });


        // Load EventTypes/Filters
        viewModel.getLineupFilters(new TourLineupViewModel.OnFiltersReceivedListener() {
            @Override
            public void onReady(EventTypeDataSetLoader.EventTypeDataSet dataSet) {
                if (getActivity() != null) {
                    if (dataSet.eventTypes.size() > 0) {
                        categoryFilterView.setVisibility(View.VISIBLE);
                        // The list is final and captured once, so every opening of the dialog
                        // reuses the same filter entries.
                        final ArrayList<CategoryFilter> list = categoryFilterView.createCategoryFilterList(dataSet.eventTypes);
                        categoryFilterView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Construct arguments to pass to DialogFragment
                                Bundle dialogArgs = new Bundle();
                                dialogArgs.putParcelableArrayList("CATEGORY_FILTERS", list);
                                // The current selection is passed so the dialog can start from it.
                                dialogArgs.putLong("SELECTED_SUBTYPE_ID", categoryFilterView.getSelectedCategoryId());
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FilterDialogFragment dialog = new FilterDialogFragment();
                                dialog.setArguments(dialogArgs);
                                // Request code 123 sends the dialog's result to onActivityResult
                                // here, which checks for the same code.
                                dialog.setTargetFragment(TourLineupFragment.this, 123);
                                FragmentTransaction transaction = fm.beginTransaction();
                                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                // The dialog is added as an ordinary fragment over the activity's
                                // content view instead of being shown as a floating dialog.
                                transaction.add(android.R.id.content, dialog);
                                transaction.commit();
                            }
                        });
                    } else {
                        categoryFilterView.setVisibility(View.GONE);
                    }

                }
            }
        });


    }

    /**
     * Toggles the adapter's header, then swaps the decoration at index 0 for one built with the
     * same flag and 8 dp of spacing; if no decoration exists yet because the lineup has not
     * loaded, only the adapter flag changes and nothing is redrawn.
     */
    private void updateSponsorHeader(boolean addSponsorHeader) {
        performerAdapter.enableSponsorHeader(addSponsorHeader);
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(0);
            recyclerView.removeItemDecoration(decoration);

            int mSpacing = Utils.getPixelsForDp(getResources(), 8);
            recyclerView.addItemDecoration(new TourPerformerAdapter.GridSpacingItemDecoration(mSpacing, addSponsorHeader), 0);
            performerAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 matches the request code set on the dialog in the filter click listener.
        if (requestCode == 123) {
            // categoryFilterView reads the chosen id from the result before the filtering below
            // uses it.
            categoryFilterView.onActivityResult(data);
            long selectedId = categoryFilterView.getSelectedCategoryId();
            List<Artist> newFiltered = new ArrayList<>();
            //filter now
            if (selectedId != CategoryFilterView.ALL_CATEGORIES) {
                for (Artist artist : viewModel.getArtistDataSet().artistList) {
                    long id = artist.getId();
                    if (viewModel.getArtistDataSet().eventTypeIdsMap.get(id).contains(categoryFilterView.getSelectedCategoryId())) {
                        newFiltered.add(artist);
                    }
                }
            } else {
                // "All categories" reuses the full list object itself instead of a copy.
                newFiltered = viewModel.getArtistDataSet().artistList;
            }
            // Storing the list in the view model makes later searches run within this category.
            viewModel.setFilteredArtistList(newFiltered);

            if (performerAdapter == null) {
                performerAdapter = new TourPerformerAdapter(getActivity(), newFiltered, false);
            } else {
                performerAdapter.setData(newFiltered);
            }
            // The header is shown only when sponsors are available and "all categories" is
            // selected.
            boolean hasSponsors = viewModel.hasSponsors() && categoryFilterView.getSelectedCategoryId() == CategoryFilterView.ALL_CATEGORIES;
            updateSponsorHeader(hasSponsors);
        }
    }

    /**
     * Filled by getLineupData. artistList holds the sorted artists that pass the event-type
     * filter, and eventTypeIdsMap maps each successfully loaded lineup artist to its event type
     * ids, including artists that the filter left out.
     */
    public static class ArtistDataSet implements DataSet {
        public final List<Artist> artistList;
        public Map<Long, List<Long>> eventTypeIdsMap;

        public ArtistDataSet() {
            artistList = new ArrayList<>();
            eventTypeIdsMap = new HashMap<>();
        }
    }
}
