/*
 * Turns the intent extras and the current citizen session into one web-order URL, opens it in
 * WebActivity under the live-order tile title, records a screen view, and closes itself. The query
 * always carries the native flag, anonymity, token expiry, token, Android release, device id and
 * user id. A route is appended only when a category or location extra is present.
 */
package com.bridania.master.liveorder;

import android.os.Build;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.web.WebActivity;

/**
 * Trampoline activity: builds a web URL from the intent extras and the signed-in citizen's
 * session, opens it in the app's web screen (the URL carries the session token, so it is handed
 * to no other app) and finishes at once.
 */
public class LiveOrderActivity extends BaseActivity {
    public static final String LIVEORDER_SLUG = "liveorder_slug";
    public static final String LIVEORDER_CATEGORY = "liveorder_category";
    public static final String LIVEORDER_LOCATION = "liveorder_location";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String slug = getIntent().getStringExtra(LIVEORDER_SLUG);
        String categoryId = getIntent().getStringExtra(LIVEORDER_CATEGORY);
        String locationId = getIntent().getStringExtra(LIVEORDER_LOCATION);
        String baseURL = "https://liveorder.example/" + slug + "/";
        String params = "?isNative=true&" +
                "citizenAnonymous=" + CitizenManager.isUserAnonymous() +
                "&citizenExpiration=" + CitizenManager.getExpirationTime() +
                "&citizenToken=" + CitizenManager.getUserToken() +
                "&deviceType=android&deviceVersion=" + Build.VERSION.RELEASE +
                "&deviceId=" + CitizenManager.getDeviceId() +
                "&citizenUserId=" + CitizenManager.getCitizenUserId();

        // Route choice: category "7" alone gives &route=Locations&params={"id":"7"}, while
        // location "3" with category "7" gives &route=Products&params={"id":"3","categoryId":"7"};
        // with neither extra the page opens at its default route.
        if (categoryId != null || locationId != null) {
            if (locationId == null) {
                params += "&route=Locations" +
                        "&params={\"id\":\"" + categoryId + "\"}";
            } else {
                params += "&route=Products" +
                        "&params={\"id\":\"" + locationId + "\",\"categoryId\":\"" + categoryId + "\"}";
            }
        }

        String url = baseURL + params;
        AnalyticsManagerVersion4.trackScreenView(this, this.getClass());
        startActivity(WebActivity.createIntent(this, url, getString(R.string.landing_live_order_tile)));
        // Finishing right after the launch keeps this empty screen out of the back stack, so Back
        // from the web page goes to the screen before it.
        finish();
    }
}
