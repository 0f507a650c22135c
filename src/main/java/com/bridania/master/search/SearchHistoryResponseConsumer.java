/*
 * Handles a trending-searches reply on the main thread. A successful body is parsed by the
 * fragment, and a non-empty result becomes the trending list. An unsuccessful response or an empty
 * result hides the section.
 */
package com.bridania.master.search;

import android.view.View;

import com.bridania.master.search.models.TrendingSearchTerm;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import retrofit2.Response;

final class SearchHistoryResponseConsumer implements Consumer {
	private final SearchHistoryFragment fragment;

	SearchHistoryResponseConsumer(SearchHistoryFragment hostFragment) {
		this.fragment = hostFragment;
	}

	@Override
	public final void accept(Object response) {
		// Assumes the service delivers a Retrofit Response carrying the raw body as a String.
		Response<String> searchResponse = (Response<String>) response;

		if (searchResponse.isSuccessful()) {
			ArrayList<TrendingSearchTerm> trendingTerms = fragment.parseTrendingSearches(searchResponse.body());
			if (trendingTerms.size() > 0) {
				fragment.trendingLayout.setVisibility(View.VISIBLE);
				ArrayList<String> trendingSearchTerms = new ArrayList<>();

				// Only each term's search text is listed; for example, three parsed terms give
				// three rows in array order.
				for (TrendingSearchTerm term : trendingTerms) {
					trendingSearchTerms.add(term.getSearchText());
				}

				SearchHistoryAdapter adapter = new SearchHistoryAdapter(trendingSearchTerms, new OnSearchItemSelectedListener() {
					@Override
					public void onItemSelected(String searchTerm) {
						// The listener is read at tap time, so taps go to the activity attached
						// then.
						fragment.listener.onItemSelected(searchTerm);
					}
				});
				fragment.trendingRecyclerView.setAdapter(adapter);
			} else {
				fragment.trendingLayout.setVisibility(View.GONE);
			}
		} else {
			fragment.trendingLayout.setVisibility(View.GONE);
		}
	}
}
