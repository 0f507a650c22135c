/*
 * Shows a list of SearchResult rows, each with the result's key text and a rounded image. Tapping
 * a row opens the detail screen for the result's type and records a universal-search analytics
 * event labelled like "ARTIST - name". The list is held by reference and read on every bind and
 * size query.
 */
package com.bridania.master.search;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchResultHolder> {

    /**
     * SearchFragment replaces the whole adapter on each update instead of changing this list in
     * place.
     */
    private List<SearchResult> results;

    public SearchAdapter(List<SearchResult> results) {
        this.results = results;
    }

    @NonNull
    @Override
    public SearchResultHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        // Inflated without attaching (false) because the RecyclerView adds the row itself.
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.search_result_item, parent, false );
        return new SearchResultHolder( view );
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultHolder holder, int position) {
        final SearchResult searchResult = results.get( position );
        holder.result.setText(searchResult.getKey());
        ImageLoader.loadRoundedFitImageWithPlaceholder( holder.image.getContext() ,
                searchResult.getImage(),
                holder.image,
                 R.drawable.list_view_default_ic,
                8 );

        // The listener is set again on every bind and captures the result now bound, so a recycled
        // row opens its current result rather than an earlier one.
        holder.itemLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The type strings come from SearchDatabaseHelper. A type matching none of the
                // four cases does nothing when tapped.
                switch (searchResult.getType() ) {
                    case SearchDatabaseHelper.ARTIST_TYPE:
                        v.getContext().startActivity( ArtistDetailActivity.createArtistIntent( v.getContext(), searchResult.getEntityId() )  );
                        AnalyticsManagerVersion4.trackEvent( v.getContext(),
                                v.getContext().getString( R.string.analytics_category_universal_search ),
                                v.getContext().getString( R.string.analytics_action_universal_search_click ),
                                SearchDatabaseHelper.ARTIST_TYPE + " - " + searchResult.getKey());
                        break;
                    case SearchDatabaseHelper.EVENT_TYPE:
                        // The event model is loaded by entity id to get its artist id, which both
                        // event intents need along with the event id. FEST_TOUR mode opens the
                        // tour event screen; every other mode opens the artist screen for that
                        // event.
                        Event event = null;
                        try {
                            event = (Event) ModelCore.getCore().requestModel( Model.ModelType.EVENT, searchResult.getEntityId() );
                            long eventArtistId = event.getArtistId();

                            Intent intent;
                            if ( PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR ) {
                                intent = TourEventDetailActivity.createEventIntent( v.getContext(), eventArtistId, searchResult.getEntityId() );
                                v.getContext().startActivity( intent );
                            } else {
                                intent = ArtistDetailActivity.createEventIntent( v.getContext(), eventArtistId, searchResult.getEntityId() );
                                v.getContext().startActivity( intent );
                            }

                        } catch (Exception e) {
                            // Any exception, including the one from getArtistId when the lookup
                            // returns null, is printed and no screen opens. The analytics event
                            // below is still recorded.
                            e.printStackTrace();
                        }

                        AnalyticsManagerVersion4.trackEvent( v.getContext(),
                                v.getContext().getString( R.string.analytics_category_universal_search ),
                                v.getContext().getString( R.string.analytics_action_universal_search_click ),
                                SearchDatabaseHelper.EVENT_TYPE + " - " + searchResult.getKey());
                        break;
                    case SearchDatabaseHelper.POI_TYPE:
                        Intent intent = new Intent( v.getContext(), POIDetailActivity.class );
                        intent.putExtra( "poi_id", searchResult.getEntityId() );
                        v.getContext().startActivity( intent );

                        AnalyticsManagerVersion4.trackEvent( v.getContext(),
                                v.getContext().getString( R.string.analytics_category_universal_search ),
                                v.getContext().getString( R.string.analytics_action_universal_search_click ),
                                SearchDatabaseHelper.POI_TYPE + " - " + searchResult.getKey());
                        break;
                    // News results are handled here even though SearchActivity builds tabs only
                    // for artists, events and POIs.
                    case SearchDatabaseHelper.NEWS_TYPE:
                        Intent newsDetailIntent = new Intent( v.getContext(), NewsDetailActivity.class );
                        newsDetailIntent.putExtra( "news_id", searchResult.getEntityId() );
                        v.getContext().startActivity( newsDetailIntent );

                        AnalyticsManagerVersion4.trackEvent( v.getContext(),
                                v.getContext().getString( R.string.analytics_category_universal_search ),
                                v.getContext().getString( R.string.analytics_action_universal_search_click ),
                                SearchDatabaseHelper.NEWS_TYPE + " - " + searchResult.getKey());
                        break;
                }
            }
        } );
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Looks up the row's container, image and text once, so binds do not call findViewById again.
     */
    public static class SearchResultHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView image;
        public TextView result;

        public SearchResultHolder(View view) {
            super(view);

            itemLayout = (LinearLayout)view.findViewById( R.id.item_layout );
            image = (ImageView)view.findViewById( R.id.image );
            result = (TextView)view.findViewById( R.id.result );
        }
    }
}
