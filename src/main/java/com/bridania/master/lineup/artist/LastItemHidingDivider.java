/*
 * Vertical RecyclerView divider decoration that gives every item the standard divider offset
 * except the adapter's last item, whose offset is emptied.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class LastItemHidingDivider extends DividerItemDecoration {
    final TourPerformerDetailFragment fragment;

    LastItemHidingDivider(final TourPerformerDetailFragment fragment,
                          final Context context){
        super(context, DividerItemDecoration.VERTICAL);
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // With four items, only position 3 gets an empty rect. The adapter must be set, because
        // getAdapter() is dereferenced on every call.
        if ((pos) == (parent.getAdapter().getItemCount() - 1)) {
            outRect.setEmpty();
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
