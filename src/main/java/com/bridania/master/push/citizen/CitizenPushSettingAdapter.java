/*
 * Binds each CitizenPushNotification to a row inflated from push_tag_item, showing its label and a
 * FestToggle set from its enabled flag. The adapter keeps the caller's list itself rather than a
 * copy. Taps on a toggle therefore write straight into the objects that getItems later hands to
 * the fragment when it builds a save request. Row positions map one-to-one to list indices.
 */
package com.bridania.master.push.citizen;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;

public class CitizenPushSettingAdapter extends RecyclerView.Adapter<CitizenPushSettingAdapter.ViewHolder> {

    /**
     * Shared with whoever passed it in and changed in place by toggle clicks; its size drives
     * getItemCount.
     */
    private ArrayList<CitizenPushNotification> items;

    public CitizenPushSettingAdapter(ArrayList<CitizenPushNotification> items) {
        this.items = items;
    }

    /**
     * Returns the same list instance, so it reflects every toggle change made since binding.
     */
    public ArrayList<CitizenPushNotification> getItems() {
        return items;
    }

    @NonNull
    @Override
    public CitizenPushSettingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.push_tag_item,
                parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CitizenPushSettingAdapter.ViewHolder holder,
                                 int position) {

        CitizenPushNotification notification = items.get(position);

        holder.title.setText(notification.getLabel());
        holder.toggle.setChecked(notification.isEnabled());
        // The listener is reinstalled on every bind, so a recycled holder always writes to the
        // notification at its current position.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the toggle explicitly, then copies the resulting state into the model: a
                // row shown checked becomes unchecked, and its notification's enabled flag becomes
                // false.
                holder.toggle.setChecked(!holder.toggle.isChecked());
                notification.setEnabled(holder.toggle.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public FestToggle toggle;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.push_tag_title_text);
            toggle = view.findViewById(R.id.push_tag_status_btn);
        }
    }
}
