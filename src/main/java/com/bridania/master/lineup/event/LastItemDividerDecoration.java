/*
 * Vertical divider decoration that skips the space below the final row, so a list ends without a
 * trailing divider.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class LastItemDividerDecoration extends DividerItemDecoration {
    final TourEventViewAllFragment fragment;

    LastItemDividerDecoration(final TourEventViewAllFragment fragment, final Context context) {
        super(context, DividerItemDecoration.VERTICAL);
        this.fragment = fragment;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // Comparing against itemCount - 1 picks the last adapter position; with 5 items, position
        // 4 gets an empty rect and positions 0 to 3 get the normal divider offset.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            rect.setEmpty();
        } else {
            super.getItemOffsets(rect, view, parent, state);
        }
    }
}
