/*
 * Binds a list of POI objects to list rows in one of two layouts fixed at construction. The browse
 * layout has a favorite toggle, rating, review count and sub-types; the explore layout has a scan
 * or complete button and a row click that opens the POI detail screen. getView reuses recycled
 * rows, so each bind resets visibility and listeners for the row's current POI. Favorite taps flip
 * the POI object's own flag and then notify the optional AddToFavoritesListener, with the icon
 * tint applied through setBackgroundWithTint.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class POIAdapter extends LifeCycleAdapter {

    private static final String logTag = "POIAdapter";

    public static final int EXPLORE_COMPLETE_TAG = -7;

    /**
     * Selects the row layout and the branch of getView that fills it: poi_list takes the browse
     * path, and any other value takes the explore path.
     */
    public enum POIListType {
        poi_list, poi_explore
    }

    private List<POI> pois;

    private final LayoutInflater inflater;

    private Context context;

    private POIListType listType;

    /**
     * When true, getView prefixes each name with its 1-based position; only the second constructor
     * sets it, so it is false otherwise.
     */
    private boolean numbered;

    // Gets callbacks when the favorites state of a POI has changed.
    public AddToFavoritesListener mAddToFavoritesListener;

    /**
     * Leaves numbering off; favListener may be null, in which case favorite taps still update the
     * POI but notify nobody.
     */
    public POIAdapter(Context context, List<POI> data, POIListType type, AddToFavoritesListener favListener) {
        inflater = LayoutInflater.from(context);
        pois = data;
        this.context = context;
        listType = type;
        mAddToFavoritesListener = favListener;
    }

    public POIAdapter(Context context, List<POI> data, String title, POIListType type, boolean isNumbered) {
        this(context, data, type, null);
        numbered = isNumbered;
    }

    /**
     * Only swaps the list reference and makes no refresh call itself.
     */
    public void setData(List<POI> newPois) {
        pois = newPois;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public POI getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the right layout because listType never changes after
        // construction; a new row is inflated without a parent, so the root's XML layout
        // parameters are not applied.
        if (convertView == null) {
            if (listType == POIListType.poi_list) {
                convertView = inflater.inflate(R.layout.poi_list_item, null);
            } else {
                convertView = inflater.inflate(R.layout.poi_explore_list_item, null);
            }
        }

        ImageView iv = (ImageView) convertView.findViewById(R.id.poi_list_item_image);
        final ImageView favoriteButton = (ImageView) convertView.findViewById(R.id.poi_favorite_add_button);
        final POI poi = getItem(position);

        TextView poiName = (TextView) convertView.findViewById(R.id.poi_list_item_name);

        TextView locationTextView = (TextView) convertView.findViewById(R.id.poi_list_item_location);
        final LinearLayout locationHolder = (LinearLayout) convertView.findViewById(R.id.poi_list_item_location_holder);

        // set the name, numbered if requested
        String name = poi.getName();
        // Position is zero-based, so the first row reads "1. " followed by the name and the fourth
        // reads "4. " followed by the name.
        if(numbered) name = (1+position) + ". " + name;
        poiName.setText(name);

        // load the image
        ImageLoader.loadImageWithPlaceholder(iv.getContext(), poi.getListViewImageUrl(), iv,
                R.drawable.list_view_default_ic);

        String location = getItem(position).getLocation();
        // Both branches set the holder's visibility because a recycled row may still carry the
        // state of the POI it showed before; a null or empty location hides the holder.
        if (location != null && !location.equals("")) {
            if (locationTextView != null) {
                locationTextView.setText(location);
                locationHolder.setVisibility(View.VISIBLE);
            }
        } else {
            if (locationHolder != null) {
                locationHolder.setVisibility(View.GONE);
            }
        }

        if(listType == POIListType.poi_list) {

            // Set up favorite button
            if (PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()) {
                favoriteButton.setVisibility(View.VISIBLE);
                // Initialize favorites state
                if (poi.isFavorited()) {
                    setBackgroundWithTint(favoriteButton, R.drawable.event_detail_check_ic, R.color.rating_star_unselected_no_tint);
                } else {
                    setBackgroundWithTint(favoriteButton, R.drawable.event_detail_plus_ic, R.color.main_fest_color);
                }
                // Add listener
                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // POI can be favorited
                        final Context context = view.getContext();

                        // Reads the flag at click time rather than bind time, so repeated taps
                        // alternate: each tap logs the matching analytics action, swaps the icon
                        // and flips the flag on the POI object.
                        if (poi.isFavorited()) {
                            // POI is now unfavorited
                            AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_category_poi_favorite),
                                    context.getString(R.string.analytics_action_un_favorited), poi.getName());
                            setBackgroundWithTint(favoriteButton, R.drawable.event_detail_plus_ic, R.color.main_fest_color);
                            poi.setIsFavorited(false);
                        } else {
                            // POI is now favorited
                            AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_category_poi_favorite),
                                    context.getString(R.string.analytics_action_favorited), poi.getName());
                            setBackgroundWithTint(favoriteButton, R.drawable.event_detail_check_ic, R.color.rating_star_unselected_no_tint);
                            poi.setIsFavorited(true);
                        }
                        if (mAddToFavoritesListener != null) {
                            mAddToFavoritesListener.onFavoritesChanged();
                        }
                    }
                });
            }
            RatingHolder ratingBar = (RatingHolder) convertView.findViewById(R.id.list_rating);
            TextView reviewsCountTextView = (TextView) convertView.findViewById(R.id.list_item_reviews);
            MapPinTypes type = null;
            // Looks up the map pin type for this POI; any exception leaves type null, which hides
            // the rating and the review count below.
            try {
                type = (MapPinTypes) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_TYPE, poi.getMapPinTypeId());
            }
            catch (Exception e) {
            }

            if (type != null && type.isReviewable()) {
                ratingBar.setVisibility(View.VISIBLE);
                reviewsCountTextView.setVisibility(View.VISIBLE);
                // The average is rounded half up before the int cast, so 3.5 shows 4 stars and 3.4
                // shows 3.
                ratingBar.setRating((int) Math.round(poi.getAverageRating()));
                String reviewTag = "";
                int reviewCount = poi.getReviewCount();
                // Exactly one review uses the singular label, while zero and counts above one use
                // the plural: a count of 0 gives "0 " plus reviews_label, and 1 gives "1 " plus
                // review_label.
                if (reviewCount > 1 || reviewCount == 0) {
                    reviewTag = context.getString(R.string.reviews_label);
                } else {
                    reviewTag = context.getString(R.string.review_label);
                }
                String reviewsText = poi.getReviewCount() + " " + reviewTag;
                reviewsCountTextView.setText(reviewsText);
            }
            else {
                ratingBar.setVisibility(View.GONE);
                reviewsCountTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(poi.getPriceRange())) {
                TextView priceText = (TextView) convertView.findViewById(R.id.poi_list_item_price);
                priceText.setText(poi.getPriceRange());
            }
            convertView.findViewById(R.id.poi_list_item_price_holder).setVisibility(View.GONE);

            TextView subTypeText = (TextView) convertView.findViewById(R.id.poi_list_item_sub_types);
            String subTypesList = poi.getSubTypeListString();
            // Sub-types show only when the POI has some and the active app preferences allow them;
            // otherwise the view is hidden so a recycled row drops its old text.
            if (!TextUtils.isEmpty(subTypesList) && PreferencesFactory.getActiveAppPreferences().shouldShowPoiDetailSubtypes()) {
                subTypeText.setText(subTypesList);
                subTypeText.setVisibility(View.VISIBLE);
            }
            else {
                subTypeText.setVisibility(View.GONE);
            }
        } else {
            final Button button = (Button) convertView.findViewById(R.id.explore_scan_button);
            button.setTag(poi.getId());
            // Verification status comes from the explore preferences keyed by POI id: a verified
            // POI gets the completed label on a gray shape, and any other POI gets the scan label
            // on the fest shape selector.
            if(PreferencesFactory.getActivePoiExplorePreferences().getIsPOIVerified(poi.getId())) {
                button.setText(R.string.scavenger_complete);
                button.setTextColor(Color.parseColor("#bbbbbb"));
                button.setBackgroundResource(R.drawable.rectangle_bg_gray);
            } else {
                button.setText(R.string.scavenger_scan);
                button.setTextColor(Color.parseColor("#ffffff"));
                button.setBackgroundResource(R.drawable.fest_shape_selector);
            }

            // In explore rows the whole row opens the detail screen; the activity class comes from
            // LaunchManager, and the id is passed under the key that POIDetailActivity reads.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LaunchManager.getPOIDetailClass(v.getContext()));
                    intent.putExtra(POIDetailActivity.EXTRA_POI_ID, poi.getId());
                    context.startActivity(intent);
                }

            });
        }

        return convertView;
    }

    /**
     * Sets the image background and tints the Drawable appropriately and applies it to the view. You 
     * don't have to worry about image tinting, as this call will take care of it.  
     * 
     * @param v The view that will have the specified drawable in its background
     * @param drawableId The resource id of the drawable that will be placed in the background of the view
     * @param tintId The resource id of a color that will be used to tint the image.
     */
    private void setBackgroundWithTint(ImageView v, int drawableId, int tintId) {
        // From Lollipop on, the drawable is mutated before tinting so the tint stays on this copy
        // rather than on every user of the same resource. Earlier versions set the resource as the
        // background and tint it with an SRC_ATOP color filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Lollipop and above tint the drawable itself
            Drawable d = ContextHelper.getApplicationContext().getResources().getDrawable(drawableId);
            DrawableCompat.setTint(d.mutate(), ContextHelper.getApplicationContext().getResources().getColor(tintId));
            v.setBackgroundDrawable(d);
        } else {
            v.setBackgroundResource(drawableId);
            v.getBackground().setColorFilter(ContextCompat.getColor(this.context, tintId), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Called after a row's favorite flag flips; the callback carries no arguments, so the listener
     * has to read the new state from the POIs.
     */
    public interface AddToFavoritesListener {
        void onFavoritesChanged();
    }
}
