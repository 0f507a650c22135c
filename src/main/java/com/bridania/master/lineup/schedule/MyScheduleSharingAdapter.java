package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.lineup.event.EventsDataSet;

/**
 * The event rows of one shared schedule, as the v2 adapter draws them but with no friends'
 * schedules to match; with showFriendCounts false the friends column is hidden.
 */
public class MyScheduleSharingAdapter extends com.bridania.master.lineup.schedule.v2.MyScheduleSharingAdapter {

    private final boolean showFriendCounts;

    public MyScheduleSharingAdapter(Context context, EventsDataSet data, boolean showFriendCounts) {
        super(context, data, null);
        this.showFriendCounts = showFriendCounts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (!showFriendCounts) {
            Holder holder = (Holder) view.getTag();
            holder.friends.setVisibility(View.GONE);
            holder.friends_icon.setVisibility(View.GONE);
            holder.friendsImgHolder.setVisibility(View.GONE);
        }
        return view;
    }
}
