/*
 * Discards any error from posting a search query; the private constructor leaves INSTANCE as the
 * only instance.
 */
package com.bridania.master.search;

import io.reactivex.functions.Consumer;

final class SearchQueryErrorConsumer implements Consumer {
	static final Consumer INSTANCE = new SearchQueryErrorConsumer();

	private SearchQueryErrorConsumer() {}

	@Override
	public final void accept(Object o) {}
}
