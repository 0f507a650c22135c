/*
 * Discards the response from posting a search query; the private constructor leaves INSTANCE as
 * the only instance.
 */
package com.bridania.master.search;

import io.reactivex.functions.Consumer;

final class SearchQuerySuccessConsumer implements Consumer {
	static final Consumer INSTANCE = new SearchQuerySuccessConsumer();

	private SearchQuerySuccessConsumer() {}

	@Override
	public final void accept(Object o) {}
}
