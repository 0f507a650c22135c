/*
 * Shows one result type as a list. newInstance stores the type string in the fragment arguments.
 * onViewCreated reads it, picks the matching per-type live data from the activity's
 * SearchViewModel, and installs a new SearchAdapter each time that list changes. A type other than
 * artist, event or POI observes nothing, so its list stays empty.
 */
package com.bridania.master.search;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

import java.util.List;

public class SearchFragment extends BaseFragment {

    private SearchViewModel viewModel;
    private RecyclerView recyclerView;
    private Observer<List<SearchResult>> fragmentObserver;

    public static SearchFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString( "type", type );

        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments( args );

        return searchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // Uses the activity as scope so this is the same view model that SearchActivity fills.
        viewModel = ViewModelProviders.of( getActivity() ).get(SearchViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The "type" argument is present only when the fragment was built with newInstance.
        String fragType = getArguments().getString( "type" );

        recyclerView = (RecyclerView)view.findViewById( R.id.search_recycler_view );
        recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );

        // A new observer is made for each view and stored in the field, so onDestroyView removes
        // the one registered for the current view.
        fragmentObserver = new Observer<List<SearchResult>>() {
            //These observers get notified when we update our live data models
            @Override
            public void onChanged( @Nullable List<SearchResult> results ) {
                // Each update replaces the adapter instead of changing the old list in place.
                SearchAdapter adapter = new SearchAdapter( results );
                recyclerView.setAdapter( adapter );
            }
        };

        //Bind the observer to the result list matching this fragment's type
        switch ( fragType ) {
            case SearchDatabaseHelper.ARTIST_TYPE:
                // Observing with the activity as owner keeps the observer alive after this view is
                // destroyed, so onDestroyView removes it.
                viewModel.getArtistResults().observe( getActivity(), fragmentObserver );
                break;
            case SearchDatabaseHelper.EVENT_TYPE:
                viewModel.getEventResults().observe( getActivity(), fragmentObserver );
                break;
            case SearchDatabaseHelper.POI_TYPE:
                viewModel.getPoiResults().observe( getActivity(), fragmentObserver );
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Removing from all three lists needs no type check, because removeObserver does nothing
        // on a LiveData the observer was never added to.
        viewModel.getArtistResults().removeObserver( fragmentObserver );
        viewModel.getEventResults().removeObserver( fragmentObserver );
        viewModel.getPoiResults().removeObserver( fragmentObserver );
        super.onDestroyView();
    }
}
