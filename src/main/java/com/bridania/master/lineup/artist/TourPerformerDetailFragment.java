/*
 * Shows an artist's detail screen from arguments holding an artist id and an event-type filter.
 * onViewCreated loads the artist, sets up the toolbar, and fills in the name, upcoming events, bio
 * and social links; onCreateOptionsMenu adds the share action. With a large header image the
 * toolbar starts transparent with white icons, and an app bar offset listener swaps colors, title
 * and icons as the header collapses or expands, recording the state in toolbarCollapsed for
 * onResume and onPause. Upcoming events are read and filtered on an io thread and delivered on the
 * main thread to TourPerformerEventsConsumer.
 */
package com.bridania.master.lineup.artist;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.DescriptionDialogFragment;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.share.Share;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TourPerformerDetailFragment extends BaseFragment {
    /**
     * Argument key for the artist id; newInstance writes it and onViewCreated reads it back.
     */
    protected static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    /**
     * Sentinel meaning no artist id; onViewCreated skips loading the artist when the argument
     * equals it.
     */
    protected final long NO_ID = -1;

    /**
     * Built in onViewCreated from the arguments, so it is null before then; EventItemClickListener
     * and ViewAllEventsClickListener read it on each click.
     */
    EventTypeFilteringManager filteringManager;

    /**
     * Set in onCreateOptionsMenu; addShareView dereferences it, so the menu must exist before that
     * method runs.
     */
    private MenuItem shareMenuItem;

    /**
     * Both icons are assigned only on the big-image path of onViewCreated, which is why every
     * later use of them sits behind hasBigImage.
     */
    private Drawable shareIcon;
    private Drawable backIcon;

    /**
     * True once the header has collapsed far enough to recolor the icons, false after it expands
     * again; onResume and onPause choose icon tints from it.
     */
    private boolean toolbarCollapsed = false;

    /**
     * Loaded in onViewCreated; ViewAllEventsClickListener reads its name and id for analytics.
     */
    Artist artist;

    public TourPerformerDetailFragment(){}

    /**
     * The filter ids and filter type go under the same keys that ViewAllEventsClickListener later
     * puts in its own intent.
     */
    public static TourPerformerDetailFragment newInstance(long artistId, long[] typeFilterIds,
                                                          String filterType){
        TourPerformerDetailFragment performerDetailFragment = new TourPerformerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        bundle.putLongArray("event_type_filter_ids", typeFilterIds);
        bundle.putString("event_filter_type", filterType);
        performerDetailFragment.setArguments(bundle);
        return performerDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_performer_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        setTitle("");
        setHasOptionsMenu(true);

        // Bundle.getLong returns 0 when the key is absent, so only an explicit -1 from newInstance
        // skips the artist load.
        long artistId = getArguments().getLong(EXTRA_OPEN_ARTIST_REQUEST);
        long[] typeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        filteringManager = new EventTypeFilteringManager(typeFilterIds, filterType);
        // Load the artist only when an id was passed; on failure the id is reset and the screen
        // closes, as nothing here can be shown without the artist.
        if(artistId != NO_ID) {
            try {
                artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId);
            }catch(Exception e){
                e.printStackTrace();
                artistId = NO_ID;
                getActivity().finish();
                return;
            }
        }

        // Inflated without a parent so it can serve as the share menu item's action view; this is
        // the icon set on the item when the header collapses or expands.
        final ImageView mShareIcon = (ImageView) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_share, null);
        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.profile_collapsing_toolbar);
        FrameLayout headerImageContainer = view.findViewById(R.id.header_image_container);
        ImageView artistHeaderImage = view.findViewById(R.id.performer_header_image);

        FestTextView artistNameTxt = view.findViewById(R.id.performer_name);
        LinearLayout upcomingEventsContainer = view.findViewById(R.id.upcoming_dates_layout);
        LinearLayout descriptionContainer = view.findViewById(R.id.tour_detail_description);
        final LinearLayout socialContainer = view.findViewById(R.id.tour_social_layout);
        final Toolbar toolbar = view.findViewById(R.id.profile_toolbar);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Big-image path: the header image shows through a transparent status bar and toolbar, so
        // the back and share icons are tinted white to stand out against it.
        if(hasBigImage()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            backIcon = getResources().getDrawable(R.drawable.ic_action_arrow_back);
            backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(backIcon);

            shareIcon = mShareIcon.getDrawable();
            shareIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            // While expanded the title is blank and transparent; the offset listener sets the
            // artist name only once the header is fully collapsed.
            collapsingToolbarLayout.setTitle(" ");
            collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
            collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
            collapsingToolbarLayout.setExpandedTitleGravity(Gravity.TOP);
            collapsingToolbarLayout.setScrimsShown(true, true);
            collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
            collapsingToolbarLayout.setStatusBarScrimColor(Color.TRANSPARENT);
            collapsingToolbarLayout.setScrimAnimationDuration(250);
            collapsingToolbarLayout.setScrimVisibleHeightTrigger(0);
            ImageLoader.loadImageWithPlaceholder(getActivity(), artist.getBigImageUrl(), artistHeaderImage,
                    R.drawable.profile_default_header_bg);
        }else{
            // Without a big image the header is hidden, and the toolbar, content scrim and status
            // bar scrim all take the solid nav bar color, so no collapse listener is added.
            headerImageContainer.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.nav_bar_background_color));
        }

        if(hasBigImage()) {
            // Fades the toolbar from the solid nav bar color to transparent over 250 ms when the
            // header expands again. Its update listener fades the status bar in step: alpha is (1
            // - fraction) * 255 truncated, so at fraction 0.5 the nav bar color gets alpha 127,
            // and at 1.0 it is fully clear.
            final ObjectAnimator colorAnimator = ObjectAnimator.ofObject(toolbar, "backgroundColor",
                    new ArgbEvaluator(),
                    getResources().getColor(R.color.nav_bar_background_color), Color.TRANSPARENT);
            colorAnimator.setDuration(250);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int alpha = (int) ((1.0F - animation.getAnimatedFraction()) * 255.0F);
                        int color = ColorUtils.setAlphaComponent(getResources().getColor(R.color.nav_bar_background_color), alpha);
                        getActivity().getWindow().setStatusBarColor(color);
                    }
                }
            });
            AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
            // verticalOffset runs from 0 when fully expanded to -totalScrollRange when fully
            // collapsed, so totalScrollRange + verticalOffset is how much of the header can still
            // scroll away. The local collapsed flag gives the two main branches hysteresis, so
            // they do not flip back and forth near the top.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean collapsed = false;
                int totalScrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    int toolbarHeight = toolbar.getHeight();
                    // The scroll range is read on the first callback, once layout has given it a
                    // value, and is cached for later callbacks.
                    if (totalScrollRange == -1) {
                        totalScrollRange = appBarLayout.getTotalScrollRange();
                        backIcon.setColorFilter(getResources().getColor(R.color.white),
                                PorterDuff.Mode.SRC_ATOP);
                    }

                    // Near-collapse step: with a range of 600, offsets from -591 to -600 leave
                    // under 10 px, so the status bar turns solid and the icons take the text
                    // color. Because collapsed is set only at exactly 0, this block can run on
                    // several callbacks in that band, each applying the same colors.
                    if (!collapsed && (totalScrollRange + verticalOffset) < 10) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.nav_bar_background_color));
                        }
                        collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
                        shareIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        backIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        toolbar.setNavigationIcon(backIcon);
                        addShareView(mShareIcon);
                        toolbarCollapsed = true;
                    }
                    // Fully collapsed: only now is the artist name shown as the title and the
                    // toolbar made solid.
                    if (!collapsed && totalScrollRange + verticalOffset == 0) {
                        collapsingToolbarLayout.setTitle(artist.getName());
                        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
                        toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
                        collapsed = true;
                        toolbarCollapsed = true;
                    } else if (collapsed && totalScrollRange + verticalOffset > toolbarHeight) {
                        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
                        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.TRANSPARENT);
                        colorAnimator.start();
                        toolbar.setNavigationIcon(backIcon);

                        // Fades both icons to white as progress goes from 0 to 1; adjustAlpha
                        // keeps white and scales alpha, so 0.5 gives alpha 128. At exactly 0 the
                        // filters are cleared, leaving the drawables untinted for that first
                        // frame.
                        ValueAnimator iconAnimator = ObjectAnimator.ofFloat(0f, 1f);
                        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float valueSetProgress = (float) animation.getAnimatedValue();
                                int alphaColor = adjustAlpha(0xFFFFFFFF, valueSetProgress);
                                shareIcon.setColorFilter(alphaColor, PorterDuff.Mode.SRC_ATOP);
                                backIcon.setColorFilter(alphaColor, PorterDuff.Mode.SRC_ATOP);
                                if(valueSetProgress == 0.0){
                                    shareIcon.setColorFilter(null);
                                    backIcon.setColorFilter(null);
                                }
                            }
                        });
                        iconAnimator.setDuration(250);
                        iconAnimator.start();

                        // Sets the shared icon as the action view again, which rebinds its click
                        // to onClickShare.
                        addShareView(mShareIcon);
                        collapsed = false;
                        toolbarCollapsed = false;
                    }
                }
            });
        }

        artistNameTxt.setText(artist.getName());

        final RecyclerView upcomingEventsView = (RecyclerView) upcomingEventsContainer.
                findViewById(R.id.upcoming_events_recycler_view);
        final TextView noUpcomingEventsTxt = (TextView) upcomingEventsContainer.
                findViewById(R.id.no_upcoming_events);
        final FestButton viewAllBtn = (FestButton) upcomingEventsContainer.
                findViewById(R.id.performer_detail_view_all);

        // artistId is reassigned in the catch above, so the lambda needs a final copy.
        final long finalArtistId = artistId;
        // Events are loaded on the io scheduler, and the result is delivered on the main thread to
        // TourPerformerEventsConsumer along with the views it receives. Any exception is printed
        // and the data set built so far is returned: the empty one from the constructor if the
        // failure came before makeWithEventIds, or an unsorted one if it came during the sort.
        Observable.fromCallable(() -> {
            EventsDataSet eventsDataSet = new EventsDataSet();
            try {
                // Ids of the artist's future events, as a raw list whose elements are cast to Long
                // below.
                List eventIdList = ModelQueries.getArtistFutureEvents(DatabaseFactory.getAppDatabase(), finalArtistId);
                List<Long> filteredEventIds = new ArrayList<>();
                Database appDatabase = DatabaseFactory.getAppDatabase();
                for (Object eventIdObj : eventIdList) {
                    Long eventId = (Long) eventIdObj;
                    Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                    // With a filter active, only events whose type id the manager includes are
                    // kept; otherwise every future event is kept. Each event is fetched through
                    // ModelCore just to read its type id.
                    if (filteringManager.isFiltering()) {
                        if (filteringManager.isEventTypeIncluded(event.getEventTypeId())) {
                            filteredEventIds.add(eventId);
                        }
                    } else {
                        filteredEventIds.add(eventId);
                    }
                }
                // Builds the set from the kept ids; its eventList is then sorted in place.
                eventsDataSet = EventsDataSet.makeWithEventIds(filteredEventIds, appDatabase);

                Collections.sort(eventsDataSet.eventList, new Comparator<Event>() {
                    @Override
                    public int compare(Event event1, Event event2) {
                        // Orders by start time, earliest first.
                        return Long.compare(event1.getStart(), event2.getStart());
                    }
                });
            } catch (Exception databaseError) {
                databaseError.printStackTrace();
            }
            return eventsDataSet;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TourPerformerEventsConsumer(this, artistId, noUpcomingEventsTxt,
                        viewAllBtn, upcomingEventsView));

        final String bioString = artist.getBio();
        final TextView descriptionTextView = descriptionContainer.findViewById(R.id.tour_detail_description_body);
        final FestButton readMoreBtn = descriptionContainer.findViewById(R.id.performer_detail_read_more);

        // A null or empty bio hides the whole description block.
        if(bioString != null && !bioString.isEmpty()) {
            // Strip every HTML tag except links
            descriptionTextView.setText(Html.fromHtml(bioString.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")));
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Line count is known only after layout, so truncation waits for the first global
            // layout and removes the listener at once so that it runs a single time.
            descriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    descriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Cut the bio to five lines with an ellipsis and show the read more button
                    if (descriptionTextView.getLineCount() > 5) {
                        // Character offset where the fifth line, index 4, ends.
                        int lineEndIndex = descriptionTextView.getLayout().getLineEnd(4);
                        // The plain string set here has lost its link spans, which is why the
                        // spanned text is rebuilt from the HTML below.
                        String text = descriptionTextView.getText().subSequence(0, lineEndIndex).toString();
                        descriptionTextView.setText(text);
                        // Three characters are cut to make room for the ellipsis: if line five
                        // ends at offset 210, the first 207 characters are kept and "..." is
                        // appended. Both HTML parses use the same input, so offsets taken from the
                        // view line up with the re-parsed text.
                        int lengthToSubtract = lineEndIndex - 3;
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(Html.fromHtml(bioString.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).subSequence(0, lengthToSubtract));
                        spanBuilder.append("...");
                        descriptionTextView.setText(spanBuilder);
                        readMoreBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            descriptionContainer.setVisibility(View.GONE);
        }
        // The dialog gets the unmodified bio, so it shows the full text rather than the five-line
        // cut.
        readMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DescriptionDialogFragment descriptionDialogFragment =
                        DescriptionDialogFragment.newInstance(artist.getName(),
                                artist.getBio());
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                descriptionDialogFragment.show(fragmentTransaction, DescriptionDialogFragment.TAG);
            }
        });
        addSocialLinks(socialContainer, artist);
    }


    /**
     * Keeps the color's red, green and blue and scales its alpha: white with factor 0.25 gives
     * alpha round(63.75) = 64.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Adds a row for each link the artist has, in the fixed order website, SoundCloud, Spotify,
     * Facebook, Instagram, Twitter, video, with dividers between rows; with no links the whole
     * container is hidden. The last argument of createSocialLink picks how a tap is handled.
     */
    private void addSocialLinks(LinearLayout container, Artist artist) {
        boolean hasFacebook    = artist.hasFacebook();
        boolean hasInstagram   = artist.hasInstagram();
        boolean hasSoundcloud  = artist.hasSoundcloud();
        boolean hasTwitter     = artist.hasTwitter();
        boolean hasSpotify     = artist.hasSpotify();
        boolean hasWebsite     = artist.hasWebsite();
        boolean hasVideo     = artist.hasVideo();

        if (hasFacebook || hasInstagram || hasSoundcloud || hasTwitter || hasSpotify || hasWebsite || hasVideo) {
            final LinearLayout llSocialLinks = container.findViewById(R.id.social_links_layout);

            List<LinearLayout> socialLinks = new ArrayList<>();

            if(hasWebsite) {
                final LinearLayout link = createSocialLink(R.drawable.website_ic, getString(R.string.artist_detail_about_website), artist.getWebsite(), 0);
                socialLinks.add(link);
            }

            if(hasSoundcloud) {
                final LinearLayout link = createSocialLink(R.drawable.soundcloud_ic, getString(R.string.soundcloud), artist.getSoundcloud(), 2);
                socialLinks.add(link);
            }

            if(hasSpotify) {
                final LinearLayout link = createSocialLink(R.drawable.spotify_ic, getString(R.string.spotify), artist.getSpotify(), 1);
                socialLinks.add(link);
            }

            if(hasFacebook) {
                final LinearLayout link = createSocialLink(R.drawable.facebook_ic, getString(R.string.facebook), artist.getFacebook(), 0);
                socialLinks.add(link);
            }

            if(hasInstagram) {
                final LinearLayout link = createSocialLink(R.drawable.instagram_ic, getString(R.string.instagram), artist.getInstagram(), 0);
                socialLinks.add(link);
            }

            if(hasTwitter){
                // Twitter stores a handle and video stores an id, so both are appended to a base
                // URL; the other links are used as given.
                final LinearLayout link = createSocialLink(R.drawable.twitter_ic, getString(R.string.twitter), "https://www.twitter.com/" + artist.getTwitter(), 0);
                socialLinks.add(link);
            }

            if(hasVideo){
                final LinearLayout link = createSocialLink(R.drawable.youtube_ic, getString(R.string.watch_youtube), "http://www.youtube.com/watch?v=" + artist.getVideo(), 3);
                socialLinks.add(link);
            }

            for(int i = 0; i < socialLinks.size(); i++){
                llSocialLinks.addView(socialLinks.get(i));

                // Converts 1 dp to pixels with truncation, so a density of 2.625 gives 2 px.
                final float scale = getResources().getDisplayMetrics().density;
                int pixels = (int) (1 * scale);

                // One pixel divider between links
                if(i < socialLinks.size() - 1) {
                    View x = new View(getContext());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels);
                    x.setLayoutParams(layoutParams);
                    x.setBackgroundColor(Color.parseColor("#eeeeee"));
                    llSocialLinks.addView(x);
                }
            }

        } else {
            container.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates one link row and binds its tap: type 0 opens the URL in WebActivity, type 3 hands
     * it to any app via ACTION_VIEW, and any other value opens AudioPlayerActivity.
     */
    private LinearLayout createSocialLink(final int drawable, final String label, final String url, final int type){
        final LinearLayout linkItem = (LinearLayout) LayoutInflater.from(getActivity()).
                inflate(R.layout.social_link_item, null, false);
        final FestImageView imgIcon = linkItem.findViewById(R.id.social_icon);
        final TextView linkLabel = linkItem.findViewById(R.id.social_text);

        imgIcon.setImageResource(drawable);
        linkLabel.setText(label);
        linkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every tap is logged with the row's label before the type-based routing.
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_category_artist_detail),
                        artist.getName(), label, artist.getId());

                if(type == 0){
                    final Intent webviewintent = new Intent(TourPerformerDetailFragment.this.getContext(), WebActivity.class);
                    webviewintent.putExtra("webview_url", url);
                    startActivity(webviewintent);
                } else if (type == 3) {
                    final Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(youtube);
                } else {
                    // AudioPlayerActivity gets its own codes: type 1 (Spotify) is sent as 0, and
                    // type 2 (SoundCloud) or any other value is sent as 1.
                    int linkType = 1;
                    if(type == 1) {
                        linkType = 0;
                    }

                    final Intent i = new Intent(getActivity(), AudioPlayerActivity.class);
                    final Bundle b = new Bundle();
                    b.putInt("type", linkType);
                    b.putString("data", url);
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });
        return linkItem;
    }

    /**
     * Reads artist, so it can be called only after onViewCreated has loaded it.
     */
    private boolean hasBigImage(){
        return artist.getBigImageUrl() != null && !artist.getBigImageUrl().isEmpty();
    }

    /**
     * Returns false; onResume sends its own screen view named with the artist.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * The share item gets a separate white-tinted icon only on the big-image path, where the
     * toolbar starts transparent; otherwise the menu's default share item is left as inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_menu, menu);
        shareMenuItem = menu.findItem(R.id.menu_share);
        final ImageView shareIcon = (ImageView) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_share, null);

        if(hasBigImage()){
            shareIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            addShareView(shareIcon);
        }

    }

    /**
     * Once an action view is set, taps reach the view rather than onOptionsItemSelected, so the
     * click listener has to call onClickShare itself.
     */
    private void addShareView(ImageView icon){
        shareMenuItem.setActionView(icon);
        shareMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reached for the plain menu item, when no action view has been set.
        if (item.getItemId() == R.id.menu_share) {
            onClickShare();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onClickShare() {
        AnalyticsManagerVersion4.trackEvent(getContext(),
                getString(R.string.analytics_category_artist_sharing), getString(R.string.analytics_action_click),
                artist.getName(), artist.getId());

        Share share = new Share();
        share.shareModel(getContext(), artist);
    }

    /**
     * Re-tints the icons to match the header state on return: text color when collapsed, white
     * when expanded.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(getContext(), getString(
                R.string.analytics_screen_tour_performer_detail, artist.getName()));

        if(hasBigImage()) {
            if (toolbarCollapsed) {
                shareIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                backIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                shareIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * While paused with the header expanded, the icons are switched to the text color; onResume
     * sets them back to white.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(hasBigImage()){
            if(!toolbarCollapsed) {
                shareIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                backIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

}
