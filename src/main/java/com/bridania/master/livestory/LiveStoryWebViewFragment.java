/*
 * Hosts the Live Story web page in a WebView and surrounds it with panels for a missing network,
 * location or Bluetooth. onViewCreated configures cookies, caching and the web client.
 * checkConnectionAndLoad then either shows the no-connection panel or has loadLiveStoryUrl build
 * the session URL, which is stored in preferences so that a later offline open still loads. The
 * web client intercepts share and Facebook-login links and reloads the page after a finished
 * login. updateStatusViews runs on resume, after Bluetooth turns on and after a location grant,
 * and toggles the location and Bluetooth prompts.
 */
package com.bridania.master.livestory;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.BaseWebViewClient;

public class LiveStoryWebViewFragment extends DialogFragment {

    private Toolbar toolbar;
    private WebView webView;
    private LinearLayout exitButtonLayout;
    private LinearLayout noConnectionLayout;
    private LinearLayout locationLayout;
    private LinearLayout bluetoothLayout;
    /**
     * Shown when any of location permission, location services or Bluetooth is missing; see
     * updateStatusViews.
     */
    private LinearLayout errorContainer;

    public LiveStoryWebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.timeline_landing_dialog);
        return inflater.inflate(R.layout.livestory_webview_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Make the dialog fill the whole window
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is placed into a layout container, as
        // LiveStoryActivity does, so the resize runs only when the fragment is shown as a dialog.
        if (dialog != null) {
            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setView(R.layout.livestory_webview_layout)
                .create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FacebookFragment.getInstance(getFragmentManager());
        onCreateDialog(savedInstanceState);
        setHasOptionsMenu(true);
        webView = (WebView) view.findViewById(R.id.webview);
        exitButtonLayout = (LinearLayout) view.findViewById(R.id.exit_btn_layout);
        noConnectionLayout = (LinearLayout) view.findViewById(R.id.no_connection_layout);
        FestButton retryBtn = (FestButton) view.findViewById(R.id.retry_btn);
        errorContainer = (LinearLayout) view.findViewById(R.id.error_container);
        bluetoothLayout = (LinearLayout) view.findViewById(R.id.bluetooth_layout);
        locationLayout = (LinearLayout) view.findViewById(R.id.location_layout);
        toolbar = (Toolbar) view.findViewById(R.id.timeline_toolbar);

        webView.setVisibility(View.VISIBLE);
        noConnectionLayout.setVisibility(View.GONE);

        // Cookies are accepted so the page's own session cookies survive between loads.
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(getContext());
        cookieManager.setAcceptCookie(true);

        // Every request from this WebView presents this fixed mobile user agent rather than the
        // device's own.
        String userAgent = "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Chrome/4.0 Mobile Safari/534.30";
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(getWebViewClient(getActivity(), null));
        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The cache mode is chosen once, at view creation. Online uses normal HTTP caching;
        // offline serves cached copies even when stale and falls back to the network only when no
        // copy exists.
        if (Utils.hasNetwork(getContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        exitButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BluetoothAdapter.enable switches Bluetooth on without a system prompt to the
                // user.
                BluetoothAdapter.getDefaultAdapter().enable();
                // The enable request is asynchronous, so the status is checked again every 100 ms
                // until Bluetooth reports on, without blocking the UI thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops polling once the fragment is detached, so its views are not
                        // touched after it leaves the activity.
                        if (getActivity() == null) {
                            return;
                        }
                        if (Utils.hasBluetoothOn()) {
                            updateStatusViews();
                        } else {
                            handler.postDelayed(this, 100);
                        }
                    }
                }, 100);
            }
        });

        // Loading starts here, before the location handler is set; the status panels are first
        // filled in onResume.
        checkConnectionAndLoad();

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With location services off, a tap opens system settings; with services on but
                // the permission missing, it asks for the permission; with both in place, a tap
                // does nothing.
                if (!isLocationEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } else if (!PermissionsManager.isLocationPermissionGranted(getContext())) {
                    requestLocationPermission();
                }
            }
        });

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkConnectionAndLoad();
            }
        });

        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sponsor_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void checkConnectionAndLoad() {
        String cacheUrl = PreferencesFactory.getFestUserPreferences().getLivestoryCacheUrl();
        // The no-connection panel appears only when the device is offline and no URL has ever been
        // stored. For example, when offline after one earlier load, the stored URL lets loading
        // proceed and the offline cache mode can serve the page. The stored value acts only as a
        // marker here, because loadLiveStoryUrl builds the URL afresh.
        if (!Utils.hasNetwork(getActivity()) && cacheUrl == null) {
            noConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            noConnectionLayout.setVisibility(View.GONE);
            loadLiveStoryUrl();
        }
    }

    private void loadLiveStoryUrl() {
        String liveStoryUrl = PreferencesFactory.getActiveAppPreferences().getLiveStoryUrl();
        // The parameters start with a question mark, so the base URL from app preferences is
        // expected to carry no query of its own.
        liveStoryUrl += "?device_id=" + CitizenManager.getDeviceId();
        liveStoryUrl += "&fest_token=" + CitizenManager.getUserToken();
        liveStoryUrl += "&is_native=true";
        // Storing the full URL, token included, is what lets checkConnectionAndLoad proceed when
        // offline the next time.
        PreferencesFactory.getFestUserPreferences().setLiveStoryCacheUrl(liveStoryUrl);
        webView.loadUrl(liveStoryUrl);
    }

    private boolean isLocationEnabled() {
        // Location services are on when the GPS or network provider is enabled.
        return Utils.locationServicesEnabled(getActivity());
    }

    private void updateStatusViews() {
        // Each panel has its own condition. For example, with the permission granted, services on
        // and Bluetooth off, the error container and the Bluetooth prompt are shown and the
        // location prompt is hidden.
        boolean isLocationPermissionGranted = PermissionsManager.isLocationPermissionGranted(getContext());
        boolean hasBluetooth = Utils.hasBluetoothOn();

        if (!isLocationPermissionGranted || !hasBluetooth || !isLocationEnabled()) {
            errorContainer.setVisibility(View.VISIBLE);
        } else if (isLocationPermissionGranted && hasBluetooth && isLocationEnabled()) {
            // This branch is reached exactly when the condition above is false, so errorContainer
            // is always set one way or the other.
            errorContainer.setVisibility(View.GONE);
        }

        if (!isLocationPermissionGranted || !isLocationEnabled()) {
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        if (!hasBluetooth) {
            bluetoothLayout.setVisibility(View.VISIBLE);
        } else {
            bluetoothLayout.setVisibility(View.GONE);
        }
    }

    public BaseWebViewClient getWebViewClient(Context context, ProgressDialog progressDialog) {
        return new BaseWebViewClient(context, progressDialog) {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The text is matched anywhere in the URL. The share text is the share_message and
                // share_url query values joined by a space, and a missing value appears as the
                // text null. Returning true keeps the WebView from navigating to the link.
                if (url.contains("share_message")) {
                    Uri uri = Uri.parse(url);
                    String sharemessage = uri.getQueryParameter("share_message");
                    String shareUrl = uri.getQueryParameter("share_url");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharemessage + " " + shareUrl);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
                    return true;
                } else if (url.contains("timeline-facebook-login")) {
                    FacebookFragment facebookFragment = FacebookFragment.getInstance(getFragmentManager());
                    facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                        @Override
                        public void onFinished() {
                            loadLiveStoryUrl();
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onCanceled() {
                        }
                    });
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any completed page hides the no-connection panel; it does not restore the
                // WebView's visibility, which only checkConnectionAndLoad does.
                noConnectionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error hides the WebView behind the no-connection panel. Retry makes it
                // visible again.
                webView.setVisibility(View.GONE);
                noConnectionLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    public void requestLocationPermission() {
        // Asks only when the permission is not already granted; the answer arrives in
        // onRequestPermissionsResult under REQUEST_CODE_LOCATION_PERMISSIONS.
        if(!PermissionsManager.isLocationPermissionGranted(getContext())) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so changes made in system settings or in the permission
        // dialog show up when the user returns.
        updateStatusViews();
        AnalyticsManagerVersion4.trackScreenView(getContext(), this.getClass());
    }

    /**
     * Returns true when it used Back to step through the WebView history, and false to let the
     * activity handle Back.
     */
    public boolean onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS: {
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateStatusViews();
                } else {
                    // No rationale after a denial usually means the user chose not to be asked
                    // again, so the app's own location dialog is shown; otherwise a short toast
                    // reports the denial.
                    if(!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionsManager.showLocationDialog(getActivity()).show();
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }

                return;
            }

            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
