/*
 * Feeds a list view of artists, turning each Artist into a row with an image, name, like count and
 * alert icon. Rows are inflated once and reused through an ItemViewHolder stored in the view's
 * tag. Text colors depend on whether the artist is scheduled and whether the user has liked them.
 * The like count shows only when likes are enabled in the active app preferences. setData only
 * replaces the list and makes no call to refresh the view.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventAlert;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class LineupAdapter extends LifeCycleAdapter {
    private final LayoutInflater inflater;
    /**
     * Holds the application context rather than the one passed in; the inflater is built from the
     * context passed in.
     */
    private final Context context;

    /**
     * May be null, and the adapter then reports no rows.
     */
    private List<Artist> artists;

    /**
     * When true, each name is prefixed with its 1-based place in the list.
     */
    private boolean showPositions;
    private String likeLabel;
    private String likesLabel;

    public LineupAdapter(Context context, List<Artist> artists) {
        this.context = context.getApplicationContext();

        inflater = LayoutInflater.from(context);


        this.artists = artists;
    }

    public LineupAdapter(Context context, List<Artist> artists, boolean showPositions) {
        this(context, artists);
        this.showPositions = showPositions;
    }

    @Override
    public int getCount() {
        if (artists == null) return 0;
        return artists.size();
    }

    @Override
    public Artist getItem(int position) {
        if (artists == null) return null;
        return artists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the artists' own ids, not positions.
        return artists.get(position).getId();
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup root) {
        ItemViewHolder holder;

        if (recycledView == null) {
            recycledView = inflater.inflate(R.layout.lineup_list_item, null);

            holder = new ItemViewHolder(recycledView);

            recycledView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so the child views are not
            // looked up again.
            holder = (ItemViewHolder)recycledView.getTag();
        }

        Artist artist = artists.get(position);
        String artistName = artist.getName();

        if (showPositions) {
            // Position 0 with the name "X" shows as "1. X".
            artistName = (position+1) + ". " + artistName;
        }
        holder.nameView.setText(artistName);

        // Scheduled artists take the theme's scheduled color; all others get the fixed
        // not-scheduled color.
        if (artist.isScheduled()) {
            holder.nameView.setTextColor(ThemeManager.getScheduledTextColor(context));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        }

        long likes = artist.getLikes();

        likeLabel = context.getString(R.string.like_label);
        likesLabel = context.getString(R.string.likes_label);

        // A count of exactly 1 uses like_label; any other count, including 0, uses likes_label.
        holder.likesView.setText("" + likes + " " + (likes == 1 ? likeLabel : likesLabel));

        ArtistLike artistlike = new ArtistLike(artist.getId());
        // A new ArtistLike is built for each bind to check whether this artist is liked, and that
        // sets the count's color.
        holder.likesView.setTextColor(artistlike.isLiked()
                ? context.getResources().getColor(R.color.main_fest_color)
                : context.getResources().getColor(R.color.lineup_list_item_not_liked));

        // The count is made visible only when likes are enabled and the view is not already
        // invisible; otherwise it is set invisible, which keeps its space in the row.
        if ((PreferencesFactory.getActiveAppPreferences().hasLikesEnabled())
                && holder.likesView.getVisibility() != View.INVISIBLE) {
            holder.likesView.setVisibility(View.VISIBLE);
        } else {
            holder.likesView.setVisibility(View.INVISIBLE);
        }

        ImageLoader.loadImageWithPlaceholder(holder.imageView.getContext(), artist.getListViewImageUrl(), holder.imageView, R.drawable.list_view_default_ic);

        // The artist's id is used as the key for the alert lookup; a null result hides the icon
        // with GONE, and any alert shows it.
        long alertId = artist.getId();

        EventAlert eventalert = EventAlert.getEventAlertFromId(alertId);

        if (eventalert != null) {
            holder.alertIcon.setVisibility(View.VISIBLE);
        } else {
            holder.alertIcon.setVisibility(View.GONE);
        }

        return recycledView;
    }

    /**
     * Replaces the list reference only; nothing here triggers a refresh.
     */
    public void setData(List<Artist> artists) {
        this.artists = artists;
    }


    /**
     * Caches the four child views of one row, so they are found once for each inflated view.
     */
    private static final class ItemViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView likesView;
        public ImageView alertIcon;

        public ItemViewHolder(View view) {
            imageView = (ImageView)view.findViewById(R.id.lineup_list_item_image);
            nameView = (TextView)view.findViewById(R.id.lineup_list_item_name);
            likesView = (TextView)view.findViewById(R.id.lineup_list_item_likes);
            alertIcon = (ImageView) view.findViewById(R.id.lineup_list_item_alert_toggle);
        }
    }
}
