/*
 * Pager screen whose tabs are built from app and social preferences. createAdapter collects one
 * FragmentParams for each enabled section, keyed by its configured sort position, and turns them,
 * in ascending order, into a SimpleFragmentPagerAdapter. onCreate sets up the action bar and
 * installs that adapter. It then selects the starting tab named by the EXTRA_SELECTED_TAB extra,
 * with NEWS as the fallback. Page tracking passes between SocialSpinnerFragment pages by stopping
 * the last one before starting the next. onClickShare sends the news item tagged on the clicked
 * view to a share chooser.
 */
package com.bridania.master.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.faq.FaqCategoriesFragment;
import com.bridania.master.social.news.NewsAdapter;
import com.bridania.master.social.news.NotificationsFragment;
import com.bridania.master.social.news.OfficialNewsFragment;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.FestStateDrawable;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NewsAndSocialTabActivity extends PagerActivity {

    /**
     * The value is a SocialTab constant name, which setDefaultTab looks up with
     * mAdapter.getPosition.
     */
    public static final String EXTRA_SELECTED_TAB = "selected_tab";

    protected SimpleFragmentPagerAdapter mAdapter;
    private SocialSpinnerFragment socialSpinnerFragment;
    private int currentIndex = 0;
    /**
     * Read once when the class loads. In createAdapter it supplies the sort positions, while the
     * section flags come from a fresh getActiveAppPreferences call.
     */
    private static final AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();


    public static Intent createIntent(Context context){
        return new Intent(context, NewsAndSocialTabActivity.class);
    }

    public static Intent createIntentForTab(Context context, AppPreferences.SocialTab socialTab){
        return createIntent(context).putExtra(EXTRA_SELECTED_TAB, socialTab.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Either the logo replaces the title in the action bar, or the news title string is set.
        if(PreferencesFactory.getActiveAppPreferences().getShouldShowSocialActionbarLogo()) {
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setLogo(R.drawable.social_nav_ic);
            }
        } else {
            setTitle(R.string.news_title);
        }
        // The adapter must exist before setDefaultTab, which reads mAdapter to turn the tab key
        // into a pager index.
        mAdapter = createAdapter();
        setPagerAdapter(mAdapter);

        setDefaultTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setDefaultTab() {
        String socialTabValue = AppPreferences.SocialTab.NEWS.name();
        // NEWS is passed as the fallback for when the intent carries no selected-tab extra.
        socialTabValue = BundleChecker.getExtra(EXTRA_SELECTED_TAB, socialTabValue, getIntent().getExtras());

        int defaultTabIndex = mAdapter.getPosition(socialTabValue);
        setSelectedNavigationIndex(defaultTabIndex);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int length = menu.size();

        // Every icon except the sponsor item is wrapped in a FestStateDrawable tinted with the
        // action bar text colour. The instanceof check keeps an icon from being wrapped again each
        // time the menu is prepared. The sponsor item is disabled instead.
        for(int i = 0; i < length; i++) {
            MenuItem item = menu.getItem(i);

            if(item.getItemId() != R.id.sponsor_menu_item) {
                Drawable menuItemDrawable = item.getIcon();
                if (menuItemDrawable != null) {
                    if (!(menuItemDrawable instanceof FestStateDrawable)) {
                        int actionBarTextColor = ThemeManager.getActionBarTextColor(this);
                        FestStateDrawable festDrawable = new FestStateDrawable(new Drawable[]{menuItemDrawable}, actionBarTextColor, actionBarTextColor, PorterDuff.Mode.SRC_ATOP);
                        item.setIcon(festDrawable);
                    }
                }
            } else {
                item.setEnabled(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void trackPageView(int position) {
        Fragment fragment = mAdapter.getItem(position);

        // Only one spinner fragment is tracked here at a time; pages of any other type use the
        // default tracking.
        if (fragment instanceof SocialSpinnerFragment) {
            if (socialSpinnerFragment != null) {
                socialSpinnerFragment.stopTracking();
            }
            socialSpinnerFragment = (SocialSpinnerFragment) fragment;
            socialSpinnerFragment.startTracking();
        } else {
            super.trackPageView(position);
        }
    }

    protected SimpleFragmentPagerAdapter createAdapter() {
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();

        List<SimpleFragmentPagerAdapter.FragmentParams> fragmentParams = new ArrayList<>();
        // Tabs are keyed by sort position, so two sections with the same sort value collide and
        // the later put wins. For example, if NEWS and SOCIAL both sort at 2, only SOCIAL is
        // shown.
        HashMap<Integer, SimpleFragmentPagerAdapter.FragmentParams> fragmentMap = new HashMap<>();
        
        if(prefs.includeNotificationsSection()) {
            fragmentMap.put(appPreferences.getSocialTabSort(AppPreferences.SocialTab.NOTIFICATIONS), new SimpleFragmentPagerAdapter.FragmentParams(NotificationsFragment.class, getResources().getString(R.string.notifications_title), AppPreferences.SocialTab.NOTIFICATIONS.name(), appPreferences.getSocialTabSort(AppPreferences.SocialTab.NOTIFICATIONS)));
        }

        // The news tab is the only section added unconditionally.
        fragmentMap.put(appPreferences.getSocialTabSort(AppPreferences.SocialTab.NEWS), new SimpleFragmentPagerAdapter.FragmentParams(OfficialNewsFragment.class, getString(R.string.social_title_news), AppPreferences.SocialTab.NEWS.name(), appPreferences.getSocialTabSort(AppPreferences.SocialTab.NEWS)));

        if(!prefs.isSocialDisabledInSocial()) {
            fragmentMap.put(appPreferences.getSocialTabSort(AppPreferences.SocialTab.SOCIAL), new SimpleFragmentPagerAdapter.FragmentParams(SocialLandingFragment.class, getString(R.string.social_title_social), AppPreferences.SocialTab.SOCIAL.name(), appPreferences.getSocialTabSort(AppPreferences.SocialTab.SOCIAL)));
        }

        if (!prefs.isFaqDisabledInSocial()) {
            if (!prefs.isFaqWebview()) {
                // The native FAQ tab appears only when the app database holds at least one FAQ;
                // otherwise a placeholder fragment takes its slot.
                int faqItemCount = ModelQueries.getAllFaqs(DatabaseFactory.getAppDatabase()).size();
                if (faqItemCount > 0) {
                    Bundle faqBundle = new Bundle();
                    long categoryFilterId = getIntent().getLongExtra("FAQ_CAT_FILTER", -1L);
                    // The category filter is forwarded only when the intent supplied one, since -1
                    // is the default for a missing extra.
                    if (categoryFilterId != -1L){
                        faqBundle.putLong("FAQ_CAT_FILTER", categoryFilterId);
                    }
                    fragmentMap.put(appPreferences.getSocialTabSort(AppPreferences.SocialTab.FAQ), new SimpleFragmentPagerAdapter.FragmentParams(FaqCategoriesFragment.class, getString(R.string.social_title_faq), AppPreferences.SocialTab.FAQ.name(), faqBundle, appPreferences.getSocialTabSort(AppPreferences.SocialTab.FAQ)));
                } else {
                    Bundle args = new Bundle();
                    fragmentMap.put(appPreferences.getSocialTabSort(AppPreferences.SocialTab.FAQ), new SimpleFragmentPagerAdapter.FragmentParams(NothingHereYetFragment.class, getString(R.string.social_title_faq), AppPreferences.SocialTab.FAQ.name(), args, appPreferences.getSocialTabSort(AppPreferences.SocialTab.FAQ)));
                }
            } else {
                // The web-based FAQ loads the configured URL in a WebFragment with progress, wide
                // view and initial zoom all turned off.
                String faqURL = PreferencesFactory.getActiveAppPreferences().getFaqWebViewUrl();
                Bundle faqBundle = new Bundle();
                faqBundle.putString("webview_url", faqURL);
                faqBundle.putBoolean("show_progress", false);
                faqBundle.putBoolean("use_wide_view", false);
                faqBundle.putBoolean("set_init_zoom", false);

                fragmentMap.put(appPreferences.getSocialTabSort(AppPreferences.SocialTab.FAQ), new SimpleFragmentPagerAdapter.FragmentParams(WebFragment.class, getString(R.string.social_title_faq), AppPreferences.SocialTab.FAQ.name(), faqBundle, appPreferences.getSocialTabSort(AppPreferences.SocialTab.FAQ)));
            }
        }

        String webViewURL = PreferencesFactory.getActiveAppPreferences().getSocialWebViewUrl();

        // TextUtils.isEmpty treats null as empty, so a missing URL also skips this tab.
        if (!TextUtils.isEmpty(webViewURL)) {
            Bundle webViewBundle = new Bundle();
            webViewBundle.putString("webview_url", webViewURL);
            fragmentMap.put(appPreferences.getSocialTabSort(AppPreferences.SocialTab.WEBVIEW), new SimpleFragmentPagerAdapter.FragmentParams(WebFragment.class, getString(R.string.social_title_webview), AppPreferences.SocialTab.WEBVIEW.name(), webViewBundle, appPreferences.getSocialTabSort(AppPreferences.SocialTab.WEBVIEW)));
        }

        // The photo tab needs a photo URL and photo spinner mode switched off. Its key is the
        // photo title string rather than a SocialTab name, and its FragmentParams gets no sort
        // value.
        if (!TextUtils.isEmpty(PreferencesFactory.getActiveSocialPreferences().getPhotoUrl()) && !PreferencesFactory.getActiveAppPreferences().photoSpinnerModeEnabled()) {
            Bundle photoBundle = new Bundle();
            photoBundle.putString("webview_url", PreferencesFactory.getActiveSocialPreferences().getPhotoUrl());
            fragmentMap.put(appPreferences.getSocialTabSort(AppPreferences.SocialTab.PHOTO), new SimpleFragmentPagerAdapter.FragmentParams(WebFragment.class, getResources().getString(R.string.social_photo_title), getResources().getString(R.string.social_photo_title), photoBundle));
        }

        // Walks the sort positions in ascending order, so gaps are skipped. A tab whose sort
        // position is negative is left out.
        List<Integer> positions = new ArrayList<>(fragmentMap.keySet());
        Collections.sort(positions);
        for(Integer index : positions) {
            SimpleFragmentPagerAdapter.FragmentParams param = fragmentMap.get(index);
            // For example, keys {3, -1, 0} sort to -1, 0, 3; -1 is dropped, leaving the tab at 0
            // first and the tab at 3 second.
            if(param != null && index >= 0) {
                fragmentParams.add(param);
            }
        }

        // With only one tab, the tab strip is hidden because there is nothing to switch between.
        if (fragmentParams.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        return new SimpleFragmentPagerAdapter(this, fragmentParams);
    }

    public void onClickShare( View v ) {
        // The clicked view must carry a News under the NewsAdapter.NEWS_ITEM tag key. Its title
        // labels the analytics event, and its HTML text is converted to styled text for
        // EXTRA_TEXT, with an empty subject.
        News news = ( News )v.getTag( NewsAdapter.NEWS_ITEM );
        String newsTitle = news.getTitle();
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_category_official_news), getString( R.string.analytics_action_share ), newsTitle);
        Intent shareIntent = new Intent( Intent.ACTION_SEND );
        shareIntent.setType("text/html");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(news.getText()));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_email)));
    }
}
