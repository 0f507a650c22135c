package com.bridania.master.live;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.R;
import com.bridania.master.StartedApp;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.livechat.LiveChatActivity;
import com.bridania.master.liveorder.LiveOrderActivity;
import com.bridania.master.livestory.LiveStoryActivity;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionActivity;
import com.bridania.master.search.SearchActivityTest;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.view.FestToggle;
import com.bridania.master.web.WebActivity;

import java.io.ByteArrayInputStream;

import localserver.LiveChatServer;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    private Activity landing;

    /** Loads the test package, signs in and opens the landing. */
    private void start(String pkg) throws Exception {
        StartedApp.loadPackage(pkg);
        SearchActivityTest.login();
        landing = StartedApp.landing();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** Taps the Live Story tile and waits until its WebView has been given the page. */
    private LiveStoryActivity openLiveStoryPage() throws Exception {
        LiveStoryActivity activity = StartedApp.tapTile(landing, R.string.livestory_title);
        StartedApp.await("story page", () -> activity.findViewById(R.id.webview) != null
                && shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        return activity;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void liveStoryLoadsItsPageWithTheUsersToken() throws Exception {
        start("media");
        LiveStoryActivity activity = openLiveStoryPage();
        Uri page = Uri.parse(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("/api/livestory/", page.getPath());
        assertEquals(CitizenManager.getUserToken(), page.getQueryParameter("fest_token"));
        assertEquals(CitizenManager.getDeviceId(), page.getQueryParameter("device_id"));
        // online, the no-connection Retry stays hidden
        assertFalse(activity.findViewById(R.id.retry_btn).isShown());
    }

    @Test
    public void liveStoryOfflineSaysSoAndRetryLoadsItOnceOnline() throws Exception {
        start("media");
        ConnectivityManager connectivity = (ConnectivityManager) landing.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LiveStoryActivity activity = StartedApp.tapTile(landing, R.string.livestory_title);
        StartedApp.await("story screen", () -> activity.findViewById(R.id.retry_btn) != null);
        View panel = activity.findViewById(R.id.no_connection_layout);
        assertTrue(panel.isShown());
        assertNotNull(StartedApp.withText(panel, activity.getString(R.string.no_network_message)));
        WebView webView = activity.findViewById(R.id.webview);
        assertNull(shadowOf(webView).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.retry_btn).performClick();
        assertFalse(panel.isShown());
        assertEquals("/api/livestory/", Uri.parse(shadowOf(webView).getLastLoadedUrl()).getPath());
    }

    @Test
    public void liveStoryRetryAfterALoadErrorShowsThePageAgain() throws Exception {
        start("media");
        LiveStoryActivity activity = openLiveStoryPage();
        WebView webView = activity.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertFalse(webView.isShown());

        activity.findViewById(R.id.retry_btn).performClick();
        assertTrue(webView.isShown());
    }

    @Test
    public void liveStoryOpensWhenThePlatformGivesNoProviderList() throws Exception {
        start("media");
        shadowOf(landing.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(landing.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, null);
        LiveStoryActivity activity = openLiveStoryPage();
        assertTrue(activity.findViewById(R.id.webview).isShown());
        assertFalse(activity.findViewById(R.id.location_layout).isShown());
    }

    @Test
    public void liveOrderTileShowsItsSlugsOrderPageInTheApp() throws Exception {
        start("media");
        LiveOrderActivity activity = StartedApp.tapTile(landing, R.string.landing_live_order_tile);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        Uri url = Uri.parse(page.getStringExtra(WebActivity.KEY_WEBVIEW_URL));
        assertEquals("liveorder.example", url.getHost());
        assertEquals("/food-court/", url.getPath());
        assertEquals(CitizenManager.getUserToken(), url.getQueryParameter("citizenToken"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveChatTileOpensNoScreenWithoutAChatUrl() throws Exception {
        start("news");
        StartedApp.tile(landing, R.string.live_chat_title).performClick();
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void liveChatOpensItsPageAndUploadsAPickedPhoto() throws Exception {
        start("media");
        LiveChatActivity activity = StartedApp.tapTile(landing, R.string.live_chat_title);
        WebView webView = webView(activity.findViewById(android.R.id.content));
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/api/livechat/", page.getPath());
        assertEquals(CitizenManager.getUserToken(), page.getQueryParameter("fest_token"));

        // the page asks for a file; the user picks a photo from the gallery
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> { }, null);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Uri picked = Uri.parse("content://com.example.gallery/photos/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        StartedApp.await("photo posted to the chat", () -> LiveChatServer.postedPhotos().size() == 1);
        String url = LiveChatServer.postedPhotos().get(0);
        assertArrayEquals(photo, LiveChatServer.upload(url.substring(url.lastIndexOf('/') + 1)));
    }

    private static RecyclerView pushSettings(SettingsActivity settings) throws Exception {
        settings.findViewById(R.id.settings_citizen_push_button).performClick();
        RecyclerView list = StartedApp.<LiveChatPushTagSelectionActivity>next(settings).findViewById(R.id.push_settings_recycler_view);
        StartedApp.await("notification kinds listed", () -> list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static FestToggle toggle(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.push_tag_status_btn);
    }

    @Test
    public void liveChatNotificationsListTheChatsKindsAndKeepASavedChange() throws Exception {
        start("media");
        SettingsActivity settings = StartedApp.tapTile(landing, R.string.app_landing_settings);
        RecyclerView list = pushSettings(settings);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(toggle(list, 0).isChecked());
        toggle(list, 0).performClick();
        list.getRootView().findViewById(R.id.push_tag_save_btn).performClick();
        Activity screen = (Activity) list.getContext();
        StartedApp.await("saved and closed", screen::isFinishing);

        list = pushSettings(settings);
        assertFalse(toggle(list, 0).isChecked());
        assertTrue(toggle(list, 1).isChecked());
    }
}
