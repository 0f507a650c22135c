/*
 * Supplies list rows for a ParkingListData: count, items and ids are read from its parkings list
 * on every call, so swapping the data through setData changes what the list sees once the caller
 * fires notifyDataSetChanged. Each row shows the parking's name, its location as subtext and a
 * fixed icon, and recycled row views keep their child views in a ViewHolder tag.
 */
package com.bridania.master.map.pro.parking.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Parking;

public class ParkingListAdapter extends LifeCycleAdapter {

    private ParkingListFragment.ParkingListData data;

    public ParkingListAdapter(ParkingListFragment.ParkingListData data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.parkings.size();
    }

    @Override
    public Parking getItem(int position) {
        return data.parkings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The parking's model id is used as the row id rather than the row position.
        return data.parkings.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row view is inflated only when the list has none to recycle; the holder is stored
        // in its tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parking_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Parking parking = data.parkings.get(position);
        holder.nameText.setText(parking.getName());
        holder.icon.setImageResource(R.drawable.parking_detail_icon);
        holder.subtextText.setText(parking.getLocation());

        return convertView;
    }

    /**
     * Replaces the list reference only; nothing is redrawn until notifyDataSetChanged is called,
     * as the fragment does right after each call.
     */
    public void setData(ParkingListFragment.ParkingListData data) {
        this.data = data;
    }

    private static final class ViewHolder {
        public final ImageView icon;
        public final TextView nameText;
        public final TextView subtextText;

        public ViewHolder(View layout) {
            icon = (ImageView) layout.findViewById(R.id.parking_list_item_image);
            nameText = (TextView) layout.findViewById(R.id.parking_list_item_name);
            subtextText = (TextView) layout.findViewById(R.id.parking_list_item_subtext);
        }
    }
}
