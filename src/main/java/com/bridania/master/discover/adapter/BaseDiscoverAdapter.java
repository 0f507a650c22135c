/*
 * Feeds a RecyclerView with one fixed header row followed by one row per DiscoverModel, so adapter
 * position p shows items.get(p - 1). Binding a row sets its title and image, picks paddings from
 * the column mode and the row's position, and wires a tap that logs an analytics event and opens
 * the detail screen for an artist, event, point of interest or news model. For artist rows, when
 * the app preferences enable it, a play button appears if the artist's SoundCloud account has
 * tracks. That answer comes from SoundcloudDiscoverCache or from an asynchronous
 * SoundcloudApiClient lookup. The playing URL and play flag are static, so all adapter instances
 * share them; setPlayingSoundcloud changes them and rebinds this adapter's rows so the matching
 * row shows a pause icon.
 */
package com.bridania.master.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.discover.BaseDiscoverFragment;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.soundcloud.SoundcloudDiscoverCache;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

public class BaseDiscoverAdapter extends RecyclerView.Adapter<BaseDiscoverAdapter.ViewHolder> implements BaseDiscoverFragment.Callback {

    /**
     * Held by reference and swapped by setData; getItemCount calls size() on it, so it must not be
     * null whenever the list asks for its count.
     */
    private List<DiscoverModel> items;
    private Context context;
    /**
     * One view instance serves as the header row, returned by onCreateViewHolder for
     * VIEW_TYPE_HEADER.
     */
    private final View headerView;

    /**
     * Static, so shared by every adapter instance; onBindViewHolder compares each artist's URL
     * with it to choose the pause or play background.
     */
    private static String playingSoundcloudUrl = "";
    private static boolean soundcloudPlaying = false;

    /**
     * The adapter only reports the tap with the artist's SoundCloud URL; the row icons change only
     * when setPlayingSoundcloud is called.
     */
    public static interface OnSoundcloudPlayListener {
        public void onPlay(String url);
    }

    private OnSoundcloudPlayListener soundcloudPlayListener;

    /**
     * getItemViewType returns these values, and onCreateViewHolder compares its second parameter
     * against VIEW_TYPE_HEADER, because that parameter receives the view type despite being named
     * position.
     */
    public static int VIEW_TYPE_HEADER = 0;
    public static int VIEW_TYPE_ITEM = 1;
    /**
     * Selects the padding scheme used in onBindViewHolder: a two-column grid layout or a single
     * column.
     */
    private boolean twoColumns = true;

    public BaseDiscoverAdapter(Context context, View headerView, List<DiscoverModel> items, boolean twoColumns, OnSoundcloudPlayListener listener) {
        this.context = context;
        this.items = items;
        this.headerView = headerView;
        this.twoColumns = twoColumns;

        soundcloudPlayListener = listener;
    }

    /**
     * Only replaces the reference and does not notify the RecyclerView, so the rows change only
     * after the list is told the data changed.
     */
    public void setData(List<DiscoverModel> items) {
        this.items = items;
    }

    /**
     * The header gets the shared headerView; every other row inflates a fresh item layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        if (position == VIEW_TYPE_HEADER)
            return new ViewHolder(headerView);

        // Inflated with no parent, so the layout root's layout_* attributes are not applied.
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discover_item_view_v3, null, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The header row's content belongs to the caller, so nothing is bound into it.
        if (isHeader(position)) return;

        //noinspection ConstantConditions
        if (items == null || items.size() == 0) return;

        // Position 0 is the header, so position 1 maps to items.get(0), position 2 to
        // items.get(1), and so on.
        final DiscoverModel model = items.get(position - 1);
        if (model == null) return;

        final String discoverTitle = model.getDiscoverTitle();

        holder.mName.setText(discoverTitle);

        ImageLoader.loadImage(holder.mImage.getContext(), model.getDiscoverImageUrl(), holder.mImage);


        // setPadding takes pixels, so these are raw pixel values, not dp.
        final int bottomPadding = 10;
        final int sidePadding = 5;
        final int centerPadding = 5;
        final int bigSidePadding = 10;

        // The play button starts hidden on every bind and is tagged with this row's model, so a
        // late SoundCloud reply can check that the holder still shows the same model.
        holder.mPlayHolder.setVisibility(View.GONE);
        holder.mPlayHolder.setTag(model);


        // getItemCount includes the header. With 4 items the count is 5 (odd): position 1 gets
        // (10,5,5,5) and position 2 gets (5,5,10,5). With 3 items the count is 4 (even): position
        // 1 gets 10 on all sides, position 2 gets (10,0,5,10) and position 3 gets (5,0,10,10).
        if (twoColumns) {
            if (getItemCount() % 2 != 0) {
                //odd number
                if (position % 2 == 0) {
                    //positions 2, 4, 6, ...
                    holder.mItemView.setPadding(sidePadding, centerPadding, bigSidePadding, centerPadding);
                } else {
                    //positoins 1, 3, 5, ..
                    holder.mItemView.setPadding(bigSidePadding, centerPadding, sidePadding, centerPadding);
                }
            } else {
                //even number
                if (position == 1) {
                    holder.mItemView.setPadding(bigSidePadding, bigSidePadding, bigSidePadding, bigSidePadding);
                } else if (position % 2 == 1) {
                    //positions 3, 5, ...
                    holder.mItemView.setPadding(sidePadding, 0, bigSidePadding, bottomPadding);
                } else {
                    //positions 2, 4, ...
                    holder.mItemView.setPadding(bigSidePadding, 0, centerPadding, bottomPadding);
                }
            }
        } else {
            //one column
            if (position == 1) {
                holder.mItemView.setPadding(bigSidePadding, bigSidePadding, bigSidePadding, bigSidePadding);
            } else {
                holder.mItemView.setPadding(bigSidePadding, 0, bigSidePadding, bigSidePadding);
            }
        }

        // Hidden on every bind, so likes never show in this adapter.
        holder.mLikesHolder.setVisibility(View.GONE);

        // The switch has no default, so model types other than the four listed do nothing on tap.
        holder.mSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                switch (model.getModelType()) {

                    case ARTIST:
                        AnalyticsManagerVersion4.trackEvent(view.getContext(),
                                context.getString(R.string.analytics_category_discover_artist),
                                context.getString(R.string.analytics_action_click),
                                model.getDiscoverTitle());

                        view.getContext().startActivity(ArtistDetailActivity.createArtistIntent(view.getContext(), model.getId()));
                        break;

                    case EVENT:
                        // Assumes any model whose type is EVENT is an Event instance; otherwise
                        // the cast throws.
                        Event event = (Event)model;
                        long artistId = event.getArtistId();
                        AnalyticsManagerVersion4.trackEvent(view.getContext(),
                                context.getString(R.string.analytics_category_discover_event),
                                context.getString(R.string.analytics_action_click),
                                model.getDiscoverTitle());

                        // In FEST_TOUR mode the tour event screen opens; otherwise the artist
                        // detail screen opens on that event. Both receive the event's artist id
                        // and the event id.
                        GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
                        Intent intent;
                        if (globalPrefs.getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                            intent = TourEventDetailActivity.createEventIntent(view.getContext(), artistId, model.getId());
                            view.getContext().startActivity(intent);
                        } else {

                            intent = ArtistDetailActivity.createEventIntent(view.getContext(), artistId, model.getId());
                            view.getContext().startActivity(intent);
                        }
                        break;

                    case POI:
                        AnalyticsManagerVersion4.trackEvent(view.getContext(),
                                context.getString(R.string.analytics_category_discover_poi),
                                context.getString(R.string.analytics_action_click),
                                model.getDiscoverTitle());

                        intent = new Intent(view.getContext(), POIDetailActivity.class);
                        intent.putExtra("poi_id", model.getId());
                        view.getContext().startActivity(intent);
                        break;

                    case NEWS:
                        AnalyticsManagerVersion4.trackEvent(view.getContext(),
                                context.getString(R.string.analytics_category_discover_news),
                                context.getString(R.string.analytics_action_click),
                                model.getDiscoverTitle());

                        intent = new Intent(view.getContext(), NewsDetailActivity.class);
                        intent.putExtra("news_id", model.getId());
                        view.getContext().startActivity(intent);
                        break;
                }
            }
        });

        // Artist models are cast to Artist here, so ARTIST-typed models must be Artist instances.
        if (PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled() && model.getModelType().equals(Model.ModelType.ARTIST)) {

            Artist artist = (Artist) model;
            final String soundcloudUrl = artist.getSoundcloud();

            // cache pre-fetch check to see if we've already hit SC successfully for this artist this session
            if (!SoundcloudDiscoverCache.hasArtistTracksBeenChecked(soundcloudUrl)) {

                // A missing or empty URL leaves the button hidden and does not call the API or
                // write to the cache.
                if (soundcloudUrl == null || soundcloudUrl.equals("")) {
                    holder.mPlayHolder.setVisibility(View.GONE);
                } else {
                    // The callback updates the holder it captured. If that holder has been
                    // recycled for another row by the time the reply arrives, the reply leaves
                    // that other row's button alone. A failed lookup is not cached, so it is tried
                    // again on the next bind.
                    SoundcloudApiClient.checkIfUserHasTracks(context, soundcloudUrl, new SoundcloudApiClient.OnSoundcloudHasTracksListener() {
                        @Override
                        public void onFinished(boolean res) {
                            // The result is cached before the recycle check, so even a reply for a
                            // row that has since scrolled away saves the lookup for later binds.
                            SoundcloudDiscoverCache.putArtist(soundcloudUrl, res);
                            if (holder.mPlayHolder.getTag() != model) return;
                            if (res) {
                                holder.mPlayHolder.setVisibility(View.VISIBLE);
                            } else {
                                holder.mPlayHolder.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError() {
                            if (holder.mPlayHolder.getTag() != model) return;
                            holder.mPlayHolder.setVisibility(View.GONE);
                        }
                    });
                }
            } else {

                // use cached check
                if (SoundcloudDiscoverCache.doesArtistHaveTracks(soundcloudUrl)) {
                    holder.mPlayHolder.setVisibility(View.VISIBLE);
                } else {
                    holder.mPlayHolder.setVisibility(View.GONE);
                }
            }

            // check to see if this is currently playing on soundcloud.
            if (playingSoundcloudUrl != null && playingSoundcloudUrl.equals(soundcloudUrl) && soundcloudPlaying) {
                holder.mPlayHolder.setBackgroundResource(R.drawable.pause_btn);
            } else {
                holder.mPlayHolder.setBackgroundResource(R.drawable.play_btn);
            }

            // The tap calls soundcloudPlayListener without a null check, so the constructor must
            // receive a listener whenever SoundCloud discovery is enabled.
            holder.mPlayHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundcloudPlayListener.onPlay(soundcloudUrl);
                }
            });
        }
    }

    /**
     * Only this adapter is notified; other instances read the same static state but keep their old
     * icons until they rebind.
     */
    public void setPlayingSoundcloud(String artistUrl, boolean playing) {

        playingSoundcloudUrl = artistUrl;
        soundcloudPlaying = playing;
        notifyDataSetChanged();
    }

    /**
     * The extra 1 is the header row, so an empty list still yields one row: the header alone.
     */
    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position))
            return VIEW_TYPE_HEADER;
        return VIEW_TYPE_ITEM;
    }

    /**
     * Scroll callbacks from BaseDiscoverFragment are ignored.
     */
    @Override
    public void onScroll(int i) {

    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * The header also uses this constructor. onBindViewHolder returns before touching these fields
     * for the header, so the lookups do not need to find anything in the header view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FestTextView mName;
        public ImageView mImage;
        public View mGradient;
        public View mItemView;
        public View mSelectView;
        public View mLikesHolder;
        public TextView mLikes;
        public ImageView mPlayHolder;


        public ViewHolder(View view) {
            super(view);
            mItemView = view;
            mName = (FestTextView) view.findViewById( R.id.discover_item_FestTextView );
            mImage = (ImageView) view.findViewById( R.id.discover_item_ImageView );
            mGradient = view.findViewById( R.id.discover_gradient );
            mLikes = (TextView) view.findViewById(R.id.discover_item_likes_count);
            mSelectView = view.findViewById(R.id.discover_item_btn);
            mLikesHolder = view.findViewById(R.id.discover_item_likes_holder);
            mPlayHolder = (ImageView) view.findViewById(R.id.discover_play_button);
        }
    }
}
