package com.bridania.master.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.News;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.social.faq.FaqDetailsActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.social.news.OfficialNewsFragment;
import com.bridania.master.web.WebActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * News, notifications, FAQ, social links, the tickets web page and deep links,
 * in an app started with the "news" test package.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndSocialTest {

    @Before
    public void setUp() throws Exception {
        StartedApp.loadPackage("news");
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void newsTabListsOfficialNewsNewestFirstAndOpensItsDetail() throws Exception {
        NewsAndSocialTabActivity activity = Robolectric.buildActivity(NewsAndSocialTabActivity.class,
                NewsAndSocialTabActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(activity.getString(R.string.notifications_title), tabs.getTabAt(3).getText().toString());
        ListView list = listOf(fragment(activity, OfficialNewsFragment.class).getView());
        List<String> titles = titles(list);
        assertEquals(Arrays.asList("Rain", "Food", "Gates"), titles);

        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        NewsDetailActivity detail = StartedApp.next(activity);
        assertEquals("Rain", ((TextView) detail.findViewById(R.id.news_detail_title)).getText().toString());
        assertEquals("Bring a coat.", ((TextView) detail.findViewById(R.id.news_detail_text)).getText().toString());
    }

    @Test
    public void notificationsListThePushedItemsAndOpenOne() throws Exception {
        NotificationActivity activity = StartedApp.tapTile(StartedApp.landing(), R.string.notifications_title);
        ListView list = listOf(activity.findViewById(R.id.content_frame));
        assertEquals(Arrays.asList("Encore", "Doors now"), titles(list));

        list.getChildAt(1).performClick();
        NewsDetailActivity detail = StartedApp.next(activity);
        assertEquals("Doors now", ((TextView) detail.findViewById(R.id.news_detail_title)).getText().toString());
    }

    @Test
    public void faqListsCategoriesThenQuestionsThenAnAnswer() throws Exception {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        ListView categories = listOf(activity.findViewById(R.id.content_frame));
        assertEquals(Arrays.asList("Entry", "Travel"), rowTexts(categories, R.id.faq_list_item_txt));

        categories.performItemClick(categories.getChildAt(0), 0, categories.getAdapter().getItemId(0));
        FaqDetailsActivity questions = StartedApp.next(activity);
        ListView questionList = listOf(questions.findViewById(R.id.content_frame));
        assertEquals(Arrays.asList("Tickets?", "Pets?"), rowTexts(questionList, R.id.faq_list_item_txt));

        questionList.performItemClick(questionList.getChildAt(1), 1, questionList.getAdapter().getItemId(1));
        StartedApp.await("answer shown", () -> questions.findViewById(R.id.faq_detail_title) != null);
        assertEquals("Pets?", ((TextView) questions.findViewById(R.id.faq_detail_title)).getText().toString());
    }

    @Test
    public void socialTabOpensTheConfiguredLinks() throws Exception {
        NewsAndSocialTabActivity activity = StartedApp.tapTile(StartedApp.landing(), R.string.landing_social_tile);
        View social = fragment(activity, SocialLandingFragment.class).getView();
        View twitter = StartedApp.withText(social.findViewById(R.id.social_pages_layout), "@newsfest");
        twitter.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.getString(R.string.base_twitter_page_url) + "newsfest", web.getStringExtra(WebActivity.KEY_WEBVIEW_URL));
    }

    @Test
    public void ticketsOpenTheirWebPage() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        activity.onClickTickets(null);
        WebActivity web = StartedApp.next(activity);
        android.webkit.WebView view = findWebView(web.findViewById(R.id.content_frame));
        assertEquals("https://tickets.example/buy", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void deepLinksOpenTheArtistEventOrNewsItemTheyName() throws Exception {
        Intent artist = deepLink("bridania://artist?id=101");
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(101L, artist.getLongExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, -1));

        Intent event = deepLink("bridania://event?id=1001");
        assertEquals(101L, event.getLongExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, -1));
        assertEquals(1001L, event.getLongExtra(ArtistDetailActivity.EXTRA_SPECIFIC_EVENT_REQUEST, -1));

        Intent news = deepLink("bridania://news?id=5003");
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(5003L, news.getLongExtra(NewsDetailActivity.EXTRA_NEWS_ID, -1));
    }

    private static Intent deepLink(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Activity activity = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) throws Exception {
        StartedApp.await(type.getSimpleName() + " shown", () -> find(activity, type) != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The list in view, once its adapter holds rows (laid out so its rows exist). */
    private static ListView listOf(View view) throws Exception {
        ListView list = view instanceof ListView ? (ListView) view : findList(view);
        StartedApp.await("list filled", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static ListView findList(View view) {
        return (ListView) find(view, ListView.class);
    }

    private static android.webkit.WebView findWebView(View view) throws Exception {
        StartedApp.await("web view", () -> find(view, android.webkit.WebView.class) != null);
        return (android.webkit.WebView) find(view, android.webkit.WebView.class);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            titles.add(((News) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
