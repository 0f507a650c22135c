/*
 * Lists category filters as rows with a name and a radio button, checks the row whose id equals
 * the selected id given at construction, and passes each row tap to the listener with that
 * filter's id and name. The list is kept by reference, and taps do not change selectedId; the
 * listener decides what happens next.
 */
package com.bridania.master.lineup;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;

import java.util.List;

public class PoiFilterAdapter extends RecyclerView.Adapter<PoiFilterAdapter.ItemViewHolder>{

    public interface OnItemSelectedListener {
        void onItemSelected(long id, String name);
    }

    private List<CategoryFilter> filters;
    private OnItemSelectedListener listener;
    /**
     * The constructor always replaces this -1; a row is checked only when its filter id matches.
     */
    private long selectedId = -1;

    public PoiFilterAdapter(List<CategoryFilter> filters, long selectedId, OnItemSelectedListener listener) {
        this.filters = filters;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final CategoryFilter categoryFilter = filters.get(position);

        // A null entry is skipped, so its row keeps whatever was last bound to it.
        if(categoryFilter == null) {
            return;
        }

        holder.categoryName.setText(categoryFilter.getName());

        // Both states are set, because recycled rows may still show a check from an earlier
        // position.
        if(selectedId == categoryFilter.getId()) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        holder.cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only this row's radio; other rows and selectedId stay unchanged until they
                // are rebound.
                holder.radioButton.setChecked(!holder.radioButton.isChecked());
                listener.onItemSelected(categoryFilter.getId(), categoryFilter.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView categoryName;
        RelativeLayout cell;
        AppCompatRadioButton radioButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            cell = (RelativeLayout) itemView.findViewById(R.id.cell);
            categoryName = (TextView) itemView.findViewById(R.id.category_name);
            radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.radio_button);
        }
    }
}
