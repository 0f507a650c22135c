/*
 * Binds a list of Filter objects to RecyclerView cells. Position 0 is shown as the no-filter entry
 * with a fixed label and thumbnail, and every other position shows the filter's name and its
 * sample image loaded by Picasso. Each cell's holder forwards taps, with the cell's position, to
 * the single OnItemClickListener held by the adapter.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.camera.filters.Filter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.CameraFrameHolder> {

    private static final String TAG = FilterAdapter.class.getSimpleName();

    private List<Filter> filters;
    private Context context;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Shared by all holders. It must be set before a cell is tapped, because onClick calls it
     * without a null check.
     */
    private OnItemClickListener itemClickListener;

    public FilterAdapter(Context context, List<Filter> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public FilterAdapter.CameraFrameHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View modeView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_view, viewGroup, false);
        return new CameraFrameHolder(modeView);
    }

    @Override
    public void onBindViewHolder(CameraFrameHolder viewHolder, int i) {

        Filter filter = filters.get(i);

        // A null entry returns early and leaves the holder showing whatever it was bound to last.
        if (filter == null)
            return;

        if (i == 0) {
            viewHolder.textView.setText(context.getString(R.string.camera_no_filter));
            viewHolder.imageView.setImageResource(R.drawable.camera_sample_thumb);
        }
        else {
            viewHolder.textView.setText(filter.getName());
            // Clears a recycled cell's previous thumbnail so it does not show while Picasso loads
            // the new one.
            viewHolder.imageView.setImageBitmap(null);
            Picasso.with(viewHolder.imageView.getContext()).load(filter.getSampleImageUrl()).into(viewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public Filter getItemAtPosition(int i) {
        return filters.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class CameraFrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView textView;
        protected ImageView imageView;

        public CameraFrameHolder(View v) {
            super(v);

            textView = (TextView) v.findViewById(R.id.filter_text);
            imageView = (ImageView) v.findViewById(R.id.filter_image);
            v.setOnClickListener(this);
        }

        public void setOnClickListener(OnItemClickListener listener) {
            // Writes the adapter-wide field, so it replaces the listener for every cell, not just
            // this one.
            itemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, getPosition());
        }
    }
}
