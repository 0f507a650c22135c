/*
 * Fills the horizontal friend strip on the sharing onboarding step, one card per SharingFriend
 * built by SharingSetupFragment.load. Each card shows the friend's name and a 300x300 profile
 * picture. It also shows up to two lines of sharing text, chosen from the schedule count and the
 * location flag. The list is kept as it was passed in.
 */
package com.bridania.master.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class SharingSetupFriendsAdapter extends RecyclerView.Adapter<SharingSetupFriendsAdapter.Holder> {

    private List<SharingSetupFragment.SharingFriend> friends;
    private Context context;

    public SharingSetupFriendsAdapter(Context context, List<SharingSetupFragment.SharingFriend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarding_share_friend_item, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SharingSetupFragment.SharingFriend item = friends.get(position);
        // Availability is checked again at bind time as well as the flag stored in the item.
        boolean hasLocationData = LocationShareManager.isSharingLocationAvailable() && item.sharingLocation;
        // -1 is the "no schedule" marker set by SharingSetupFragment.load.
        boolean hasScheduleData = item.eventsScheduled != -1;
        // There are three cases. With both kinds of data, the top line shows the count and the
        // bottom line shows the location text, for example "3 Scheduled Events" above the location
        // string. With a schedule only, the count is shown and the bottom line is cleared. Any
        // other case puts the location text on top.
        if (hasScheduleData && hasLocationData)
        {
            holder.sharing_text_top.setText(item.eventsScheduled + " Scheduled Events");
            holder.sharing_text_bottom.setText(context.getString(R.string.onboarding_friend_is_sharing_location));
        } else if (hasScheduleData)
        {
            holder.sharing_text_top.setText(item.eventsScheduled + " Scheduled Events");
            // The bottom line is cleared explicitly because recycled holders may still carry text
            // from an earlier card.
            holder.sharing_text_bottom.setText("");
        } else
        {
            holder.sharing_text_top.setText(context.getString(R.string.onboarding_friend_is_sharing_location));
            holder.sharing_text_bottom.setText("");
        }
        holder.name.setText(item.facebookFriend.name);

        ImageLoader.loadImage(holder.profilePic.getContext(), item.facebookFriend.getProfileImageUrl(300, 300), holder.profilePic);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if the list order changes.
        return position;
    }

    protected static class Holder extends RecyclerView.ViewHolder {

        protected ImageView profilePic;
        protected TextView name;
        protected TextView sharing_text_top;
        protected TextView sharing_text_bottom;

        public Holder(View itemView) {
            super(itemView);
            profilePic = (ImageView) itemView.findViewById(R.id.onboarding_share_friend_img);
            name = (TextView) itemView.findViewById(R.id.onboarding_share_friend_fname);
            sharing_text_top = (TextView) itemView.findViewById(R.id.onboarding_share_friend_text_top);
            sharing_text_bottom = (TextView) itemView.findViewById(R.id.onboarding_share_friend_text_bottom);
        }
    }
}
