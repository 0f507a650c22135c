package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;

/**
 * Hosts a single WebFragment in content_frame and passes the back key to it first.
 */
public class WebActivity extends BaseActivity {
	public final static String KEY_WEBVIEW_URL = "webview_url";
	public final static String KEY_TITLE_STRING = "title_string";
	public final static String KEY_SHOW_ZOOM = "show_zoom";
	public final static String KEY_SHOW_MENU = "show_menu";

	private WebFragment fragment;

	/**
	 * Builds an intent for this class; subclasses pass their own class to the four-argument
	 * overload so they get the same extras.
	 */
	public static Intent createIntent(final Context context, final String url, final String title) {
		return createIntent(context, url, title, WebActivity.class);
	}

	public static Intent createIntent(final Context context, final String url, final String title,
	                                  final Class<?> activityClass) {
		final Intent intent = new Intent(context, activityClass);
		intent.putExtra(KEY_WEBVIEW_URL, url);
		intent.putExtra(KEY_TITLE_STRING, title);

		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle extras = getIntent().getExtras();
		// The URL is required and this throws when it is absent; the title, zoom and menu extras
		// fall back to "", false and false.
		String url = BundleChecker.getExtraOrThrow(KEY_WEBVIEW_URL, String.class, extras);
		String title = BundleChecker.getExtra(KEY_TITLE_STRING, "", extras);
		boolean zoomControls = BundleChecker.getExtra(KEY_SHOW_ZOOM, false, extras);
		boolean showMenu = BundleChecker.getExtra(KEY_SHOW_MENU, false, extras);

		// The drawer is enabled only when the global menu mode is SLIDEIN and the caller asked for
		// the menu.
		if (PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN && showMenu) {
			setDrawerAllEnabled(true);
		} else {
			setDrawerAllEnabled(false);
		}

        // An empty title here lets the fragment's chrome client replace it with the page's own
        // title later.
        setTitle(title);
		// Both factory methods turn the progress bar on; only the zoom variant also sets the
		// zoom-controls argument.
		// On recreation the restored fragment is reused; otherwise a new one is added and this
		// activity keeps a reference to it.
		if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WebFragment) {
			fragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		} else {
			fragment = zoomControls ? getWebFragmentWithZoom(title, url) : getWebFragment(title, url);
			final FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.add(R.id.content_frame, fragment);
			tr.commit();
		}
	}

	/**
	 * returns the {@link WebFragment} used by this activity.
	 * Override this to provide a {@link WebFragment} subclass here.
	 */
	public WebFragment getWebFragment(final String title, final String url) {
		return WebFragment.newInstance(title, url, true);
	}

	/**
	 * returns the {@link WebFragment} used by this activity when zoom controls are present.
	 * Override this to provide a {@link WebFragment} subclass here.
	 */
	public WebFragment getWebFragmentWithZoom(final String title, final String url) {
		return WebFragment.newInstance(title, url, true, true);
	}

	@Override
	public void onBackPressed() {
		// The activity only closes when the fragment reports it did not consume the key by
		// stepping back in web history.
		if (!fragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
