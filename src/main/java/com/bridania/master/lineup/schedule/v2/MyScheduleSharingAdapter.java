/*
 * List adapter with one row per event of an EventsDataSet, using the event id as the item id. Each
 * row shows the artist name colored by scheduled state, the stage name, and the like count when
 * likes are enabled. It also shows how many of the given friend schedules contain the event, with
 * avatars for as many of them as the row's image holder has slots. Row views are reused through a
 * Holder stored in the view tag.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class MyScheduleSharingAdapter extends LifeCycleAdapter {

    private static final String TAG = "MyScheduleSharingAdapter";
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final EventsDataSet mData;
    /**
     * Friend schedules searched on every row for those that contain the row's event.
     */
    private List<Schedule> schedules;
    /**
     * Reassigned from DatabaseFactory on every getView call.
     */
    protected Database db;

    public MyScheduleSharingAdapter(Context context, EventsDataSet data, List<Schedule> friendSchedules) {
        // The application context supplies colors, and the passed context builds the inflater.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        mData = data;
        schedules = friendSchedules;

    }

    public EventsDataSet getData() {
        return mData;
    }

    @Override
    public int getCount() {
        // getItem and getItemId index the same list, so positions must fall in 0 to count minus 1.
        return mData.eventList.size();
    }

    @Override
    public Event getItem(int position) {
        return mData.eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the event id, which lets click listeners look the event up from the id
        // alone.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A row is inflated and its Holder attached only once; a recycled row reads the Holder
        // back from its tag and keeps its old values until they are overwritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_schedule_share_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        Event event = mData.eventList.get(position);
        // Each event's artist must be present in artistMap, since the artist is used without a
        // null check.
        Artist artist = mData.artistMap.get(event.getArtistId());
        // Schedules from the given list that include this event id.
        List<Schedule> matchingSchedules = ScheduleShareManager.getInstance().getSchedulesWithMatchingEventId(event.getId(), schedules);

        db = DatabaseFactory.getAppDatabase();
        String stageName = ModelQueries.getStageNameById(db, event.getStageId());

        holder.name.setText(artist.getName());
        // Scheduled artists get the theme's scheduled text color, and all others get the
        // not-scheduled color.
        holder.name.setTextColor(artist.isScheduled() ? ThemeManager.getScheduledTextColor(mContext) : mContext.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        holder.place.setText(stageName);

        ArtistLike artistLike = new ArtistLike(artist.getId());
        // The liked color applies when the user liked the artist, and the day_pick_text color
        // otherwise; it tints the likes count.
        final int drawableColor = artistLike.isLiked() ? mContext.getResources().getColor(R.color.lineup_list_item_liked) : mContext.getResources().getColor(R.color.day_pick_text);

        // With likes disabled, the likes container is hidden and the count is not set.
        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()) {
            long likes = artist.getLikes();
            holder.likes.setText(String.valueOf(likes));
            holder.likes.setTextColor(drawableColor);
        } else {
            holder.likes_container.setVisibility(View.GONE);
        }

        //Setup the images of the friends for the schedule item view
        if (matchingSchedules != null && matchingSchedules.size() != 0) {
            // The count is shown as plain text, for example 3 matching schedules shows "3".
            holder.friends.setText(matchingSchedules.size() + "");
            final int numSchedules = matchingSchedules.size();
            holder.friendsImgHolder.setVisibility(View.VISIBLE);
            // Fills the available image slots in order. For example, with 5 slots and 2 schedules,
            // slots 0 and 1 load images and slots 2 to 4 are hidden. Slots hidden here or in the
            // else branch are made visible again when a recycled row needs them.
            for (int x = 0; x < holder.friendsImgHolder.getChildCount(); x++) {
                final ImageView friendImg = (ImageView) holder.friendsImgHolder.getChildAt(x);

                if (x >= numSchedules) {
                    friendImg.setVisibility(View.GONE);
                    continue;
                }

                friendImg.setVisibility(View.VISIBLE);
                Schedule userSchedule = matchingSchedules.get(x);
                String imageURL = userSchedule.getProfileImageUrl(36,36);
                ImageLoader.loadImageWithPlaceholder(friendImg.getContext(), imageURL, friendImg, R.drawable.list_view_default_ic);
            }

        } else {
            // With no matching schedule, the avatar strip is hidden and the count reads "0".
            holder.friendsImgHolder.setVisibility(View.GONE);
            holder.friends.setText("0");
        }

        // The artist image loads on every row, with the default list icon as the placeholder.
        String imageURL = artist.getListViewImageUrl();
        ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), imageURL, holder.image,  R.drawable.list_view_default_ic);

        return convertView;
    }

    /**
     * Looks up each row view once per inflated layout so getView avoids repeated findViewById
     * calls.
     */
    protected static class Holder {

        public final ImageView image;
        public final TextView name;
        public final TextView place;
        public final TextView likes;
        public final View likes_icon;
        public final View likes_container;
        public final TextView friends;
        public final View friends_icon;
        public final LinearLayout friendsImgHolder;
        public Holder (View v) {
            image = (ImageView) v.findViewById(R.id.my_schedule_item_img);
            name = (TextView) v.findViewById(R.id.my_schedule_item_name);
            place = (TextView) v.findViewById(R.id.event_list_item_stage);
            likes = (TextView) v.findViewById(R.id.my_schedule_likes_txt);
            likes_icon = v.findViewById(R.id.my_schedule_item_likes_img);
            likes_container = v.findViewById(R.id.my_schedule_item_likes_num_holder);
            friends = (TextView) v.findViewById(R.id.my_schedule_friends_txt);
            friends_icon = v.findViewById(R.id.my_schedule_item_friends_img);
            friendsImgHolder = (LinearLayout) v.findViewById(R.id.my_schedule_item_friend_img_holder);
        }
    }
}
