/*
 * Feeds a RecyclerView with a list of artists, with an optional sponsor banner row at position 0.
 * getItemViewType, getItemCount and onBindViewHolder all read the sponsorHeaderEnabled flag: when
 * it is on, the count grows by one and each content position is shifted down by one before the
 * list is indexed. Content rows show the artist image and name and report taps by artist id to an
 * optional listener. The banner row asks SponsorsCache for the next sponsor image each time it
 * binds. A nested item decoration adds spacing between the columns of a grid.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public class TourPerformerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = TourPerformerAdapter.class.getSimpleName();

    /**
     * View type values returned by getItemViewType; onCreateViewHolder builds a sponsor row for
     * any type other than CONTENT_TYPE.
     */
    public static final int SPONSOR_TYPE = 0;
    public static final int CONTENT_TYPE = 1;

    private Context context;
    private List<Artist> data;
    /**
     * When true, adapter position 0 is the sponsor banner and artist i sits at position i + 1.
     */
    private boolean sponsorHeaderEnabled;
    private OnClickPerformerListener listener;

    public TourPerformerAdapter(Context context, List<Artist> data, boolean sponsorHeaderEnabled) {
        this.context = context;
        this.data = data;
        this.sponsorHeaderEnabled = sponsorHeaderEnabled;
    }

    public void setOnClickPerformerListener(OnClickPerformerListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag and sends no change notification, so counts and view types follow the
     * new value only when RecyclerView next queries them.
     */
    public void enableSponsorHeader(boolean sponsorEnabled) {
        sponsorHeaderEnabled = sponsorEnabled;
    }

    /**
     * Replaces the list reference without copying or notifying; later binds read directly from the
     * given list.
     */
    public void setData(List<Artist> data) {
        this.data = data;
    }

    public List<Artist> getData() {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        Context p_context = parent.getContext();
        final LayoutInflater p_inflater = LayoutInflater.from(p_context);

        if (viewType == CONTENT_TYPE) {
            View contentView = p_inflater.inflate(R.layout.participant_list_item, parent, false);
            holder = new PerformerViewHolder(contentView);
        } else {
            // Inflated without a parent, so the banner root's layout_ attributes are not turned
            // into layout params.
            View footer = p_inflater.inflate(R.layout.sponsor_banner, null);
            holder = new SponsorViewHolder(footer);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder gridHolder, int position) {
        if (gridHolder.getItemViewType() == CONTENT_TYPE) {
            // Example: with the header on, adapter position 3 reads data.get(2); with it off,
            // position 3 reads data.get(3).
            if (sponsorHeaderEnabled) position = position - 1;
            final Artist artist = data.get(position);
            final PerformerViewHolder holder = (PerformerViewHolder) gridHolder;

            ImageLoader.loadRoundedFitImageWithPlaceholder(context,
                artist.getSmallImageUrl(),
                holder.performerImage,
                R.drawable.performer_default, 20);

            holder.performerName.setText(artist.getName());

            // A new click listener is set on each bind and captures this row's artist, so a
            // recycled holder reports the artist it currently shows. The listener field is read at
            // click time, so a listener set after binding still takes effect.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickPerformer(artist.getId());
                    }
                }
            });
        } else if (gridHolder.getItemViewType() == SPONSOR_TYPE) {
            SponsorViewHolder footerHolder = (SponsorViewHolder) gridHolder;
            ImageView imageView = footerHolder.sponsorImage;
            // Each bind of the banner, including a rebind after scrolling, calls setupNextSponsor
            // again.
            SponsorsCache.setupNextSponsor(imageView, context);
        }
    }

    public static class PerformerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView performerImage;
        public FestTextView performerName;

        public PerformerViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.performer);
            performerImage = (ImageView) itemView.findViewById(R.id.performer_image);
            performerName = (FestTextView) itemView.findViewById(R.id.performer_name);
        }
    }

    public static class SponsorViewHolder extends RecyclerView.ViewHolder {
        public ImageView sponsorImage;

        public SponsorViewHolder(View itemView) {
            super(itemView);
            sponsorImage = (ImageView)itemView.findViewById(R.id.sponsor_banner);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with the header on, position 0 gives SPONSOR_TYPE and position 1 gives
        // CONTENT_TYPE; with it off, every position is content.
        if (position == 0 && sponsorHeaderEnabled) {
            return SPONSOR_TYPE;
        } else {
            return CONTENT_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 4 artists with the header on give 5 rows; with it off they give 4.
        if (sponsorHeaderEnabled) return data.size() + 1;
        else return data.size();
    }

    /**
     * Adds horizontal spacing between grid columns based on each child's span index. It casts
     * layout params to GridLayoutManager.LayoutParams, so it works only under a GridLayoutManager.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spacing, boolean includeEdge) {
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

            // With includeEdge off, every attached position (0 and up) gets an offset; with it on,
            // position 0 gets none. A view with no adapter position reports -1 and gets no offset
            // in either case.
            if ((position >= 0 && !includeEdge) || (position > 0 && includeEdge)) {
                // Example with spacing 8 in a two-column grid: a child in span 0 gets right = 8
                // and one in span 1 gets left = 8, so the columns are 16 apart.
                if (spanIndex == 1) {
                    outRect.left = spacing;
                } else {
                    outRect.right = spacing;
                }
            }
        }
    }

    /**
     * Receives the id of the artist whose content row was tapped.
     */
    public interface OnClickPerformerListener {
        void onClickPerformer(long artistId);
    }
}
