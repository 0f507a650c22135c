/*
 * Hides the trending-searches section of the owning SearchHistoryFragment when the trending
 * request fails, whatever the error.
 */
package com.bridania.master.search;

import android.view.View;

import io.reactivex.functions.Consumer;

final class SearchHistoryErrorConsumer implements Consumer {
	private final SearchHistoryFragment fragment;

	SearchHistoryErrorConsumer(SearchHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void accept(Object throwable) {
		this.fragment.trendingLayout.setVisibility(View.GONE);
	}
}
