/*
 * Lists the friends who share schedules, one row per Schedule in the SchedulesDataSet. Each row
 * shows the friend's profile picture, the name matched from the data set's Facebook friends, and
 * how many of the friend's events appear in mEventIds. Rows reuse their views through a Holder
 * kept as the view tag.
 */
package com.bridania.master.lineup.schedule.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/** to show a generic facebook friend */
public class MyScheduleSharingMyFriendsAdapter extends LifeCycleAdapter {
	
	/**
	 * The ids each friend's events are matched against. List.contains is a linear scan, so
	 * counting a row costs the friend's event count times this list's size.
	 */
	protected List<Long> mEventIds;
	
	private FriendsScheduleSharingFragment.SchedulesDataSet dataSet;
	
	public MyScheduleSharingMyFriendsAdapter(FriendsScheduleSharingFragment.SchedulesDataSet ds, List<Long> eventIds) {
		dataSet = ds;
		this.mEventIds = eventIds;
	}
	
	@Override
	public int getCount() {
		// Any exception while reading the data set, such as a null dataSet or a null schedules
		// list, is swallowed and yields an empty list.
		try{
			return dataSet.schedules.size();
		}catch(Exception ex){
		}
		return 0;
	}

	@Override
	public Schedule getItem(int position) {
		return dataSet.schedules.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

    protected static class Holder {
        public ImageView img;
        public TextView name;
        public TextView events;

        public Holder(View view) {
            this.img = (ImageView) view.findViewById(R.id.my_schedule_friends_item_img);
            this.name = (TextView) view.findViewById(R.id.my_schedule_friend_name);
            this.events = (TextView) view.findViewById(R.id.my_schedule_friend_events);
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
		// The holder is stored as the tag, so recycled views skip the findViewById lookups.
		if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_schedule_share_friends_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

		Schedule s = getItem(position);
        // Requests a 100 by 100 picture and shows the default icon until it loads.
        ImageLoader.loadImageWithPlaceholder(holder.img.getContext(), s.getProfileImageUrl(100,100), holder.img, R.drawable.list_view_default_ic);
        holder.name.setText(findFacebookName(s.facebook_id));

        // Counts the friend's events that are also in mEventIds. For example, friend events [1, 2,
        // 3] against [2, 3, 9] give 2, and an id repeated in the friend's list is counted once per
        // repeat.
        int count = 0;
        for (Long eventId : s.event_ids) {
            if (mEventIds.contains(eventId)) {
                count++;
            }
        }

        // The leading space separates the number from the label. Only a count of exactly 1 uses
        // the singular text, so 0 uses the plural.
        String scheduled = " ";
        if (count == 1) {
            scheduled += convertView.getContext().getString(R.string.schedule_share_event_scheduled);
        } else {
            scheduled += convertView.getContext().getString(R.string.schedule_share_events_scheduled);
        }

        holder.events.setText(count + scheduled);

		return convertView;
	}

    /**
     * Returns an empty name when no friend matches.
     */
    protected String findFacebookName(String facebookId) {
        FacebookFriend friend = findFacebookFriend(facebookId);
        if (friend != null) return friend.name;
        return "";
    }

	public FacebookFriend findFacebookFriend(String id) {

		for (FacebookFriend f : dataSet.facebookFriends) {
			// Ids are compared case-insensitively, and the first match wins.
			if (f.id.equalsIgnoreCase(id)) {
				return f;
			}
		}
		
		return null;
	}
	
}
