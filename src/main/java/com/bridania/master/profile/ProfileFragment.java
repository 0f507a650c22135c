/*
 * Base fragment for a profile screen with four parts: a collapsing header (title, likes, rating,
 * location), a tab bar, a ViewFlipper whose pages are the about, schedule, reviews and menu
 * containers, and a collapsible about web view. onViewCreated binds the views and tags each
 * container with its tab id, so it must run before the other setters. Callers then build tabs with
 * setupProfileTabs, fill pages through the add*Item methods and the header through the
 * setupHeader* methods, and show a page with chooseTab. The tab ids tie tab buttons, tabGroups and
 * flipper pages together, and selectedTab tracks the current one. setupAboutDescription and
 * onClickReadMore share the expand, startExpanded and webviewMeasured fields.
 */
package com.bridania.master.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.view.FestTextView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class ProfileFragment extends BaseFragment {

    /**
     * The tab ids are used as view tags on tab buttons and content containers, and chooseTab
     * matches them against the flipper's children: about is 0, schedule 1, reviews 2, menu 3.
     */
    public static final int PROFILE_SCHEDULE = 1;
    public static final int PROFILE_ABOUT = 0;
    public static final int PROFILE_REVIEWS = 2;
    public static final int PROFILE_MENU = 3;
    private static final String TAG = "ProfileFragment";
    /**
     * Read from global preferences in setupAboutDescription; when true the about web view is never
     * clamped and onClickReadMore only flips the label text.
     */
    public boolean startExpanded;
    public CompositeDisposable compositeDisposable;
    /**
     * Localized tab names read in onViewCreated; setupProfileTabs compares each incoming name
     * against them to decide which page a tab opens, so they must be set before tabs are built.
     */
    public String mProfileAbout, mProfileReviews, mProfileSchedule, mProfileMenu;
    protected LinearLayout menuLayout;
    protected TextView openCloseText;
    protected View openCloseTextContainer;
    protected ProfileWebView openWebview;
    protected TextView aboutTabName;
    /**
     * True while the about web view is clamped and the toggle reads "read more"; set by the first
     * measurement in setupAboutDescription and flipped by each onClickReadMore call.
     */
    protected boolean expand;
    protected boolean isEventRequest;
    protected int mSelTab;
    private CollapsingToolbarLayout collapsingToolbar;
    private LinearLayout tabBar;
    private ViewFlipper profileInfoView;
    private LinearLayout scheduleContainer;
    private LinearLayout aboutContainer;
    private LinearLayout reviewContainer;
    private RelativeLayout headerLikesContainer;
    private ImageView headerImage;
    private boolean liked;
    private ImageView likeButton;
    private FestTextView toolbarTitle;
    private int scrollOffset;
    private int tabCount;
    /**
     * Holds only tab views whose name matched a page in setupProfileTabs; chooseTab styles just
     * these, so bar and title fields of pages without a tab stay null and are never touched.
     */
    private ArrayList<ViewGroup> tabGroups;
    private RelativeLayout scheduleTab;
    private RelativeLayout aboutTab;
    private RelativeLayout reviewsTab;
    private RelativeLayout menuTab;
    private RelativeLayout scheduleSelectedBar;
    private RelativeLayout aboutSelectedBar;
    private RelativeLayout reviewsSelectedBar;
    private RelativeLayout menuSelectedBar;
    private RelativeLayout scheduleUnselectedBar;
    private RelativeLayout aboutUnselectedBar;
    private RelativeLayout reviewsUnselectedBar;
    private RelativeLayout menuUnselectedBar;
    private TextView scheduleTabTitle;
    private TextView reviewsTabTitle;
    private TextView menuTabTitle;
    /**
     * Starts at schedule, so onClickTab ignores a schedule click until some other tab has been
     * chosen.
     */
    private int selectedTab = PROFILE_SCHEDULE;
    /**
     * Lets the clamp decision in setupAboutDescription happen once; the layout listener keeps
     * firing after it is set.
     */
    private boolean webviewMeasured = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options-menu flag is not kept in the saved state, so it is requested on every
        // create, a restore included.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.profile_parent_activity, container, false);

        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Created here rather than in onCreate and disposed in onDestroy, which cancels any
        // subscriptions added to it.
        compositeDisposable = new CompositeDisposable();

        mProfileAbout = getString(R.string.artist_about);
        mProfileReviews = getString(R.string.artist_reviews);
        mProfileSchedule = getString(R.string.artist_schedule);
        mProfileMenu = getString(R.string.menu_title);

        collapsingToolbar = (CollapsingToolbarLayout) v.findViewById(R.id.profile_collapsing_toolbar);
        profileInfoView = (ViewFlipper) v.findViewById(R.id.profile_info_view);
        tabBar = (LinearLayout) v.findViewById(R.id.profile_tab_bar);
        headerLikesContainer = (RelativeLayout) v.findViewById(R.id.profile_header_likes);
        headerImage = (ImageView) v.findViewById(R.id.prof_hdr_image_bg);
        likeButton = (ImageView) v.findViewById(R.id.profile_like_button);
        scheduleContainer = (LinearLayout) v.findViewById(R.id.profile_schedule_container);
        aboutContainer = (LinearLayout) v.findViewById(R.id.profile_about_container);
        reviewContainer = (LinearLayout) v.findViewById(R.id.profile_review_container);
        menuLayout = (LinearLayout) v.findViewById(R.id.profile_menu_container);

        // These tags let chooseTab find the page for a tab id by comparing each flipper child's
        // tag with the boxed id.
        scheduleContainer.setTag(PROFILE_SCHEDULE);
        aboutContainer.setTag(PROFILE_ABOUT);
        reviewContainer.setTag(PROFILE_REVIEWS);
        menuLayout.setTag(PROFILE_MENU);

        // The toolbar becomes the support action bar with an up arrow and an empty built-in title,
        // because the visible title is written to toolbarTitle by setTitle.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.profile_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        toolbarTitle = (FestTextView) v.findViewById(R.id.toolbar_title);

        // Both title colors are transparent, so the collapsing layout's own title never shows over
        // the custom toolbar title.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);
        scrollOffset = (int) getResources().getDimension(R.dimen.profile_header_scroll_offset);

        tabGroups = new ArrayList<>();

        // Passes the like button id to the base class; onClick below routes that id to
        // onClickLike.
        registerForClickListener(new int[]{R.id.profile_like_button});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Share is inflated and then dropped when canShare is false; the
        // supportInvalidateOptionsMenu calls in the header setters make this run again.
        inflater.inflate(R.menu.profile_menu, menu);

        if (!canShare()) {
            menu.removeItem(R.id.menu_share);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the share item as handled here; every other item goes to the base
        // class.
        if (item.getItemId() == R.id.menu_share) {
            onClickShare();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_like_button) {
            onClickLike();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Does nothing here; a tap on the like button reaches this through onClick, so any like action
     * must come from an override.
     */
    public void onClickLike() {

    }

    public abstract boolean canLike();

    public abstract boolean canShare();

    public abstract void onClickShare();

    public abstract void onClickMap();

    public ImageView getProfileImageView() {
        return headerImage;
    }

    /**
     * Builds one tab view per name and adds it to the bar at equal width; a null or empty list
     * hides the whole tab bar container instead. Schedule, reviews and menu need a name equal to
     * their string ignoring case, while about matches any name that contains mProfileAbout,
     * case-sensitive, so mProfileAbout plus a suffix still opens the about page.
     */
    public void setupProfileTabs(ArrayList<String> tabs) {
        if (tabs != null && tabs.size() != 0) { // Tabs Exist

            // Clears earlier tab views so that a repeated call does not stack new tabs after the
            // old ones in the bar.
            tabBar.removeAllViews();

            tabCount = tabs.size();
            // One params object is shared by every tab, and its width is the screen width divided
            // by the tab count: for example, 1080 px with 3 tabs gives 360 px each.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (getTabWidth(tabCount)), ViewGroup.LayoutParams.MATCH_PARENT);

            for (String tabName : tabs) {
                final View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_tab_item, null);
                TabHolder holder = new TabHolder(tabView);
                holder.titleText.setText(tabName);

                // The checks run in order, so a name that equals the schedule string is never
                // tested against about.
                if (tabName.equalsIgnoreCase(mProfileSchedule)) {
                    tabView.setTag(PROFILE_SCHEDULE);
                    scheduleTab = (RelativeLayout) tabView;
                    scheduleSelectedBar = holder.selectedBar;
                    scheduleUnselectedBar = holder.unselectedBar;
                    scheduleTabTitle = holder.titleText;
                    tabGroups.add(scheduleTab);
                } else if (tabName.contains(mProfileAbout)) {
                    tabView.setTag(PROFILE_ABOUT);
                    aboutTab = (RelativeLayout) tabView;
                    aboutSelectedBar = holder.selectedBar;
                    aboutUnselectedBar = holder.unselectedBar;
                    aboutTabName = holder.titleText;
                    tabGroups.add(aboutTab);
                } else if (tabName.equalsIgnoreCase(mProfileReviews)) {
                    tabView.setTag(PROFILE_REVIEWS);
                    reviewsTab = (RelativeLayout) tabView;
                    reviewsSelectedBar = holder.selectedBar;
                    reviewsUnselectedBar = holder.unselectedBar;
                    reviewsTabTitle = holder.titleText;
                    tabGroups.add(reviewsTab);
                } else if (tabName.equalsIgnoreCase(mProfileMenu)) {
                    tabView.setTag(PROFILE_MENU);
                    menuTab = (RelativeLayout) tabView;
                    menuSelectedBar = holder.selectedBar;
                    menuUnselectedBar = holder.unselectedBar;
                    menuTabTitle = holder.titleText;
                    tabGroups.add(menuTab);
                }

                //init
                scheduleContainer.setTag(PROFILE_SCHEDULE);
                aboutContainer.setTag(PROFILE_ABOUT);
                reviewContainer.setTag(PROFILE_REVIEWS);
                menuLayout.setTag(PROFILE_MENU);

                // The listener reads the tag at click time, so the id assigned above decides which
                // page opens.
                tabView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickTab((int) tabView.getTag());
                    }
                });

                tabBar.addView(tabView, params);
            }
        } else {
            // With no tabs the whole tab bar container becomes GONE; getView must be non-null
            // here.
            LinearLayout profileTabLayout = (LinearLayout) getView().findViewById(R.id.tab_bar_container);
            profileTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A click on the tab already shown does nothing, which avoids a second analytics event and
     * restyling.
     */
    public void onClickTab(int tab) {
        if (tab != selectedTab) {
            chooseTab(tab);
        }
    }

    /**
     * Shows the flipper page whose tag equals tab, then styles each tab in tabGroups. The chosen
     * tab shows its selected bar and sets its unselected bar to GONE; the others make their
     * selected bar INVISIBLE and show the unselected one, each with the matching text style. If no
     * page has that tag, the flipper keeps its page, but styling and selectedTab still move to
     * tab. A direct call skips onClickTab's guard and can set the starting tab.
     */
    public void chooseTab(int tab) {
        // Track tab click
        if (getActivity() != null) {
            // The event label is the model name, a space and the numeric id, so picking reviews
            // sends a label ending in " 2".
            AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_ui_action),
                                                getString(R.string.analytics_action_click), (getAnalyticModelName() + " " + tab));
        }

        // Switch the viewflipper to the desired tab
        for (int i = 0; i < profileInfoView.getChildCount(); i++) {
            // Tags are boxed Integers, so equals compares values with the autoboxed tab argument.
            if (profileInfoView.getChildAt(i).getTag().equals(tab)) {
                profileInfoView.getChildAt(i).setVisibility(View.VISIBLE);
                profileInfoView.setDisplayedChild(i);
                selectedTab = tab;
                break;
            }
        }

        // Set the styling properly on each
        for (ViewGroup tabItem : tabGroups) {
            if (tabItem.getTag().equals(PROFILE_SCHEDULE)) {
                if (tab == PROFILE_SCHEDULE) {
                    scheduleSelectedBar.setVisibility(View.VISIBLE);
                    scheduleUnselectedBar.setVisibility(View.GONE);
                    scheduleTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    // INVISIBLE keeps the selected bar's space in layout, while GONE for the other
                    // bar in the selected state removes its space.
                    scheduleSelectedBar.setVisibility(View.INVISIBLE);
                    scheduleUnselectedBar.setVisibility(View.VISIBLE);
                    scheduleTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (tabItem.getTag().equals(PROFILE_ABOUT)) {
                if (tab == PROFILE_ABOUT) {
                    aboutSelectedBar.setVisibility(View.VISIBLE);
                    aboutUnselectedBar.setVisibility(View.GONE);
                    aboutTabName.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    aboutSelectedBar.setVisibility(View.INVISIBLE);
                    aboutUnselectedBar.setVisibility(View.VISIBLE);
                    aboutTabName.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (tabItem.getTag().equals(PROFILE_REVIEWS)) {
                if (tab == PROFILE_REVIEWS) {
                    reviewsSelectedBar.setVisibility(View.VISIBLE);
                    reviewsUnselectedBar.setVisibility(View.GONE);
                    reviewsTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    reviewsSelectedBar.setVisibility(View.INVISIBLE);
                    reviewsUnselectedBar.setVisibility(View.VISIBLE);
                    reviewsTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            } else if (tabItem.getTag().equals(PROFILE_MENU)) {
                if (tab == PROFILE_MENU) {
                    menuSelectedBar.setVisibility(View.VISIBLE);
                    menuUnselectedBar.setVisibility(View.GONE);
                    menuTabTitle.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
                } else {
                    menuSelectedBar.setVisibility(View.INVISIBLE);
                    menuUnselectedBar.setVisibility(View.VISIBLE);
                    menuTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
                }
            }
        }
        selectedTab = tab;
    }

    /**
     * Delegates to the setTitle override below, which applies case and typeface.
     */
    public void setupHeaderTitle(String headerTitle) {
        // Populate the header with the appropriate data
        setTitle(headerTitle);
    }

    /**
     * Writes the like count and the liked state, and invalidating the options menu rebuilds it
     * through onCreateOptionsMenu. With likes enabled in app preferences, a label already
     * INVISIBLE stays INVISIBLE and any other state becomes VISIBLE. With likes disabled it is
     * INVISIBLE. refreshLikeButton then shows the like area according to canLike.
     */
    public void setupHeaderLikes(long likeCount, boolean isLiked) {
        // Populate the header with the appropriate data
        View headerView = getView().findViewById(R.id.profile_display_container);
        HeaderHolder holder = new HeaderHolder(headerView);

        // Setup likes
        holder.likes.setText(String.valueOf(likeCount));

        liked = isLiked;
        getActivity().supportInvalidateOptionsMenu();

        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()) {
            if (holder.likes.getVisibility() != View.INVISIBLE) {
                holder.likes.setVisibility(View.VISIBLE);
            } else {
                holder.likes.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.likes.setVisibility(View.INVISIBLE);
        }
        refreshLikeButton();
    }

    /**
     * Shows the rating container and sets the stars from ratingCount. The label is singular only
     * for exactly 1: 1 gives "1 " plus artist_review, while 0 or 5 give the count plus
     * artist_reviews.
     */
    public void setupHeaderRatings(int ratingCount, int reviewCount) {
        View headerView = getView().findViewById(R.id.profile_display_container);
        HeaderHolder holder = new HeaderHolder(headerView);

        holder.ratingContainer.setVisibility(View.VISIBLE);
        holder.rating.setRating(ratingCount);
        if (reviewCount == 1) {
            holder.ratingLbl.setText("1 " + getActivity().getString(R.string.artist_review));
        } else {
            holder.ratingLbl.setText(reviewCount + " " + getActivity().getString(R.string.artist_reviews));
        }
    }

    /**
     * Returns at once when the view is gone. A null or empty location leaves the location, divider
     * and arrow as they were. Only when locationFirstLine is true does the arrow show and a tap on
     * the container call onClickMap; otherwise the arrow is hidden and no listener is set here.
     */
    public void setupHeaderLocation(String locationData, boolean locationFirstLine) {

        if (getView() == null) {
            return;
        }
        View headerView = getView().findViewById(R.id.header_title_area);
        HeaderHolder holder = new HeaderHolder(headerView);

        if (locationData != null && !locationData.isEmpty()) {
            holder.location.setText(locationData);
            holder.divider.setVisibility(View.VISIBLE);
            holder.location.setVisibility(View.VISIBLE);
            if (locationFirstLine) {
                holder.locationArrow.setVisibility(View.VISIBLE);
                holder.locationContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickMap();
                    }
                });
            } else {
                holder.locationArrow.setVisibility(View.GONE);

            }
        }
    }

    /**
     * The like area's visibility follows canLike alone, and its image follows liked, which
     * setupHeaderLikes or refreshHeader set.
     */
    private void refreshLikeButton() {
        if (canLike()) {
            headerLikesContainer.setVisibility(View.VISIBLE);
            if (liked) {
                likeButton.setImageResource(R.drawable.artist_like_btn_s);
            } else {
                likeButton.setImageResource(R.drawable.artist_like_btn_u);
            }
        } else {
            headerLikesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads caseType and typeface from the actionBarTitleTextStyle style; a missing caseType gives
     * 0, which keeps the text as is, and a missing typeface gives -1. The base class receives an
     * empty string, and the text goes only to toolbarTitle.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle("");
        int[] attrs = {
                R.attr.caseType,
                R.attr.typeface
        };

        TypedArray a = getActivity().obtainStyledAttributes(R.style.actionBarTitleTextStyle, attrs);

        int caseType = a.getInt(0, 0);
        int typefaceId = a.getInt(1, -1);
        a.recycle();

        // 1 upper-cases and 2 lower-cases using the default locale; any other value leaves the
        // title unchanged.
        switch (caseType) {
            case 1: {
                title = title.toString().toUpperCase(Locale.getDefault());
                break;
            }
            case 2: {
                title = title.toString().toLowerCase(Locale.getDefault());
                break;
            }
            default:
                break;
        }

        // When a typeface exists for the id, one span covers the whole title from 0 to its length;
        // otherwise the plain text is set.
        CustomTypeface typeface = CustomTypeface.getTypeface(typefaceId);
        if (typeface != null) {
            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new CustomTypefaceSpan(getActivity(), typeface), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title = spannableString;
        }
        toolbarTitle.setText(title);
    }

    /**
     * Runs the same steps as setupHeaderLikes, for use when the count or liked state changes
     * later.
     */
    public void refreshHeader(long likeCount, boolean isLiked) {

        View headerView = getView().findViewById(R.id.profile_display_container);
        HeaderHolder holder = new HeaderHolder(headerView);

        // Setup likes
        holder.likes.setText(String.valueOf(likeCount));
        liked = isLiked;
        getActivity().supportInvalidateOptionsMenu();

        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()) {
            if (holder.likes.getVisibility() != View.INVISIBLE) {
                holder.likes.setVisibility(View.VISIBLE);
            } else {
                holder.likes.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.likes.setVisibility(View.INVISIBLE);
        }
        refreshLikeButton();
    }

    /**
     * numTabs must be positive, since zero throws ArithmeticException. Integer division drops the
     * remainder: 1080 px over 7 tabs gives 154 px each, leaving 2 px unfilled.
     */
    public int getTabWidth(int numTabs) {
        DisplayMetrics display = getResources().getDisplayMetrics();
        return display.widthPixels / numTabs;
    }

    public abstract String getAnalyticModelName();

    /**
     * Minimum height is screen height plus scrollOffset minus header display height and tab bar
     * height, truncated to int. For example, 1920 + 100 - (600 + 120) gives 1300 px.
     */
    public void setMinScrollHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int layoutMin = (int) (metrics.heightPixels + scrollOffset - (getResources().getDimension(R.dimen.profile_header_display_height) + getResources().getDimension(R.dimen.profile_tab_bar_height)));
        profileInfoView.setMinimumHeight(layoutMin);
    }

    /**
     * Returns the ViewFlipper that holds the content pages.
     */
    public ViewFlipper getViewPager() {
        return profileInfoView;
    }

    /**
     * Detaches v from any current parent first, because ViewGroup.addView throws
     * IllegalStateException for a view that already has one; this lets a view move here from
     * another container.
     */
    public void addScheduleItem(View v) {
        // Remove from it's current parent
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        scheduleContainer.addView(v);
    }

    public void addMenuItem(View v) {
        // Remove from it's current parent
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        menuLayout.addView(v);
    }

    public ViewGroup getMenuLayout() {
        return menuLayout;
    }

    public ViewGroup getScheduleLayout() {
        return scheduleContainer;
    }

    /**
     * Unlike addScheduleItem there is no detach step, so v must not already have a parent.
     */
    public void addAboutItem(View v) {
        aboutContainer.addView(v);
    }

    public ViewGroup getAboutLayout() {
        return aboutContainer;
    }

    public void addReviewItem(View v) {
        reviewContainer.addView(v);
    }

    public ViewGroup getReviewLayout() {
        return reviewContainer;
    }

    /**
     * Sets up the collapsible about web view. After layout, content taller than 315 pixels is
     * clamped to 315 and shows "read more", unless the bio starts expanded by preference. Shorter
     * or expanded content wraps and hides the toggle. The root
     * stays hidden until this check has run. This works together with onClickReadMore through the
     * expand field.
     */
    public void setupAboutDescription(AboutViewHolder holder) {
        final String readMoreText = getString(R.string.artist_read_more);
        startExpanded = PreferencesFactory.getGlobalPreferences().hasProfileBioExpandedEnabled();
        // The local shadows the field and is copied into this.openWebview, so onClickReadMore
        // resizes the same view later.
        ProfileWebView openWebview = holder.webviewSel;
        openCloseText = holder.readMoreTxt;
        openCloseTextContainer = holder.readContainer;
        this.openWebview = openWebview;
        openWebview.getSettings().setJavaScriptEnabled(true);

        final LinearLayout aboutRoot = holder.rootLayout;


        // The listener fires on every layout pass and is never removed. Each pass posts a new
        // runnable 100 ms later on a Handler bound to the calling thread's looper.
        this.openWebview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int height = ProfileFragment.this.openWebview.getHeight();

                        // A height of zero means the web view has not been laid out yet, so it
                        // returns without deciding or showing the root, and a later pass tries
                        // again.
                        if (height <= 0) {
                            return;
                        }

                        // Only the first positive measurement decides. For example, height 600
                        // with startExpanded false clamps to 315, sets expand true and shows "read
                        // more"; height 200 wraps content and hides the toggle.
                        if (!webviewMeasured) {
                            webviewMeasured = true;

                            if (height > 315 && !startExpanded) {
                                ProfileFragment.this.openWebview.getLayoutParams().height = 315;
                                ProfileFragment.this.openWebview.setLayoutParams(ProfileFragment.this.openWebview.getLayoutParams());
                                expand = true;
                                openCloseText.setText(readMoreText);
                                openCloseText.setVisibility(View.VISIBLE);
                                openCloseTextContainer.setClickable(true);
                            } else {
                                ProfileFragment.this.openWebview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                ProfileFragment.this.openWebview.setLayoutParams(ProfileFragment.this.openWebview.getLayoutParams());
                                expand = false;
                                openCloseText.setVisibility(View.GONE);
                                openCloseTextContainer.setClickable(false);
                            }
                        }

                        // Runs on every pass with a positive height, not only the first, after the
                        // decision above.
                        aboutRoot.setVisibility(View.VISIBLE);
                    }
                },100);

            }
        });
    }

    /**
     * Acts only when setupLayout is false. Without startExpanded, expand true (clamped) switches
     * to wrap content with "read less" and clears expand; otherwise it clamps back to 315 with
     * "read more". With startExpanded the height is left alone and only the text and expand flip.
     * For example, a 600 px bio clamped at 315 grows to full height on the first call and clamps
     * again on the second.
     */
    public void onClickReadMore(boolean setupLayout) {
        if (!setupLayout) {
            if (!startExpanded) {
                if (expand) {
                    openWebview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    openWebview.setLayoutParams(openWebview.getLayoutParams());
                    openCloseText.setText(getString(R.string.artist_read_less));
                    expand = false;
                } else {
                    openWebview.getLayoutParams().height = 315;
                    openWebview.setLayoutParams(openWebview.getLayoutParams());
                    openCloseText.setText(getString(R.string.artist_read_more));
                    expand = true;
                }
            } else {
                if (expand) {
                    openCloseText.setText(getString(R.string.artist_read_less));
                    expand = false;
                } else {
                    openCloseText.setText(getString(R.string.artist_read_more));
                    expand = true;
                }
            }
        }
    }

    /**
     * Sorts the list in place by ascending position. Collections.sort is stable, so equal
     * positions keep their input order. For example, positions [3, 1, 2] become [1, 2, 3].
     */
    public void sortTabs(List<TabDataSet> tabs) {
        Collections.sort(tabs, new Comparator<TabDataSet>() {
            @Override
            public int compare(TabDataSet t1, TabDataSet t2) {
                if (t2.position < t1.position) {
                    return 1;
                } else if (t2.position > t1.position) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Returns the sort position stored for the given tab key in the active app preferences.
     */
    protected int getSortOrder(final AppPreferences.ProfileTab key) {
        return PreferencesFactory.getActiveAppPreferences().getProfileTabSort(key);
    }

    /**
     * Builds a geo URI with the coordinates and the address label in parentheses, using
     * Double.toString for the numbers. For example, 40.5, -3.25 and "Main Hall" give
     * "geo:40.5,-3.25?q=40.5,-3.25(Main Hall)".
     */
    public void onClickAddress(String adrsString, double latitude, double longitude) {

        // Create a Uri from an intent string. Use the result to create an Intent.

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(
                "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + adrsString + ")"));

        startActivity(intent);
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing ProfileFragment. Its position
     * field is the key that sortTabs orders by.
     */
    public class TabDataSet {
        public int type;
        public String name;
        public int position;

        public TabDataSet(int init_type, String init_name, int init_pos) {
            type = init_type;
            name = init_name;
            position = init_pos;
        }
    }

    /**
     * Finds header views by id under the given container; any view absent from it comes back null.
     * Which fields are usable therefore depends on the container: the likes and ratings setters
     * pass profile_display_container, and setupHeaderLocation passes header_title_area.
     */
    public static class HeaderHolder {
        public final ImageView image;
        public final TextView likes;
        public final ViewGroup ratingContainer;
        public final RatingHolder rating;
        public final TextView ratingLbl;
        public final LinearLayout locationContainer;
        public final TextView location;
        public final ImageView locationArrow;
        public final View divider;

        public HeaderHolder(
                View container
        ) {
            image = (ImageView) container.findViewById(R.id.prof_hdr_image_bg);
            locationContainer = (LinearLayout) container.findViewById(R.id.location_container);
            location = (TextView) container.findViewById(R.id.profile_header_location);
            locationArrow  = (ImageView) container.findViewById(R.id.location_arrow);
            divider = container.findViewById(R.id.profile_header_divider);
            likes = (TextView) container.findViewById(R.id.prof_hdr_likes_txt);
            ratingContainer = (ViewGroup) container.findViewById(R.id.prof_hdr_ratings_container);
            rating = (RatingHolder) container.findViewById(R.id.prof_hdr_rating);
            ratingLbl = (TextView) container.findViewById(R.id.prof_hdr_rating_lbl);

        }
    }

    /**
     * Finds the about page views by id under the given container; in this class only rootLayout,
     * webviewSel, readMoreTxt and readContainer are read, by setupAboutDescription.
     */
    public static class AboutViewHolder {
        public final LinearLayout rootLayout;
        public final LinearLayout emptyLayout;
        public final RelativeLayout mapLayout;
        public final ImageView mapImage;
        public final TextView mapText;
        public final ProfileWebView webviewSel;
        public final TextView readMoreTxt;
        public final RelativeLayout readContainer;
        public final RelativeLayout soundcloudLayout;
        public final ImageView soundcloudImg;
        public final TextView soundcloudTxt;
        public final RelativeLayout spotifyLayout;
        public final ImageView spotifyImg;
        public final TextView spotifyTxt;
        public final RelativeLayout videoLayout;
        public final ImageView videoImg;
        public final TextView videoTxt;
        public final RelativeLayout twitterLayout;
        public final ImageView twitterImg;
        public final TextView twitterTxt;
        public final RelativeLayout facebookLayout;
        public final ImageView facebookImg;
        public final TextView facebookTxt;
        public final RelativeLayout websiteLayout;
        public final RelativeLayout poiLayout;
        public final TextView poiText;
        public final RelativeLayout addressLayout;
        public final TextView addressText;
        public final RelativeLayout instagramLayout;
        public final ImageView instagramImg;
        public final TextView instagramTxt;
        public AboutViewHolder(View container) {
            rootLayout = (LinearLayout) container.findViewById(R.id.artist_detail_about_root);
            emptyLayout = (LinearLayout) container.findViewById(R.id.artist_detail_about_empty_container);

            mapLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_map_container);
            mapImage = (ImageView) container.findViewById(R.id.artist_detail_about_map_img);
            mapText = (TextView) container.findViewById(R.id.artist_detail_about_map_txt);

            webviewSel = (ProfileWebView) container.findViewById(R.id.artist_detail_about_webview_s);
            readMoreTxt = (TextView) container.findViewById(R.id.artist_detail_about_read_more);
            readContainer = (RelativeLayout) container.findViewById(R.id.artist_detail_about_read_container);

            soundcloudLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_soundcloud_container);
            soundcloudImg = (ImageView) container.findViewById(R.id.artist_detail_about_soundcloud_img);
            soundcloudTxt = (TextView) container.findViewById(R.id.artist_detail_about_soundcloud_txt);

            spotifyLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_spotify_container);
            spotifyImg = (ImageView) container.findViewById(R.id.artist_detail_about_spotify_img);
            spotifyTxt = (TextView) container.findViewById(R.id.artist_detail_about_spotify_txt);

            videoLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_video_container);
            videoImg = (ImageView) container.findViewById(R.id.artist_detail_about_video_img);
            videoTxt = (TextView) container.findViewById(R.id.artist_detail_about_video_txt);

            twitterLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_twitter_container);
            twitterImg = (ImageView) container.findViewById(R.id.artist_detail_about_twitter_img);
            twitterTxt = (TextView) container.findViewById(R.id.artist_detail_about_twitter_txt);

            facebookLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_facebook_container);
            facebookImg = (ImageView) container.findViewById(R.id.artist_detail_about_facebook_img);
            facebookTxt = (TextView) container.findViewById(R.id.artist_detail_about_facebook_txt);

            websiteLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_website_container);

            poiLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_poi_container);
            poiText = (TextView) container.findViewById(R.id.artist_detail_about_poi_txt);

            addressLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_address_container);
            addressText = (TextView) container.findViewById(R.id.artist_detail_about_address_txt);

            instagramLayout = (RelativeLayout) container.findViewById(R.id.artist_detail_about_instagram_container);
            instagramImg = (ImageView) container.findViewById(R.id.artist_detail_about_instagram_img);
            instagramTxt = (TextView) container.findViewById(R.id.artist_detail_about_instagram_txt);

        }
    }

    /**
     * Finds one tab item's selected bar, unselected bar and title. The selected bar is painted
     * with the active preferences' accent color at construction, so each newly built tab uses the
     * current accent.
     */
    private final static class TabHolder {
        public final RelativeLayout selectedBar;
        public final RelativeLayout unselectedBar;
        public final TextView titleText;

        public TabHolder(View container) {
            selectedBar = (RelativeLayout) container.findViewById(R.id.prof_tab_bar_s);
            selectedBar.setBackgroundColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
            unselectedBar = (RelativeLayout) container.findViewById(R.id.prof_tab_bar_u);
            titleText = (TextView) container.findViewById(R.id.prof_tab_title);
        }
    }
}
