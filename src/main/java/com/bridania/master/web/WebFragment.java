package com.bridania.master.web;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.FestButton;

import java.net.URISyntaxException;

public class WebFragment extends BaseFragment {
    public static final String ARG_WEBVIEW_URL = "webview_url";
    public static final String ARG_WEBVIEW_TITLE = "webview_title";
    public static final String ARG_SHOW_PROGRESS = "show_progress";
    public static final String ARG_USE_WIDE_VIEW = "use_wide_view";
    public static final String ARG_USE_INIT_ZOOM = "set_init_zoom";
    public static final String ARG_USE_ZOOM_CONTROLS = "zoom_controls";

    /**
     * Set only in onReceivedError; retryLoad reloads whatever was stored last, so it is null until
     * an error has happened.
     */
    private String failedUrl;
    /**
     * Non-null exactly while a full-screen view from ChromeClient is shown; used to refuse a
     * second one and to make hiding a no-op.
     */
    private View customView;
    private FrameLayout customViewContainer;
    protected WebView mWebview;
    private LinearLayout noConnectionLayout;
    private ProgressBar progressBar;

    /**
     * Prefer to subclass WebFragment
     * and provide a static "newInstance" method there
     */
    public static WebFragment newInstance(final String title, final String url, final boolean showProgress) {
        // Only url, title and the progress flag are stored, so wide viewport and initial zoom fall
        // back to true in onViewCreated and zoom controls to false.
        final WebFragment f = new WebFragment();
        final Bundle args = createArguments(title, url, showProgress);
        f.setArguments(args);

        return f;
    }

    /**
     * Prefer to subclass WebFragment
     * and provide a static "newInstance" method there
     */
    public static WebFragment newInstance(final String title, final String url, final boolean showProgress,
                                          final boolean zoomControls) {
        WebFragment f = newInstance(title, url, showProgress);
        // Adds the zoom flag to the bundle the three-argument factory just set, so it must run
        // before the fragment is attached and its arguments are read.
        f.getArguments().putBoolean(ARG_USE_ZOOM_CONTROLS, zoomControls);

        return f;
    }

    /**
     * ARG_WEBVIEW_TITLE is written here but never read by this class; the page title shown comes
     * from the hosting activity or onReceivedTitle.
     */
    public static Bundle createArguments(final String title, final String url, boolean showProgress) {
        final Bundle b = new Bundle();
        b.putString(ARG_WEBVIEW_URL, url);
        b.putString(ARG_WEBVIEW_TITLE, title);
        b.putBoolean(ARG_SHOW_PROGRESS, showProgress);

        return b;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = BundleChecker.getExtraOrThrow(ARG_WEBVIEW_URL, String.class, this.getArguments());
        // The screen name is "Webview: " followed by the requested URL, tracked once per fragment
        // creation.
        AnalyticsManagerVersion4.trackScreenView(this.getActivity(), "Webview: " + url);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the sponsor item can be added.
        this.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.default_base_web_activity, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mWebview = (WebView) view.findViewById(R.id.default_webview);
        this.customViewContainer = (FrameLayout) view.findViewById(R.id.view_container);
        this.progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        this.noConnectionLayout = (LinearLayout) view.findViewById(R.id.no_connection_layout);
        FestButton retryButton = (FestButton) view.findViewById(R.id.retry_btn);
        String url = BundleChecker.getExtraOrThrow(ARG_WEBVIEW_URL, String.class, this.getArguments());
        // Defaults when an argument is absent: progress, wide viewport and initial zoom on, zoom
        // controls off. For example, newInstance(title, url, true) shows the progress bar, uses a
        // wide viewport at 80% scale and has no zoom controls.
        boolean showProgress = BundleChecker.getExtra(ARG_SHOW_PROGRESS, true, this.getArguments());
        boolean useWideView = BundleChecker.getExtra(ARG_USE_WIDE_VIEW, true, this.getArguments());
        boolean useInitZoom = BundleChecker.getExtra(ARG_USE_INIT_ZOOM, true, this.getArguments());
        boolean useZoomControls = BundleChecker.getExtra(ARG_USE_ZOOM_CONTROLS, false, this.getArguments());
        // The error layout starts hidden.
        this.noConnectionLayout.setVisibility(View.GONE);
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        this.progressBar.setVisibility(showProgress ? 0 : 8);
        this.mWebview.getSettings().setJavaScriptEnabled(true);
        this.mWebview.getSettings().setUseWideViewPort(useWideView);
        // Overwritten on the later setBuiltInZoomControls call, so the value that takes effect is
        // useZoomControls.
        this.mWebview.getSettings().setBuiltInZoomControls(false);
        if (useInitZoom) {
            this.mWebview.setInitialScale(80);
        }

        this.mWebview.getSettings().setDomStorageEnabled(true);
        this.mWebview.getSettings().setBuiltInZoomControls(useZoomControls);
        // Goes through getWebViewClient so a subclass can supply its own client; no progress
        // dialog is passed.
        this.mWebview.setWebViewClient(this.getWebViewClient(this.getActivity(), (ProgressDialog) null));
        this.mWebview.setWebChromeClient(new ChromeClient());
        this.mWebview.loadUrl(url);
        retryButton.setOnClickListener(new RetryClickListener(this));
    }

    /**
     * Reloads the URL recorded by the last onReceivedError and hides the error layout that call
     * showed.
     */
    final void retryLoad() {
        this.mWebview.loadUrl(this.failedUrl);
        this.noConnectionLayout.setVisibility(View.GONE);
    }

    public void onResume() {
        super.onResume();
        // The WebView is resumed and paused together with the fragment.
        this.mWebview.onResume();
    }

    public void onPause() {
        super.onPause();
        this.mWebview.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Override point for the WebView client; the dialog is handed to BaseWebViewClient unchanged.
     */
    public BaseWebViewClient getWebViewClient(Context context, ProgressDialog dialog) {
        return new BaseWebViewClient(context, dialog) {
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start hides the error layout, so any new navigation after an error
                // clears it.
                WebFragment.this.noConnectionLayout.setVisibility(View.GONE);
            }

            public final void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                if (url != null && url.startsWith("market://")) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    WebFragment.this.startActivity(intent);
                    return true;
                } else if (url != null && url.startsWith("intent://")) {
                    try {
                        Context viewContext = view.getContext();
                        intent = Intent.parseUri(url, 1);
                        if (intent != null) {
                            // The intent is limited to browsable activities, and any component or
                            // selector named in the link is cleared, so resolution goes only by
                            // action, data and categories.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.stopLoading();
                            PackageManager packageManager = viewContext.getPackageManager();
                            // With no matching activity, the page's browser_fallback_url extra is
                            // loaded in this WebView instead.
                            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resolveInfo != null) {
                                viewContext.startActivity(intent);
                            } else {
                                view.loadUrl(intent.getStringExtra("browser_fallback_url"));
                            }

                            return true;
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    // Reached on a parse failure or a null intent; false lets the WebView handle
                    // the URL.
                    return false;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden on the first finished page and nothing in this class shows it
                // again.
                WebFragment.this.progressBar.setVisibility(View.GONE);
            }

            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Steps in order: remember the URL for retry, replace the failed page with
                // about:blank, show the retry layout, then step back in history if possible.
                WebFragment.this.failedUrl = failingUrl;
                WebFragment.this.mWebview.loadUrl("about:blank");
                WebFragment.this.noConnectionLayout.setVisibility(View.VISIBLE);
                if (WebFragment.this.mWebview.canGoBack()) {
                    WebFragment.this.mWebview.goBack();
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
    }

    public boolean onBackPressed() {
        // Returns true when the press was consumed. With history [A, B] on B it goes to A and
        // returns true; on A it returns false, so WebActivity falls back to default back handling.
        WebBackForwardList backStack = mWebview.copyBackForwardList();
        WebHistoryItem currentItem = backStack.getCurrentItem();

        // On the blank error page the press is never consumed, so back leaves the screen instead
        // of returning to the failed page. currentItem is null when the history is empty.
        if (currentItem != null && currentItem.getUrl().equals("about:blank")) {
            return false;
        }

        if (mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        } else {
            return false;
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sponsor item is added only when the active app preferences ask for it.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    private final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        public final void onShowCustomView(View view, CustomViewCallback callback) {
            // A second custom view is refused by reporting it hidden at once, keeping the one
            // already shown.
            if (WebFragment.this.customView != null) {
                callback.onCustomViewHidden();
            } else {
                WebFragment.this.customView = view;
                WebFragment.this.customViewContainer.addView(WebFragment.this.customView);
                WebFragment.this.customViewContainer.setVisibility(View.VISIBLE);
                // The WebView is hidden while the custom view fills the container;
                // onHideCustomView reverses both changes.
                WebFragment.this.mWebview.setVisibility(View.GONE);
            }
        }

        public final void onHideCustomView() {
            // Nothing to undo when no custom view is shown.
            if (WebFragment.this.customView == null) {
                return;
            }

            WebFragment.this.customViewContainer.removeAllViews();
            WebFragment.this.customViewContainer.setVisibility(View.GONE);
            WebFragment.this.mWebview.setVisibility(View.VISIBLE);
            WebFragment.this.customView = null;
        }

        public final void onProgressChanged(WebView view, int newProgress) {
            // getActivity is null once the fragment is detached, and progress updates can still
            // arrive then.
            if (WebFragment.this.getActivity() != null) {
                // WebView reports 0 to 100, so the activity receives values from 0 to 100000; for
                // example 45 becomes 45000.
                WebFragment.this.getActivity().setProgress(newProgress * 1000);
            }
        }

        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only when the host is a WebActivity whose current title is
            // the empty string. WebActivity sets exactly that when launched without
            // KEY_TITLE_STRING.
            if (WebFragment.this.getActivity() != null && WebFragment.this.getActivity().getTitle() != null &&
                    WebFragment.this.getActivity() instanceof WebActivity &&
                    WebFragment.this.getActivity().getTitle().equals("")) {
                WebFragment.this.getActivity().setTitle(title);
            }

        }
    }
}
