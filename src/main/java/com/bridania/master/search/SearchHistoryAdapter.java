/*
 * Shows past query terms as rows. Tapping a row passes its text to the
 * OnSearchItemSelectedListener, which in SearchActivity resubmits the term as a new search. The
 * list is held by reference.
 */
package com.bridania.master.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryHolder> {

    private ArrayList<String> entries;
    private OnSearchItemSelectedListener listener;

    public SearchHistoryAdapter(ArrayList<String> entries, OnSearchItemSelectedListener listener) {
        this.entries = entries;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SearchHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from( parent.getContext() ).inflate(
                R.layout.search_history_item, parent, false
        );

        return new SearchHistoryHolder( itemView );
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryHolder holder, int position) {
        final String entry = entries.get( position );
        holder.entry.setText( entry );

        // The click listener captures the string bound at this position, so recycled rows report
        // their current entry.
        holder.itemLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                listener.onItemSelected( entry );
            }
        } );
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Caches the row container and text view looked up when the row is created.
     */
    public static class SearchHistoryHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView entry;

        public SearchHistoryHolder(View view) {
            super(view);

            itemLayout = (LinearLayout)view.findViewById( R.id.item_layout );
            entry = (TextView) view.findViewById( R.id.entry );
        }
    }
}
