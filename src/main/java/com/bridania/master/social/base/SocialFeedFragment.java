/*
 * Manages a social feed screen that moves among three view states (a connect prompt, a list and a
 * web page) inside a single inflated layout. Each state's views live behind ViewStubs that are
 * inflated the first time the state is shown and reused after that, while views from the other
 * states are removed or hidden. setViewState stores the state and redraws, onResume redraws the
 * current state, and subclasses supply the list adapter, the web URL, the connect layout and its
 * prompt text. readTimelineHtml gives subclasses a raw resource as a format string filled with
 * their arguments.
 */
package com.bridania.master.social.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ClickSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Base fragment for a feed that starts on a connect prompt and then shows either a list or a web
 * page; it also receives list item clicks, which it ignores by default.
 */
public abstract class SocialFeedFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts at LANDING, so the connect prompt is shown until a subclass or the skip link changes
     * the state.
     */
    private ViewState viewState = ViewState.LANDING;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.media_fragment, group, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setProgressShowing depends on this lookup, so it must not be called before
		// onViewCreated.
		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
	}

    @Override
    public void onResume() {
        super.onResume();
        // The current state is drawn again on every resume; once its stubs are inflated, the
        // branches below only reuse or re-show existing views.
        showViewState();
    }
	
	@Override
	public boolean isAutomaticTrackingEnabled() {
		return false;
	}
	
	/**
	 * Only the connect button is handled here; every other click goes to the base class.
	 */
	@Override
	public void onClick(View view) {
		final int targetId = view.getId();
		
		if(targetId == R.id.connect_Button) {
            onClickConnect();
		} else {
			super.onClick(view);
		}
	}

	public abstract void onClickConnect();
	
	public void setProgressShowing(boolean showing) {
		progressBar.setVisibility(showing? View.VISIBLE : View.GONE);
	}

    private void showViewState() {
        // Inflating a ViewStub replaces it in the hierarchy, so a stub found by id means its state
        // has not been shown yet, and a null stub means its views already exist.
        switch (getViewState()) {
            case LISTVIEW:
                // The connect prompt is removed from its parent entirely rather than hidden, so a
                // later LANDING state cannot bring it back, because its stub is already gone.
                View connect = getView().findViewById(R.id.connect_LinearLayout);
                if (connect != null) {
                    ViewGroup parent = (ViewGroup) connect.getParent();
                    parent.removeView(connect);
                }
                View wv = getView().findViewById(R.id.webview);
                if (wv != null) {
                    wv.setVisibility(View.GONE);
                }
                final ListView listView;
                final ViewStub lvStub = (ViewStub) getView().findViewById(R.id.listview_stub);
                if (lvStub != null) {
                    final View lvContainer = lvStub.inflate();
                    // The stub's layout root is expected to be the SwipeRefreshLayout itself, and
                    // the list is found inside it by the platform list id.
                    swipeRefreshLayout = (SwipeRefreshLayout)lvContainer;
                    listView = (ListView)getView().findViewById(android.R.id.list);
                    listView.setOnItemClickListener(this);
                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A pull-to-refresh asks the subclass for an update and passes the
                            // swipe layout along; the initial load below passes false and null
                            // instead.
                            setListAdapter(listView, true, swipeRefreshLayout);
                        }
                    });
                } else {
                    listView = (ListView) getView().findViewById(android.R.id.list);
                }
                if (listView.getVisibility() == View.GONE) {
                    listView.setVisibility(View.VISIBLE);
                }
                if (PreferencesFactory.getActiveAppPreferences().getShowSocialListHeader()) {
                    View header =
                            getLayoutInflater(getArguments()).inflate(R.layout.social_list_header, null);
                    // Headers are counted first, so resuming several times does not add the header
                    // again.
                    if (listView.getHeaderViewsCount() <= 0) {
                        listView.addHeaderView(header, null, false);
                    }
                }

                // Called on every LISTVIEW draw, including each resume, with update set to false.
                setListAdapter(listView, false, null);
                break;
            case LANDING:
                final ViewStub connectStub = (ViewStub) getView().findViewById(R.id.connect_stub);
                if (connectStub != null) {
                    // The connect layout has to be set before inflate, because a stub can only be
                    // inflated once.
                    connectStub.setLayoutResource(getConnectLayoutResId());
                    connectStub.inflate();

                    final TextView promptTextView = (TextView) getView().findViewById(R.id.connect_TextView);
                    promptTextView.setText(getConnectText());

                    final TextView skipTextView = (TextView) getView().findViewById(R.id.skip_TextView);
                    skipTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    final String skip = getString(R.string.media_skip);
                    final Spannable span = new SpannableString(getString(R.string.media_skip));
                    // The span covers the same text it searches, so start is 0 and end is the full
                    // length; a 4-character skip string gives start 0 and end 4, which makes the
                    // whole label clickable and colored.
                    final int start = TextUtils.indexOf(span, skip);
                    final int end = start + skip.length();
                    span.setSpan(new ClickSpan(new View.OnClickListener() {
                        @Override
                        public void onClick(View widget) {
                            onCancelClicked();
                        }
                    }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.skip_text)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    skipTextView.setText(span, TextView.BufferType.SPANNABLE);

                    // When a LANDING draw finds the stub already inflated, it does nothing, so
                    // this listener and the texts are set only once.
                    registerForClickListener(this, R.id.connect_Button);

                    setProgressShowing(false);
                }
                break;
            case WEBVIEW:
                final ViewStub wvStub = (ViewStub) getView().findViewById(R.id.webview_stub);
                final WebView webView;
                if (wvStub != null) {
                    FrameLayout stubContainer = (FrameLayout) wvStub.inflate();
                    webView = (WebView) stubContainer.findViewById(R.id.webview);
                    webView.setWebChromeClient(new WebChromeClient());
                    // Pages load with JavaScript enabled, and every link followed inside the page
                    // is loaded back into this same WebView.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            // Returning true after loadUrl keeps navigation inside the WebView
                            // instead of passing the URL to another app.
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }

                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            return super.shouldInterceptRequest(view, url);
                        }
                    });
                    // As in the list state, the connect prompt is taken out of the layout once the
                    // web view is first created.
                    View connectView = getView().findViewById(R.id.connect_LinearLayout);
                    if (connectView != null) {
                        ViewGroup parent = (ViewGroup) connectView.getParent();
                        parent.removeView(connectView);
                    }
                    setProgressShowing(false);
                } else {
                    webView = (WebView) getView().findViewById(R.id.webview);
                }
                //if there is a listview that was set to view, hide it
                View lv = getView().findViewById(android.R.id.list);
                if (lv != null) {
                    lv.setVisibility(View.GONE);
                }
                if (webView.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                }
                // The subclass reloads its URL on every WEBVIEW draw, including each resume.
                loadWebViewUrl(webView);
                break;
        }
    }

    public abstract void loadWebViewUrl(WebView webView);

    /**
     * update is true only for a pull-to-refresh, and swipe is non-null only in that case.
     */
    public abstract void setListAdapter(ListView listView, boolean update, SwipeRefreshLayout swipe);

    /**
     * Must return a layout that contains connect_TextView, skip_TextView and connect_Button,
     * because the LANDING branch looks up all three.
     */
    public abstract int getConnectLayoutResId();

    public abstract CharSequence getConnectText();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
    
    /**
     * Reads the raw resource line by line and joins the lines without separators, so a two-line
     * file "<p>" and "%s</p>" becomes "<p>%s</p>" before formatting.
     */
    protected String readTimelineHtml(int resId, Object ... args) throws IOException {
       InputStream inputStream = getResources().openRawResource(resId);
       BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));

       StringBuilder htmlBuilder = new StringBuilder();
       try {
          String line;
          while ((line = buffReader.readLine()) != null) {
             htmlBuilder.append(line);
          }
       } finally {
          // Both streams are closed in the finally block, so they are released even if a read
          // throws.
          buffReader.close();
          inputStream.close();
       }
       
       // A resource whose text begins with "NULL" gives null and skips formatting.
       if(htmlBuilder.toString().startsWith("NULL")) {
          return null;
       }
       // Formatting uses Locale.US, so numbers in args get US digits and separators whatever the
       // device locale is.
       return String.format(Locale.US, htmlBuilder.toString(), args);
    }

    /**
     * The skip link uses this; subclasses can override it to go somewhere other than the web view.
     */
    protected void onCancelClicked() {
        setViewState(ViewState.WEBVIEW);
    }

    /**
     * The new state is drawn at once, so this must be called after the view exists, because
     * showViewState calls getView().
     */
    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
        showViewState();
    }

    public ViewState getViewState() {
        return viewState;
    }

    public static enum ViewState {
        LISTVIEW, WEBVIEW, LANDING
    }
}
