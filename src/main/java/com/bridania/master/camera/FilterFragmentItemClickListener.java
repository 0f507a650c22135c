/*
 * Forwards a tapped filter cell to FilterFragment.selectFilter, but only while the owning fragment
 * is not busy and has a callback.
 */
package com.bridania.master.camera;

import android.view.View;

import com.bridania.master.camera.filters.Filter;

import java.util.List;

final class FilterFragmentItemClickListener implements FilterAdapter.OnItemClickListener {
    final FilterFragment.FilterListHandler outer;
    final List filters;

    @Override
    public final void onItemClick(View view, int position) {
        // ignore clicks while busy or when nobody listens
        if ((!this.outer.fragment.isBusy) && (this.outer.fragment.callback != null)) {
            // The position is looked up in the list passed to the constructor, not in the adapter.
            FilterFragment.selectFilter(this.outer.fragment, (Filter) this.filters.get(position));
        }
    }

    FilterFragmentItemClickListener(FilterFragment.FilterListHandler handler, List filters) {
        this.outer = handler;
        this.filters = filters;
    }
}
