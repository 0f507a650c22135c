/*
 * Shows the detail screen for one point of interest, built on the profile layout of
 * ProfileFragment. onViewCreated loads the POI and its map pin type, starts a review fetch, and
 * then calls setupView. setupView runs bindAllData, which builds the tabs, header, about content
 * and menu item list. When the fetch finishes, reviewable POIs get their reviews loaded, sorted
 * and bound, and the add-to-menu views are found and labelled. The poi, mapPinType, hasMenuItems
 * and those views are fields shared by all these steps, so onViewCreated must finish loading
 * before anything else binds.
 */
package com.bridania.master.retail.poi;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.model.VendorReview;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.MapPinItemsAdapter;
import com.bridania.master.retail.MapPinItemsDataSet;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.ReviewFetcher;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.share.Share;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fills the header, tab titles and the about, menu and review containers through helpers inherited
 * from ProfileFragment, and handles clicks routed to it by registerForClickListener.
 */
public class POIDetailFragment extends ProfileFragment {
    private static final String TAG        = "POIDetailFragment";
    /**
     * Argument keys written by newInstance and read in onViewCreated and bindReviewData.
     */
    public static final  String POI_ID     = "poi_id";
    public static final  String MY_MENU    = "my_menu";
    public static final  String VENDOR_MENU = "vendor_menu";

    /**
     * Stays null if loading in onViewCreated throws, which is why onResume, onOptionsItemSelected
     * and onClickShare check it before use.
     */
    private POI                  poi;
    /**
     * Its isReviewable flag decides whether the reviews tab, review layout, header ratings and
     * review binding appear.
     */
    private MapPinTypes          mapPinType;
    /**
     * Set by setTabs; bindAllData binds the about content only once it is true.
     */
    private boolean              tabsReady;
    /**
     * Ids of the menu items attached to this POI, read in setupView; a non-empty list turns on the
     * menu tab.
     */
    private List<Long>           mapPinItemIds;
    private boolean              hasMenuItems;
    /**
     * Filled by loadReviews, newest first; bindReviewData must not run before it.
     */
    private List<ReviewModel>    reviews;
    private ProgressDialog       progressDialog;
    private String               loadingMessage;
    /**
     * Looked up in bindReviewData; onClickAddToMenu relabels these views, so they must be assigned
     * first.
     */
    private LinearLayout         addToMenuLayout;
    private FestImageView        addToMenuImage;
    private FestTextView         addToMenuText;
    /**
     * Copied from the MY_MENU argument and handed to the menu item adapter.
     */
    private boolean              myMenuEnabled;

    /**
     * Stays true until a description, Twitter, Facebook or Instagram entry is bound; passed to
     * onClickReadMore.
     */
    private boolean aboutEmpty = true;

    /**
     * Takes the two menu flags from the active app preferences at creation time and stores them in
     * the arguments, so later preference changes don't affect this instance.
     */
    public static POIDetailFragment newInstance(long id) {
        POIDetailFragment f = new POIDetailFragment();

        Bundle args = new Bundle();
        args.putLong(POI_ID, id);
        args.putBoolean(MY_MENU, PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled());
        args.putBoolean(VENDOR_MENU, PreferencesFactory.getActiveAppPreferences().hasMyMenuVendorsEnabled());
        f.setArguments(args);

        return f;
    }

    /**
     * Same as the one-argument form, but the caller supplies both menu flags.
     */
    public static POIDetailFragment newInstance(long id, boolean myMenu, boolean vendorMenu) {
        POIDetailFragment f = new POIDetailFragment();

        Bundle args = new Bundle();
        args.putLong(POI_ID, id);
        args.putBoolean(MY_MENU, myMenu);
        args.putBoolean(VENDOR_MENU, vendorMenu);
        f.setArguments(args);

        return f;
    }

    @TargetApi(16)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments bundle is read without a check, so the fragment must be created through
        // one of the newInstance methods.
        Bundle args = getArguments();
        long id = args.getLong(POI_ID);
        myMenuEnabled = args.getBoolean(MY_MENU);

        try {
            // The favoriting preference picks which requestModel overload loads the POI.
            if (PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()){
                poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id, false);
            } else {
                poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id);
            }
            // The type is found in two steps: the database maps the POI id to a type id, and the
            // model core then resolves that id to the MapPinTypes model.
            long mapPinTypeId = ModelQueries.getPOITypeIdFromPOIId(DatabaseFactory.getAppDatabase(), id);
            mapPinType = (MapPinTypes) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_TYPE, mapPinTypeId);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        loadingMessage = getString(R.string.pull_to_refresh_pull_label);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(loadingMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        new StringBuilder().append("Executing review fetcher with id = ").append(poi.getId());

        // On completion, reviews are loaded only for reviewable types, and bound only while the
        // fragment is still attached, because bindReviewData calls getActivity to find views.
        final ReviewFetcher reViewfetcher = new ReviewFetcher(new ReviewFetcher.ReviewCallback() {
            @Override
            public void finished() {
                if (mapPinType.isReviewable()) {
                    loadReviews();
                    if (null != getActivity()) {
                        bindReviewData();
                    }
                }
            }
        });

        // bindReviewData looks for the review container and add-to-menu views that
        // bindReviewLayout adds during setupView below.
        Utils.executeSafely(reViewfetcher, new Long[]{poi.getId()});

        setupView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // performance analytic event
        if (poi != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(),
                    getString(R.string.analytics_screen_poi_detail),
                    poi.getName()
            );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The map action opens the map only when a POI is loaded, but the item is reported as
        // handled either way.
        if (item.getItemId() == R.id.menu_map) {
            if (poi != null) {
                onClickMap(poi.getId(), poi.getLatitude(), poi.getLongitude());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean canShare() {
        return PreferencesFactory.getActiveAppPreferences().isPoiSharingEnabled();
    }

    @Override
    public void onClick(final View v) {
        // Dispatches by view id; any id not matched here goes to the parent class handler.
        int i = v.getId();
        if (i == R.id.artist_detail_about_address_container) {
            onClickMap(poi.getId(), poi.getLatitude(), poi.getLongitude());

        } else if (i == R.id.artist_detail_about_read_container) {
            onClickReadMore(aboutEmpty);

        } else if (i == R.id.artist_detail_about_twitter_container) {
            // performance analytic event
            AnalyticsManagerVersion4.trackEvent(getActivity(),
                    getString(R.string.analytics_category_artist_social),
                    poi.getName(),
                    "Twitter"
            );

            // The tag holds the Twitter handle without a leading @, set in bindAboutData.
            String url = (String) v.getTag();
            onClickTwitter(url);

        } else if (i == R.id.artist_detail_about_website_container
                || i == R.id.artist_detail_about_facebook_container
                || i == R.id.artist_detail_about_instagram_container) {
            // performance analytic event - just add the ones we want to use here
            if (i == R.id.artist_detail_about_website_container) {
                AnalyticsManagerVersion4.trackEvent(getActivity(),
                        getString(R.string.analytics_category_artist_social),
                        poi.getName(),
                        "Website"
                );
            }
            if (i == R.id.artist_detail_about_facebook_container) {
                AnalyticsManagerVersion4.trackEvent(getActivity(),
                        getString(R.string.analytics_category_artist_social),
                        poi.getName(),
                        "Facebook"
                );
            }
            if (i == R.id.artist_detail_about_instagram_container) {
                AnalyticsManagerVersion4.trackEvent(getActivity(),
                        getString(R.string.analytics_category_artist_social),
                        poi.getName(),
                        "Instagram"
                );
            }

            // For the website, Facebook and Instagram rows, the tag holds the raw value stored on
            // the POI, and that value is passed on unchanged as the web page URL.
            String url = (String) v.getTag();
            onClickWebsite(url);

        } else if (i == R.id.artist_detail_review_website_container) {
            onClickWriteReview();

        } else if (i == R.id.poi_detail_add_to_menu) {
            onClickAddToMenu();

        }else {
            super.onClick(v);
        }
    }

    /**
     * Opens the write-review dialog for this POI, keyed by its id and name.
     */
    public void onClickWriteReview() {
        ReviewPOIDialogFragment
            .newInstance(poi.getId(), poi.getName())
            .show(getFragmentManager(), null);
    }

    public void onClickViewReview(long id, Model.ModelType type){
        ViewMyReviewDialog
            .newInstance(id, type)
            .show(getFragmentManager(), null);
    }

    /**
     * A POI that is already reviewed opens its saved review instead of being toggled. Otherwise
     * the saved user-menu state is flipped and the label follows the new state: on the menu shows
     * the remove text with a minus icon, and off the menu shows the add text with a plus icon.
     */
    public void onClickAddToMenu(){
        POISaved promoSave = new POISaved(poi.getId());

        if (promoSave.isReviewed()){
            onClickViewReview(poi.getId(), Model.ModelType.POI);
        } else {
            promoSave.toggleUserMenu();
            if (promoSave.isUserMenu()){
                addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                addToMenuImage.setVisibility(View.VISIBLE);
                addToMenuImage.setImageResource(R.drawable.minus_ic_small);
            } else {
                addToMenuText.setText(R.string.my_menu_add_btn_txt);
                addToMenuLayout.setVisibility(View.VISIBLE);
                addToMenuImage.setImageResource(R.drawable.plus_ic_small);
            }
        }
    }

    /**
     * Looks up the menu item model; if the lookup throws, no dialog opens.
     */
    public void onClickWriteMenuItemReview(long id) {
        MapPinItems pmi;
        try {
            pmi = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, id);
        } catch (Exception e) {
            return;
        }
        ReviewDialogFragment
                .newMenuItemInstance(pmi)
                .show(getFragmentManager(), null);
    }

    /**
     * Tabs carry ids 3 for Menu (only when there are menu items), 0 for About (always) and 2 for
     * Reviews (only for reviewable types). sortTabs orders them by their preference sort orders,
     * and the titles go to setupProfileTabs in that order. A reviewable POI with no menu items
     * gets two tabs, About and Reviews.
     */
    public void setTabs(POI poi) {
        ArrayList<TabDataSet> tabs = new ArrayList<>();

        if (hasMenuItems) {
            tabs.add(new TabDataSet(3, mProfileMenu, getSortOrder(AppPreferences.ProfileTab.POI_MENU) ));
        }

        tabs.add(new TabDataSet(0, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.POI_ABOUT) ));

        tabsReady = true;

        if(mapPinType.isReviewable()){
            tabs.add(new TabDataSet(2, mProfileReviews, getSortOrder(AppPreferences.ProfileTab.POI_REVIEW) ));
        }

        sortTabs(tabs);

        ArrayList<String> titles = new ArrayList<>();
        for (TabDataSet tab : tabs) {
            titles.add(tab.name);
        }

        setupProfileTabs(titles);
    }

    /**
     * The opening tab index comes from an integer resource; a different resource is used when the
     * menu tab exists.
     */
    public void bindAllData() {
        setTabs(poi);

        if (hasMenuItems) {
            chooseTab(getResources().getInteger(R.integer.AP_POI_DETAIL_OPENING_TAB_WITH_MENU));
        } else {
            chooseTab(getResources().getInteger(R.integer.AP_POI_DETAIL_OPENING_TAB));
        }

        setupHeaderTitle(poi.getName());

        // The average is rounded to whole stars, so 3.5 shows 4 and 3.49 shows 3.
        if(PreferencesFactory.getGlobalPreferences().hasRetailHeaderReviewsEnabled() && mapPinType.isReviewable()){
            setupHeaderRatings((int)Math.round(poi.getAverageRating()), poi.getReviewCount());
        }

        // A zero latitude or zero longitude counts as having no location.
        boolean hasLatLon = (poi.getLatitude() != 0.0 && poi.getLongitude() != 0.0);
        String address = poi.getLocation();

        // A map link needs coordinates plus either a GPS map or a filtered GPS map.
        boolean showMapLink = hasLatLon && (ModelQueries.hasGpsMap() || PreferencesFactory.getActiveMapPreferences().hasFilteredGPSMap());

        // When there is a map link but no address text, a "see on map" label stands in. With no
        // link and no address, no location line is shown.
        if (showMapLink && (address == null || address.isEmpty())) {
            address = getString(R.string.see_on_map);
        }

        if(address != null && !address.isEmpty()) {
            setupHeaderLocation(address, showMapLink);
        }

        ImageLoader.loadImageWithPlaceholder(
                getActivity(),
                poi.getBigImageUrl(),
                getProfileImageView(),
                R.drawable.profile_default_header_bg
        );

        if (tabsReady) {
            // About and review content is added only while the about container is still empty, so
            // repeated binding does not duplicate rows.
            if (getAboutLayout().getChildCount() == 0) {
                if(mapPinType.isReviewable()){
                    bindReviewLayout();
                }

                if (tabsReady) {
                    bindAboutData();
                }
            }
        }

        if (hasMenuItems) {
            // isMine has no effect on the list built by bindMenuListData.
            bindMenuListData(false);
        }
    }

    /**
     * Adds the favorite button first when favoriting is enabled, then the about block with
     * subtypes, description, address and social rows.
     */
    public void bindAboutData() {
        if(PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()) {
            ViewGroup webLayout = (ViewGroup)
                    LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_favorite, null);

            final LinearLayout favoriteContainer = (LinearLayout) webLayout.findViewById(R.id.poi_favorite_website_container);
            final FestImageView favoriteIcon = (FestImageView) webLayout.findViewById(R.id.favorite_button_ic);
            final FestTextView favoriteText = (FestTextView) webLayout.findViewById(R.id.favorite_button_text);
            // The button starts in the added state when the POI is already favorited; otherwise
            // the layout's own look is kept.
            if (poi.isFavorited()) {
                favoriteContainer.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.rating_star_unselected_no_tint), PorterDuff.Mode.SRC_ATOP);
                favoriteIcon.setImageResource(R.drawable.event_detail_check_ic);
                favoriteText.setText(getResources().getText(R.string.poi_favorite_added));
            }

            favoriteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the favorited flag on the POI model and swaps the tint, icon
                    // and text to match the new state.
                    if (!poi.isFavorited()) {
                        poi.setIsFavorited(true);
                        favoriteContainer.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.rating_star_unselected_no_tint), PorterDuff.Mode.SRC_ATOP);
                        favoriteIcon.setImageResource(R.drawable.event_detail_check_ic);
                        favoriteText.setText(getResources().getText(R.string.poi_favorite_added));
                    } else {
                        poi.setIsFavorited(false);
                        favoriteContainer.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.main_fest_color), PorterDuff.Mode.SRC_ATOP);
                        favoriteIcon.setImageResource(R.drawable.event_detail_plus_ic);
                        favoriteText.setText(getResources().getText(R.string.poi_favorite_add));
                    }
                }
            });

            addAboutItem(webLayout);
        }

        LinearLayout aboutView = (LinearLayout)
            LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);

        AboutViewHolder holder = new AboutViewHolder(aboutView);

        // Taps on these rows come back to this fragment's onClick.
        registerForClickListener(
            holder.websiteLayout,
            holder.readContainer,
            holder.twitterLayout,
            holder.addressLayout,
            holder.facebookLayout,
            holder.instagramLayout
        );

        // Subtypes show only when the POI has some and the app preferences allow them.
        if(!poi.getSubTypeListString().isEmpty() &&
            PreferencesFactory.getActiveAppPreferences().shouldShowPoiDetailSubtypes()){

            aboutView.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.VISIBLE);
            TextView subTypes = (TextView) aboutView.findViewById(R.id.poi_detail_about_types_text);
            subTypes.setText(poi.getSubTypeListString());
        } else {
            aboutView.findViewById(R.id.poi_detail_about_types_container).setVisibility(View.GONE);
        }

        String description = poi.getDescription();
        // A description counts as empty only when it is null, "" or a single space, so a string of
        // two spaces is still loaded.
        if (description != null && !description.equals("") && !description.equals(" ")) {
            // White font tags are changed to black, then the content is escaped and prefixed with
            // an XML declaration before it is loaded into the web view.
            description = description.replace("<font color=\"white\">", "<font color=\"black\">");
            description = Utils.escapeHtmlContent(description);

            String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
            description = header + description;

            holder.webviewSel.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
            aboutEmpty = false;
        } else {
            // It's possible that we get non-null but empty/whitespace descriptions. If that's
            // the case, just load some placeholder text instead
            String escapedEmptyMessage = getString(R.string.profile_no_description);
            holder.webviewSel.loadDataWithBaseURL(null, escapedEmptyMessage, "text/html", "UTF-8", null);
        }

        // When the database has no address for this POI, the address row stays hidden.
        MapPinAddress mpAddress = ModelQueries.getMapPinAddressFromPoiId(
            DatabaseFactory.getAppDatabase(),
            poi.getId()
        );

        // Both rows start hidden; the map row is never shown here.
        holder.addressLayout.setVisibility(View.GONE);
        holder.mapLayout.setVisibility(View.GONE);

        if (mpAddress != null) {
            holder.addressLayout.setVisibility(View.VISIBLE);
            String addressString;

            // Missing address lines are dropped, and each later line gets a ", " prefix. For
            // example, "1 Main St", null and "Suite 4" give "1 Main St, Suite 4". City, state
            // abbreviation and zip follow on a second line exactly as returned.
            String a1 = mpAddress.getAddress1() == null ? "" : mpAddress.getAddress1();
            String a2 = mpAddress.getAddress2() == null ? "" : ", "+mpAddress.getAddress2();
            String a3 = mpAddress.getAddress3() == null ? "" : ", "+mpAddress.getAddress3();

            addressString = a1+a2+a3+"\n"+ mpAddress.getCity()+", "+
                mpAddress.getStateAbbr()+" "+ mpAddress.getZip();

            holder.addressText.setText(addressString);

            // A tap on the address passes the POI name and coordinates to onClickAddress.
            holder.addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAddress(poi.getName(), poi.getLatitude(), poi.getLongitude());
                }
            });
        }

        // The tag holds the URL that onClick passes to onClickWebsite.
        if (poi.hasWebsite()) {
            holder.websiteLayout.setTag(poi.getWebsite());
        } else {
            holder.websiteLayout.setVisibility(View.GONE);
        }

        if (poi.hasTwitter()) {
            // Strips one leading @, so both "@shop" and "shop" store "shop" as the tag and display
            // "@shop".
            String twitterHandle = poi.getTwitter();
            if (twitterHandle.startsWith("@")) {
                twitterHandle = twitterHandle.substring(1);
            }
            holder.twitterLayout.setTag(twitterHandle);
            holder.twitterTxt.setText("@"+twitterHandle);
            aboutEmpty = false;
        } else {
            holder.twitterLayout.setVisibility(View.GONE);
        }

        // The SoundCloud, video and Spotify rows are always hidden for POIs.
        holder.soundcloudLayout.setVisibility(View.GONE);

        if (poi.hasFacebook()) {
            String fbid = poi.getFacebook();
            holder.facebookLayout.setTag(fbid);
            aboutEmpty = false;
        } else{
            holder.facebookLayout.setVisibility(View.GONE);
        }

        // Instagram can also be hidden by an app preference even when the POI has an account.
        if (poi.hasInstagram() && !PreferencesFactory.getActiveAppPreferences().shouldHidePOIInstagram()) {
            String instagramId = poi.getInstagram();
            holder.instagramLayout.setTag(instagramId);
            aboutEmpty = false;
        } else {
            holder.instagramLayout.setVisibility(View.GONE);
        }

        holder.videoLayout.setVisibility(View.GONE);

        holder.spotifyLayout.setVisibility(View.GONE);

        // The holder is passed to setupAboutDescription after the view is added.
        addAboutItem(aboutView);
        setupAboutDescription(holder);
    }


    /**
     * Each row comes from the adapter's getView and is added directly to the menu container.
     * Separators go only between rows, so three items give five views: item, separator, item,
     * separator, item.
     */
    public void bindMenuListData(boolean isMine) {
        MapPinItemsDataSet pmi = MapPinItemsDataSet.make(mapPinItemIds);
        MapPinItemsAdapter adapter = new MapPinItemsAdapter(getActivity(), pmi.mapPinItemsList, getFragmentManager(), myMenuEnabled);
        adapter.setOnReviewClickListener(new MapPinItemsAdapter.OnReviewClickListener() {
            @Override
            public void onReviewClick(long id) {
                // A menu item that is already reviewed opens its saved review; otherwise the
                // write-review dialog opens.
                MapPinItemSaved pin = new MapPinItemSaved(id);
                if(pin.isReviewed()){
                    ViewMyReviewDialog
                            .newInstance(pin.getId(), Model.ModelType.MAP_PIN_ITEM)
                            .show(getFragmentManager(), null);
                } else {
                    onClickWriteMenuItemReview(id);
                }
            }
        });

        final int adapterCount = adapter.getCount();

        new StringBuilder().append(adapterCount);

        for (int i = 0; i < adapterCount; i++) {
            View item = adapter.getView(i, null, getMenuLayout());
            addMenuItem(item);

            if (i + 1 < adapterCount) {
                addMenuItem(LayoutInflater.from(getActivity()).inflate(R.layout.poi_detail_menu_item_separator, null));
            }
        }
    }

    /**
     * Adds the review section and routes taps on its write-review and add-to-menu containers to
     * onClick.
     */
    public void bindReviewLayout() {
        ViewGroup reviewView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_review, null);


        registerForClickListener(this, reviewView, new int[]{R.id.artist_detail_review_website_container, R.id.poi_detail_add_to_menu});

        addReviewItem(reviewView);
    }

    /**
     * Reviews whose text is null or the word "null" in any case are skipped. A title that is null
     * or "null" after trimming hides the title view.
     */
    public void bindReviewData(){
        LinearLayout reviewLayout = (LinearLayout) getReviewLayout().findViewById(R.id.profile_written_review_container);
        int j = 0;

        for (ReviewModel r : reviews) {
            if (r.getReviewText() != null && !r.getReviewText().equalsIgnoreCase("null")) {
                View reviewView = LayoutInflater.from(getActivity()).inflate(R.layout.vendor_detail_review_item, null);
                ReviewViewHolder holder = new ReviewViewHolder(reviewView);
                reviewView.setTag(holder);

                if(r.getTitle() != null && !r.getTitle().trim().equalsIgnoreCase("null")) {
                    holder.titleView.setText(r.getTitle().trim());
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }

                holder.textView.setText(r.getReviewText().trim());
                holder.dateView.setText(Utils.getReviewTime(r.getReviewDateTime()));
                holder.ratingBar.setRating(r.getRating());

                // j counts only the reviews actually shown, so the two background colors alternate
                // by shown position even when a skipped review falls in between.
                if (j % 2 == 0) {
                    reviewView.setBackgroundColor(Color.parseColor("#ECECEC"));
                } else {
                    reviewView.setBackgroundColor(Color.parseColor("#DCDCDC"));
                }

                reviewLayout.addView(reviewView);
                j++;
            }
        }

        // The add-to-menu views are found through the activity, not the fragment's own view, and
        // the container shows only when vendors can go on My Menu. A reviewed POI shows the view
        // label, and one on the user menu shows the remove label. Otherwise the layout's own text
        // and icon are left as they are.
        addToMenuLayout = (LinearLayout) getActivity().findViewById(R.id.poi_detail_add_to_menu);
        addToMenuImage = (FestImageView) getActivity().findViewById(R.id.poi_detail_add_to_menu_img);
        addToMenuText = (FestTextView) getActivity().findViewById(R.id.poi_detail_add_to_menu_txt);

        addToMenuLayout.setVisibility(getArguments().getBoolean(VENDOR_MENU) ? View.VISIBLE : View.GONE);

        POISaved promoSave = new POISaved(poi.getId());
        if (promoSave.isReviewed()){
            addToMenuText.setText(R.string.my_menu_view);
            addToMenuImage.setImageResource(R.drawable.pencil_ic_small);
        } else if (promoSave.isUserMenu()) {
            if (promoSave.isUserMenu()){
                addToMenuText.setText(R.string.my_menu_remove_btn_txt);
                addToMenuImage.setImageResource(R.drawable.minus_ic_small);
            } else {
                addToMenuText.setText(R.string.my_menu_add_btn_txt);
                addToMenuImage.setImageResource(R.drawable.plus_ic_small);
            }
        }
    }

    /**
     * Returns early when the fragment is detached. hasMenuItems is only ever set to true here and
     * never reset.
     */
    public void setupView() {
        if (getActivity() == null)
            return;

        // Asks the activity to rebuild its options menu now that the POI is loaded.
        getActivity().supportInvalidateOptionsMenu();
        mapPinItemIds = ModelQueries.getAllMapPinItemIdsByPOIId(DatabaseFactory.getAppDatabase(),
            poi.getId()
        );
        if ( mapPinItemIds.size() > 0 ) {
            hasMenuItems = true;
        }

        bindAllData();
        setMinScrollHeight();
    }

    /**
     * Reads this POI's reviews from the app database and sorts them newest first. For example,
     * review times 100, 300 and 200 end up as 300, 200, 100. Collections.sort is stable, so
     * reviews with equal times keep their original order.
     */
    public void loadReviews(){
        reviews = ModelQueries.getReviewsByPOI(DatabaseFactory.getAppDatabase(), poi.getId());;

        new StringBuilder().append("Vendor with ID = ").append(poi.getId()).append(" has ").append(reviews);

        Collections.sort(reviews, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {

                ReviewModel p1 = (ReviewModel) o1;
                ReviewModel p2 = (ReviewModel) o2;
                if (p1.getReviewDateTime() < p2.getReviewDateTime()) {
                    return 1;
                } else if (p1.getReviewDateTime() > p2.getReviewDateTime()) {
                    return -1;
                }
                return 0;

            }
        });
    }

    /**
     * With a filtered GPS map, the first active configuration whose subtype list shares any
     * subtype with this POI is opened, and nothing opens when none match. Without it, the first
     * ProFest or ProPath configuration is opened, and nothing opens when there is none.
     */
    @Override
    public void onClickMap() {

        long mapId = -1;
        List<MapConfiguration> configs = MapConfiguration.LOADER.loadAllActive();

        if (PreferencesFactory.getActiveMapPreferences().hasFilteredGPSMap()) {
            Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId());

            for (MapConfiguration config : configs) {
                // The POI's subtypes are queried again for each configuration, before the null
                // check on that configuration's subtype list.
                List<Long> subTypeIds = ModelQueries.getAllSubTypeIdsForPoiId(db, poi.getId());
                if (config.getMapPinSubtypeIds() == null)
                    continue;
                // The configuration stores its subtypes as a string, which is converted to a list
                // of ids before matching.
                List<Long> mapSubTypeIds = Utils.convertStringToLongArrayList(config.getMapPinSubtypeIds());

                boolean finishOuterLoop = false;
                for (long subTypeId : subTypeIds) {
                    if (mapSubTypeIds.contains(subTypeId)) {
                        mapId = config.getId();
                        finishOuterLoop = true;
                        break;
                    }
                }

                if (finishOuterLoop)
                    break;
            }

            if (mapId != -1) {
                openMapActivity(mapId);
            }
        }
        else {
            // Open the first map that is a ProFest or ProPath one
            for (MapConfiguration config : configs) {
                if (config.getConfigurationType() == MapConfiguration.ConfigurationType.ProFest || config.getConfigurationType() == MapConfiguration.ConfigurationType.ProPath) {
                    openMapActivity(config.getId());
                    return;
                }
            }
        }

    }

    /**
     * Unlike onClickMap with coordinates, this also passes the chosen map id to the map screen.
     */
    private void openMapActivity(long mapId) {
        Intent i = new Intent();
        i.setClass(getContext(), MapTabActivity.class);
        i.putExtra("ModelType", "POI");
        i.putExtra("ModelId", poi.getId());
        i.putExtra("show_location", true);
        i.putExtra("map_id", mapId);
        getActivity().startActivity(i);
    }


    /**
     * Returns a new list holding only reviews whose text is non-null and not "null" in any case;
     * the input list is left unchanged.
     */
    public ArrayList<VendorReview> deleteBlankReviews(List<VendorReview> list) {
        String r;
        ArrayList<VendorReview> review = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            r = list.get(i).getReviewText();
            if (r != null &&  !r.equalsIgnoreCase("null")) {
                review.add(list.get(i));
            }
        }

        return review;
    }

    @Override
    public void onClickShare() {
        if (poi == null) {
            return;
        }
        Share shareMe = new Share();
        // The share operation is added to the inherited compositeDisposable.
        compositeDisposable.add(shareMe.shareModel(getContext(), poi));

        // performance analytic event
        AnalyticsManagerVersion4.trackEvent(getActivity(),
                getString(R.string.analytics_category_poi_sharing),
                getString(R.string.analytics_action_native_share),
                poi.getName()
        );
    }


    public void onClickTwitter(String url) {
        // The stored handle is appended to the Twitter base URL and opened in the in-app web view.
        String bodyURL = "https://www.twitter.com/"+url;
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("webview_url", bodyURL);
        startActivity(intent);
    }
    public void onClickWebsite(String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    /**
     * Opens the map only when both coordinates are nonzero and the clickable retail header
     * preference is on; no map id is passed.
     */
    public void onClickMap(long id, double latitude, double longitude) {
        if (latitude != 0.00 && longitude != 0.00) {
            if(PreferencesFactory.getGlobalPreferences().hasClickableRetailHeader()){
                Intent intent = new Intent(getActivity(),  MapTabActivity.class);
                intent.putExtra("show_location", true);
                intent.putExtra("ModelType", "POI");
                intent.putExtra("ModelId", id);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean canLike() {
        return false;
    }

    /**
     * Holds the title, date, text and star rating views of one inflated review row.
     */
    private static final class ReviewViewHolder {

        public final TextView titleView;
        public final TextView dateView;
        public final TextView textView;
        public final RatingHolder ratingBar;

        public ReviewViewHolder(View reviewView) {
            titleView   = (TextView) reviewView.findViewById(R.id.reviewed_title);
            dateView    = (TextView) reviewView.findViewById(R.id.reviewed_date);
            textView    = (TextView) reviewView.findViewById(R.id.reviewed_text);
            ratingBar   = (RatingHolder) reviewView.findViewById(R.id.reviewed_stars);
        }
    }

    @Override
    public String getAnalyticModelName() {
        return "POI";
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }
}
