/*
 * A shared base for the app's screens. It puts each subclass layout inside a drawer frame, colors
 * the action bar and status bar, and runs push, proximity and co-locator setup on create. It also
 * supplies click handlers that menu views name, most of which read the view's tag to choose and
 * configure the next screen. Launches pass through the overridden startActivity(Intent), which
 * closes the drawers, records the launcher's class name and turns off the transition. onCreate
 * must run before the setContentView overrides or any drawer method, since they all rely on the
 * drawer layout found there.
 */
package com.bridania.master.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import co.lokalise.android.sdk.core.LokaliseContextWrapper;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.LandingActivity;
import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.colocator.CoLocatorManager;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.FormActivity;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.livechat.LiveChatActivity;
import com.bridania.master.liveorder.LiveOrderActivity;
import com.bridania.master.livestory.LiveStoryActivity;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.photobingo.PhotoBingoActivity;
import com.bridania.master.playlist.PlaylistListActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.retail.ConfigurableRetailTabActivity;
import com.bridania.master.retail.CustomRetailActivity;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.scavenger.ScavengerHuntActivity;
import com.bridania.master.search.SearchActivity;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.trivia.TriviaActivity;
import com.bridania.master.util.ActivityLaunchHelper;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestStateDrawable;
import com.bridania.master.view.FestViewInterface;
import com.bridania.master.weather.WeatherActivity;
import com.bridania.master.web.WebActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;

public abstract class BaseActivity extends AnalyticActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();

	public static final String EXTRA_DEFAULT = "default_extra";
	/**
	 * Extra key that startActivity(Intent) fills with the simple class name of the activity doing
	 * the launch.
	 */
	public static final String STARTING_ACTIVITY_TAG = "StartingActivityTag-RandomGibberish-764572";

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private CompositeDisposable disposables;

	/**
	 * Maps each drawer edge to the Gravity constant that DrawerLayout uses to find and lock that
	 * drawer.
	 */
	public enum Direction {
		LEFT(Gravity.LEFT), RIGHT(Gravity.RIGHT);

		private int gravity;

		private Direction(int gravity) {
			this.gravity = gravity;
		}

		public final int getGravity() {
			return this.gravity;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disposables = new CompositeDisposable();

		// Calls the parent version on purpose: the overrides below would put the base layout
		// inside content_frame, which does not exist yet. This must run before the drawer_layout
		// lookup.
		super.setContentView(R.layout.base_activity2);

		// In slide-in mode the menu fragment's class name comes from a string resource. If that
		// class cannot be loaded, the trace is printed and menu_container stays empty.
		if (PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN) {
			try {
				Class delegate = Class.forName(getString(R.string.launch_fest_layout_menu));
				Fragment frag = Fragment.instantiate(this, delegate.getName(), null);

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.menu_container, frag);
				ft.commit();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

		// Each callback reads the drawer view's layout gravity and forwards only LEFT or RIGHT to
		// the overridable onDrawerOpened and onDrawerClosed methods; any other gravity is dropped.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
				if (params.gravity == Gravity.LEFT) {
					BaseActivity.this.onDrawerOpened(Direction.LEFT);
				} else if (params.gravity == Gravity.RIGHT) {
					BaseActivity.this.onDrawerOpened(Direction.RIGHT);
				}
			}

			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
				if (params.gravity == Gravity.LEFT) {
					BaseActivity.this.onDrawerClosed(Direction.LEFT);
				} else if (params.gravity == Gravity.RIGHT) {
					BaseActivity.this.onDrawerClosed(Direction.RIGHT);
				}
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);

		// Outside slide-in mode both drawers are locked closed, which also turns off the left
		// drawer's toggle indicator.
		if (PreferencesFactory.getGlobalPreferences().getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
			setDrawerAllEnabled(false);
		}

		ActionBar actionBar = getSupportActionBar();
		int color = getResources().getColor(R.color.nav_bar_background_color);

		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(color));
			actionBar.setDisplayUseLogoEnabled(PreferencesFactory.getGlobalPreferences().hasActionBarLogoEnabled());
			getSupportActionBar()
					.setDisplayShowHomeEnabled(PreferencesFactory.getGlobalPreferences().hasActionBarLogoEnabled());
			getSupportActionBar().setIcon(R.drawable.nav_sponsor_logo);
		}

		// Change status bar color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Darkens the nav bar color by lowering the HSV value by 0.25 and clamping at 0. For
			// example, a value of 0.8 becomes 0.55, while 0.2 would become -0.05 and is clamped to
			// 0 (black).
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			hsv[2] -= 0.25f;
			if (!(hsv[2] > 0)) {
				hsv[2] = 0;
			}
			int hsvColor = Color.HSVToColor(hsv);

			getWindow().setStatusBarColor(hsvColor);
		}

		setTitle(getTitle());

		GCMUtils.checkAndRegisterGCMIfNeeded(this);

		if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
			ProximityClient.postFailedLogs();
		}

		// Co-locator runs only with a non-empty app key. The device endpoint is sent only when the
		// preferences say it has not been posted and a non-empty push registration id exists.
		if (PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey() != null
				&& !PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey().isEmpty()) {
			CoLocatorManager.init(getApplication(), PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey());

			if (!PreferencesFactory.getActiveAppPreferences().didPostTokenToCoLocator()) {
				String gcmToken = GCMUtils.getRegistrationId();
				if (gcmToken != null && !gcmToken.isEmpty()) {
					// The returned subscription joins disposables so that onDestroy disposes of it
					// together with the rest.
					disposables.add(CoLocatorManager.setDeviceEndpoint(GCMUtils.getRegistrationId(), PreferencesFactory
							.getGlobalPreferences().getDeviceId()));
				}
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate. The context is wrapped for Lokalise only when both the project id
		// and the API token are non-null and non-empty; otherwise the plain context is used.
		if (PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId() != null
				&& !PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId().isEmpty()
				&& PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken() != null
				&& !PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken().isEmpty()) {
			super.attachBaseContext(LokaliseContextWrapper.wrap(newBase));
		} else {
			super.attachBaseContext(newBase);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Tints the back arrow with the nav bar text color so it stays visible on the colored bar.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_action_arrow_back);
		drawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeAsUpIndicator(drawable);
		}

		// Syncs the toggle after restored state is applied, so the indicator matches whether a
		// drawer is open.
		drawerToggle.syncState();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Lock modes are applied again on every resume, in case they changed after onCreate.
		if (PreferencesFactory.getGlobalPreferences().getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
			setDrawerAllEnabled(false);
		}

		showHealthCheckIfNeeded();
	}

	/**
	 * Only LOCK_MODE_LOCKED_CLOSED counts as disabled, so a drawer locked open still reports
	 * enabled.
	 */
	public boolean isDrawerEnabled(Direction direction) {
		int mode = drawerLayout.getDrawerLockMode(direction.getGravity());

		return mode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Disposed before super.onDestroy so that pending work, such as the co-locator endpoint
		// call, is cancelled while the activity is still alive.
		disposables.dispose();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hook to set the filter color on the icons.
	 *
	 * @param menu - reference to the menu object
	 * @return already super-ed boolean
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs on every menu preparation. Icons already wrapped in FestStateDrawable are skipped,
		// so repeated calls never wrap twice.
		int menuSize = menu.size();
		for (int i = 0; i < menuSize; ++i) {
			MenuItem menuItem = menu.getItem(i);

			// Don't tint the sponsor logo.
			if (menuItem.getItemId() == R.id.sponsor_menu_item) {
				menuItem.setEnabled(false);
				continue;
			}

			Drawable icon = menuItem.getIcon();

			if (icon != null && !(icon instanceof FestStateDrawable)) {
				final int textColor = ThemeManager.getActionBarTextColor(this);
				// Both tint colors equal the action bar text color, so the icon is tinted the same
				// way in every state.
				icon = new FestStateDrawable(new Drawable[] { icon }, textColor, textColor, PorterDuff.Mode.SRC_ATOP);
				menuItem.setIcon(icon);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(Utils.formatTitleText(this, getString(titleId)));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(Utils.formatTitleText(this, title));
	}

	@Override
	public void setContentView(int layoutResID) {
		// Subclass layouts are swapped into content_frame, replacing any earlier content, so the
		// drawers and base layout stay in place.
		FrameLayout frame = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
		frame.removeAllViews();

		LayoutInflater.from(this).inflate(layoutResID, frame);
	}

	@Override
	public void setContentView(View view) {
		FrameLayout frame = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
		frame.removeAllViews();
		frame.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		FrameLayout frame = (FrameLayout) drawerLayout.findViewById(R.id.content_frame);
		frame.removeAllViews();
		frame.addView(view, params);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the home button first when its indicator is enabled. Only
		// otherwise does home finish the activity.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Subclasses that override this should call super to keep the keyboard hiding.
	 */
	public void onDrawerOpened(Direction direction) {
		// Hide the soft keyboard when a drawer opens.
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	public void onDrawerClosed(Direction direction) {
	}

	public void openDrawer(Direction direction) {
		drawerLayout.openDrawer(direction.getGravity());
	}

	public void closeDrawer(Direction direction) {
		drawerLayout.closeDrawer(direction.getGravity());
	}

	public boolean toggleDrawer(Direction direction) {
		if (isDrawerOpen(direction)) {
			closeDrawer(direction);
			return false;
		} else {
			openDrawer(direction);
			return true;
		}
	}

	public void closeMenu() {
		drawerLayout.closeDrawers();
	}

	public boolean isDrawerOpen(Direction direction) {
		return drawerLayout.isDrawerOpen(direction.getGravity());
	}

	@Override
	public void startActivity(Intent intent) {
		//Pass the name of the class that started the activity.
		intent.putExtra(STARTING_ACTIVITY_TAG, getClass().getSimpleName());
		// Every helper in this class that launches a screen ends up here, so each launched intent
		// carries STARTING_ACTIVITY_TAG and leaves with no transition.
		closeMenu();
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * The closeMenu flag is not read; the drawers are closed either way.
	 */
	protected void startActivity(Context context, Class<?> activityCls, boolean closeMenu) {
		Intent intent = new Intent(context, activityCls);
		closeMenu();
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/** Same as startActivity(Intent intent); the flag is ignored and the menu is always closed. */
	public void startActivity(Intent intent, boolean closeMenu) {
		closeMenu();
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Passes false for forceIndicatorEnabled, so the left toggle indicator follows the enabled
	 * state.
	 */
	public void setDrawerAllEnabled(boolean isEnabled) {
		setDrawerEnabled(isEnabled, false, Direction.LEFT);
		setDrawerEnabled(isEnabled, false, Direction.RIGHT);
	}

	/**
	 * The toggle indicator only follows the left drawer, and only when forceIndicatorEnabled is
	 * false; with true, the indicator is left as it is.
	 */
	public void setDrawerEnabled(boolean isEnabled, boolean forceIndicatorEnabled, Direction direction) {
		if (isEnabled) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, direction.getGravity());
			if (direction.getGravity() == Gravity.LEFT && !forceIndicatorEnabled) {
				drawerToggle.setDrawerIndicatorEnabled(true);
			}
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, direction.getGravity());
			if (direction.getGravity() == Gravity.LEFT && !forceIndicatorEnabled) {
				drawerToggle.setDrawerIndicatorEnabled(false);
			}
		}
	}

	public View setDrawerRight(int id, DrawerLayout.LayoutParams lp) {
		// A ViewStub leaves the hierarchy once it is inflated. A second call therefore finds null
		// and throws.
		ViewStub view = (ViewStub) findViewById(R.id.drawer_right_stub);
		if (view != null) {
			if (lp == null) {
				// The default width is 300dp converted to pixels, for example 600 px at density
				// 2.0, with full parent height.
				lp = new DrawerLayout.LayoutParams(
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources()
								.getDisplayMetrics()), DrawerLayout.LayoutParams.MATCH_PARENT);
			}
			// Gravity is always forced to RIGHT, even on caller-supplied params, so DrawerLayout
			// treats this view as the right drawer.
			lp.gravity = Gravity.RIGHT;
			view.setLayoutResource(id);
			view.setLayoutParams(lp);
			return view.inflate();
		} else {
			throw new IllegalStateException("The right drawer view has already been set.");
		}
	}

	/**
	 * Locks only the right drawer closed, with no change to the toggle indicator.
	 */
	public void disableRightDrawerSwipe() {
		((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
	}

	public void onClickUniversalSearch(View v) {
		AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_category_universal_search),
				getString(R.string.analytics_action_universal_search_click),
				getString(R.string.analytics_label_universal_search_icon));

		startActivity(new Intent(this, SearchActivity.class));
		// Called after startActivity, which had set no transition, so the slide-in-from-bottom
		// animation applies in its place.
		overridePendingTransition(R.anim.in_from_bottom, R.anim.no_animation);
	}

	public void onClickMap(View v) {
		Class<?> cls = LaunchManager.getMapTabClass(v.getContext());
		Intent intent = new Intent(this, cls);
		// The map tab class comes from LaunchManager. CLEAR_TOP brings an existing instance
		// forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (v.getTag() != null) {
			try {
				// A numeric tag such as "2" becomes initial_tab 2. A non-numeric tag prints a
				// trace and the map opens without that extra.
				intent.putExtra("initial_tab", Integer.parseInt(v.getTag().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		startActivity(intent);
	}

	/**
	 * Opens the AXS landing activity with the configured partner credentials.
	 */
	public void onClickAxs(View v) {
		AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
		Bundle bundle = new Bundle();
		bundle.putString("partner_id", appPrefs.getAxsPartnerId());
		bundle.putString("client_id", appPrefs.getAxsClientId());
		bundle.putString("client_secret", appPrefs.getAxsClientSecret());
		// Uses the class-name route, so the landing class is looked up at runtime and nothing
		// opens if it is already the current screen.
		onClickClass("com.bridania.axs.AxsLandingActivity", bundle);
	}

	public void onClickCloseMenu(View v) {
		closeMenu();
	}

	public void onClickMapV2(View v) {
		if (this instanceof MapTabActivity) {
			closeMenu();
			return;
		}
		startActivity(new Intent(this, MapTabActivity.class));
	}

	public void onClickLineup(View v) {
		String tag = (String) v.getTag();
		// The tag holds filter ids as text for Utils.convertStringToLongArray. The title comes
		// only from FestViewInterface views.
		String screenTitle = (v instanceof FestViewInterface) ? ((FestViewInterface) v).getTitle() : null;
		long[] loadedFilterIds = tag != null ? Utils.convertStringToLongArray(tag) : null;

		if (this instanceof LineupTabActivity) {
			long[] existingFilterIds = ((LineupTabActivity) this).getFilterIds();

			// Already on the lineup tabs with the same filter ids: only the menu closes. A missing
			// tag or different ids relaunch the screen.
			if (loadedFilterIds != null && Arrays.equals(loadedFilterIds, existingFilterIds)) {
				closeMenu();
				return;
			}
		}

		if (tag != null) {
			Intent lineupTab = LineupTabActivity.createIntent(this, loadedFilterIds, screenTitle);
			startActivity(lineupTab);
		} else {
			startActivity(LineupTabActivity.createIntent(this, screenTitle), true);
		}
	}

	public void onClickSingleLineup(View v) {
		if (this instanceof LineupActivity) {
			closeMenu();
			return;
		}
		startActivity(this, LineupActivity.class, false);
	}

	public void onClickLineupNoFilter(View v) {
		if (this instanceof LineupTabActivity) {
			closeMenu();
			return;
		}
		Intent i = new Intent(this, LineupTabActivity.class);
		i.putExtra("hide_filter_spinner", true);

		if (v.getTag() != null) {
			long eventTypeId;
			// A tag such as "5" becomes event_type_filter_ids {5}. A non-numeric tag throws
			// NumberFormatException.
			eventTypeId = Long.valueOf(v.getTag().toString());
			i.putExtra("event_type_filter_ids", new long[] {eventTypeId});
		}

		startActivity(i, true);
	}

	public void onClickMySchedule(View v) {
		if (this instanceof MyScheduleActivity) {
			closeMenu();
			return;
		}
		Intent intent = MyScheduleActivity.createIntent(this);
		startActivity(intent);
	}

	public void onClickLineupTab(View v) {
		if (this instanceof LineupTabActivity) {
			closeMenu();
			// Already on the lineup tabs: the tab is switched through a static call instead of
			// launching a new screen.
			LineupTabActivity.goToLineupTab(AppPreferences.LineupTab.LINEUP);
			return;
		}
		Intent lineupTab = LineupTabActivity.createIntentForTab(this, AppPreferences.LineupTab.LINEUP);
		startActivity(lineupTab);
	}

	public void onClickMyScheduleTab(View v) {
		if (this instanceof LineupTabActivity) {
			closeMenu();
			LineupTabActivity.goToLineupTab(AppPreferences.LineupTab.MY_SCHEDULE);
			return;
		}
		Intent mySchedule = LineupTabActivity.createIntentForTab(this, AppPreferences.LineupTab.MY_SCHEDULE);
		startActivity(mySchedule);
	}

	public void onClickArtists(View v) {
		if (this instanceof LineupActivity) {
			closeMenu();
			return;
		}
		startActivity(this, LineupActivity.class, true);
	}

	public void onClickFood(View v) {
		if (this instanceof ConfigurableRetailTabActivity) {
			closeMenu();
			return;
		}

		// With no map pin categories loaded, the placeholder screen opens instead of the retail
		// tabs.
		if (MapPinCategories.LOADER.loadCategories().size() <= 0) {
			startActivity(new Intent(this, NothingHereYetActivity.class), true);
		} else {
			startActivity(ConfigurableRetailTabActivity.createStandardIntent(this)
					.putExtra(ConfigurableRetailTabActivity.EXTRA_SELECTED_TAB, (String) v.getTag()));
		}
	}

	public void onClickPoiDetail(View v) {
		if (this instanceof POIDetailActivity) {
			closeMenu();
			return;
		}

		// The tag must hold a numeric POI id; a null tag throws here.
		long poiId = Long.valueOf(v.getTag().toString());
		Intent intent = new Intent(this, POIDetailActivity.class);
		intent.putExtra("poi_id", poiId);

		startActivity(intent);
	}

	public void onClickMultipleRetail(View v) {
		if (this instanceof CustomRetailActivity) {
			closeMenu();
			return;
		}

		if (MapPinCategories.LOADER.loadCategories().size() <= 0) {
			startActivity(new Intent(this, NothingHereYetActivity.class), true);
		} else {
			// Any exception here is swallowed and nothing opens. Examples are a view that is not a
			// FestViewInterface and a missing tag.
			try {
				String title = ((FestViewInterface) v).getTitle();
				startActivity(CustomRetailActivity.createStandardIntent(this, v.getTag().toString(), title), true);
			} catch (Exception e) {
			}
		}
	}

	public void onClickSelectTab(View v) {
		if (this instanceof ConfigurableRetailTabActivity) {
			closeMenu();
			return;
		}

		if (MapPinCategories.LOADER.loadCategories().size() <= 0) {
			startActivity(new Intent(this, NothingHereYetActivity.class), true);
		} else if (v.getTag() == null) {
			startActivity(ConfigurableRetailTabActivity.createStandardIntent(this)
					.putExtra(ConfigurableRetailTabActivity.EXTRA_SELECTED_TAB, (String) v.getTag()));
		} else {
			// The tag is a category id. Its POI sort order minus one gives the tab position, so
			// sort order 3 selects tab 2.
			int categoryId = Integer.parseInt(v.getTag().toString());
			int tabPosition = ModelQueries.getPOISortOrderFromCategoryId(DatabaseFactory.getAppDatabase(), categoryId) - 1;
			startActivity(ConfigurableRetailTabActivity.createSelectTabIntent(this, tabPosition)
					.putExtra(ConfigurableRetailTabActivity.EXTRA_SELECTED_TAB, (String) v.getTag()));
		}
	}

	public void onClickConfigRetail(View v) {
		if (this instanceof ConfigurableRetailTabActivity) {
			closeMenu();
			return;
		}

		Intent retailIntent = ConfigurableRetailTabActivity.createStandardIntent(this);
		startActivity(retailIntent);
	}

	public void onClickNews(View v) {
		startActivity(NewsAndSocialTabActivity.createIntent(this), true);
	}

	public void onClickFaq(View v) {
		Intent intent;
		// With no FAQs stored, a placeholder opens with the FAQ title and its menu disabled.
		if (ModelQueries.getAllFaqs(DatabaseFactory.getAppDatabase()).size() > 0) {
			intent = new Intent(this, FaqActivity.class);
		} else {
			intent = new Intent(this, NothingHereYetActivity.class);
			intent.putExtra("nothing_title", getString(R.string.social_title_faq));
			intent.putExtra("nothing_disable_menu", true);
		}
		startActivity(intent, true);
	}

	public void onClickSocial(View v) {
		startActivity(NewsAndSocialTabActivity.createIntentForTab(this, AppPreferences.SocialTab.SOCIAL), true);
	}

	public void onClickNotificationsTab(View v) {
		startActivity(NewsAndSocialTabActivity.createIntentForTab(this, AppPreferences.SocialTab.NOTIFICATIONS), true);
	}

	public void onClickNotifications(View v) {
		startActivity(new Intent(this, NotificationActivity.class));
	}

	public void onClickTrivia(View v) {
		startActivity(TriviaActivity.createIntent(this));
	}

	public void onClickScavengerHunt(View v) {
		startActivity(ScavengerHuntActivity.createIntent(this));
	}

	public void onClickRadio(View v) {
		ActivityLaunchHelper.launchRadio(this);
	}

	public void onClickTickets(View v) {
		String url = PreferencesFactory.getActiveAppPreferences().getTicketUrl();

		Intent intent = WebActivity.createIntent(this, url, getString(R.string.tickets_title));
		startActivity(intent);
	}

	public void onClickCamera(View v) {
		if (this instanceof CameraActivity) {
			closeMenu();
			return;
		}

		Intent cameraIntent = CameraActivity.createCameraIntent(this);
		startActivity(cameraIntent, false);
	}

	public void onClickPhotoBingo(View v) {
		startActivity(this, PhotoBingoActivity.class, false);
	}

	public void onClickSettings(View v) {
		if (this instanceof SettingsActivity) {
			closeMenu();
			return;
		}
		startActivity(SettingsActivity.createIntent(this));
	}

	public void onClickPOIExplore(View v) {
		// ClassFinder may return null, in which case nothing opens.
		Class<?> cls = ClassFinder.findClass(this, ClassFinder.Findable.PoiExploreActivity);
		if (cls != null) {
			startActivity(new Intent(this, cls), true);
		}
	}

	public void onClickWeather(View v) {
		startActivity(new Intent(this, WeatherActivity.class));
	}

	public void onClickLanding(View v) {
		// Both landing variants count as already home, so only the menu closes.
		if (this instanceof DiscoverMultiActivityV3 || this instanceof LandingActivity) {
			closeMenu();
			return;
		}
		Intent intent = new Intent(this, LaunchManager.getLandingClass(getApplicationContext()));
		// REORDER_TO_FRONT together with CLEAR_TOP returns to an existing landing instance instead
		// of adding a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void onClickTabActivity(View v) {
		// The tag names the file that the tab screen is built from. Tapping the file already shown
		// only closes the menu.
		String fileName = v.getTag().toString();

		if (this instanceof FestTabActivity) {
			String activityFile = ((FestTabActivity) this).getFileName();
			if (activityFile.equals(fileName)) {
				closeMenu();
				return;
			}
		}

		Intent intent = new Intent(this, FestTabActivity.class);
		intent.putExtra("file_name", fileName);
		startActivity(intent);
	}

	public void onClickPartners(View v) {
		startActivity(this, ClassFinder.findClass(this, ClassFinder.Findable.PartnersActivity), true);
	}

	public void onClickTourLineup(View v) {
		Class<?> cls = ClassFinder.findClass(this, ClassFinder.Findable.TourCoreLineupActivity);
		if (cls != null) {
			startActivity(new Intent(this, cls));
		}
	}

	public void onClickJamNation(View v) {
		Class<?> activityCls = ClassFinder.findClass(this, ClassFinder.Findable.TourWebViewTabActivity);

		if (activityCls != null) {
			Intent intent = new Intent(this, activityCls);
			startActivity(intent);
		}
	}

	public void onClickAppetize(View v) {
		onClickClass("com.bridania.appetize.AppetizeActivity");
	}

	public void onClickLiveStory(View v) {
		startActivity(new Intent(this, LiveStoryActivity.class));
	}

	public void onClickLiveChat(View v) {
		// As for a live order tag without a slug, no screen opens when the package sets no chat URL.
		if (PreferencesFactory.getActiveAppPreferences().getLiveChatUrl() != null) {
			startActivity(new Intent(this, LiveChatActivity.class));
		}
	}

	public void onClickLiveOrder(View v) {
		String tag = v.getTag().toString();

		// The tag is a key into the configured slugs. If no slug is found, nothing opens.
		String slug = PreferencesFactory.getActiveAppPreferences().getLiveOrderSlug(tag);

		if (slug != null) {
			Intent intent = new Intent(this, LiveOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("liveorder_slug", slug);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void onClickUber(View v) {
		Utils.launchExternalApp(this, "com.ubercab");
	}

	public void onClickSpotify(View v) {
		// A non-empty tag is used as the playlist; otherwise the configured playlist URI is used.
		Object tag = v.getTag();
		String playlistUri = tag != null ? tag.toString() : null;

		if (playlistUri == null || playlistUri.isEmpty()) {
			playlistUri = PreferencesFactory.getActiveAppPreferences().getSpotifyPlaylistUri();
		}

		// Player type 0 is Spotify
		startAudioPlayer(0, playlistUri);
	}

	public void onClickSoundcloud(View v) {
		Object tag = v.getTag();
		String playlistUri = tag != null ? tag.toString() : null;

		if (playlistUri == null || playlistUri.isEmpty()) {
			playlistUri = PreferencesFactory.getActiveAppPreferences().getSoundcloudPlaylistUrl();
		}

		// Player type 1 is SoundCloud
		startAudioPlayer(1, playlistUri);
	}

	/**
	 * The player type and source are passed as the "type" and "data" extras; the player types used
	 * by callers are 0 and 1.
	 */
	private void startAudioPlayer(int playerType, String sourceUrl) {
		final Intent intent = new Intent(this, AudioPlayerActivity.class);
		final Bundle extras = new Bundle();
		extras.putInt("type", playerType);
		extras.putString("data", sourceUrl);
		intent.putExtras(extras);
		startActivity(intent);
	}

	public void onClickClass(View v) {
		// The view's tag must be a fully qualified class name as a String.
		onClickClass((String) v.getTag());
	}

	public void onClickClass(String className) {
		onClickClass(className, null);
	}

	public void onClickClass(String className, Bundle bundle) {
		Intent intent = new Intent();
		Class<?> cls = ClassFinder.findClass(this, className);

		if (cls != null) {
			// isAssignableFrom also matches subclasses, so when this screen is the target class or
			// extends it, only the menu closes.
			if (cls.isAssignableFrom(this.getClass())) {
				closeMenu();
				return;
			}
		} else {
			// Thrown when the name cannot be resolved to a class, including a null tag.
			throw new IllegalArgumentException("onClickClass view must have the tag defined correctly with a class path");
		}

		if (bundle != null) {
			intent.putExtras(bundle);
		}

		intent.setClass(BaseActivity.this, cls);
		startActivity(intent);
	}

	//Opens the tag URL in an external app
	public void onClickExternalWeb(View v) {
		String url = (String) v.getTag();

		// A null or empty tag shows the placeholder screen instead of firing an empty view intent.
		if (url == null || "".equalsIgnoreCase(url)) {
			onClickNothingHereYet(v);
		} else {
			AnalyticsManagerVersion4.trackScreenView(this, "Webview: " + url);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}

	}

	//Request to open WebActivity without a zoom
	public void onClickWebWithoutZoom(View v) {
		startWebActivity(v, false);
	}

	//Request to open WebActivity with a zoom
	public void onClickWeb(View v) {
		startWebActivity(v, true);
	}

	//Helper function to open WebActivity
	private void startWebActivity(View v, boolean zoom) {
		String url = (String) v.getTag();
		// Only FestViewInterface views supply a title; for any other view, title_string is null.
		String title = v instanceof FestViewInterface ? ((FestViewInterface) v).getTitle() : null;

		if (url == null || "".equalsIgnoreCase(url)) {
			onClickNothingHereYet(v);
		} else {
			Intent webIntent = new Intent(this, WebActivity.class);
			webIntent.putExtra("title_string", title);
			webIntent.putExtra("webview_url", url);
			webIntent.putExtra("show_zoom", zoom);
			webIntent.putExtra("show_menu", true);

			startActivity(webIntent);
		}
	}

	//Opens the tag URL in an external browser app, not the in-app WebActivity
	public void onClickLaunchBrowser(View v) {
		// Parses the tag as given, with no empty check.
		Intent browserLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
		startActivity(browserLaunch);
	}

	public void onClickNothingHereYet(View v) {
		startActivity(new Intent(this, NothingHereYetActivity.class), true);
	}

	public void onClickForm(View v) {
		Object tag = v.getTag();

		Intent intent = new Intent(this, FormActivity.class);
		// A missing or empty tag falls back to the default signup form file.
		if (tag == null || tag.toString().isEmpty()) {
			intent.putExtra("file_name", "signup_form.json");
		} else {
			intent.putExtra("file_name", tag.toString());
		}

		startActivity(intent);
	}

	public void onClickPlaylistList(View v) {
		Object tag = v.getTag();
		Intent intent = new Intent(this, PlaylistListActivity.class);

		// A missing or empty tag falls back to the default playlist list file.
		if (tag == null || tag.toString().isEmpty()) {
			intent.putExtra("file_name", "spotify_playlists.json");
		} else {
			intent.putExtra("file_name", tag.toString());
		}

		startActivity(intent);
	}

	/**
	 * The dialog is offered only when the onsite alert and onsite notifications are both on, the
	 * proximity framework is enabled, and a beacon or geofence check fails.
	 */
	public void showHealthCheckIfNeeded() {
		AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();

		// if app has onsite notifications or beacons mode
		if (shouldShowOnsiteHealthCheck()) {
			// check if beacons mode is enabled
			if (appPreferences.hasProximityFrameworkEnabled()) {
				// if we need bluetooth or location, show
				if (shouldShowBeaconHealthCheck() || shouldShowGeofenceHealthCheck()) {
					showBeaconHealthCheck();
				}
			}
		}
	}

	public boolean shouldShowOnsiteHealthCheck() {
		return PreferencesFactory.getGlobalPreferences().shouldShowOnsiteAlert()
				&& PreferencesFactory.getGlobalPreferences().isOnSiteNotificationsEnabled();
	}

	public boolean shouldShowBeaconHealthCheck() {
		// True if location permission is missing, Bluetooth is off or location services are off.
		// Every case that makes the geofence check true also makes this true.
		return !PermissionsManager.isLocationPermissionGranted(this) || !Utils.hasBluetoothOn()
				|| !Utils.locationServicesEnabled(this);
	}

	public boolean shouldShowGeofenceHealthCheck() {
		return !PermissionsManager.isLocationPermissionGranted(this) || !Utils.locationServicesEnabled(this);
	}

	public void showBeaconHealthCheck() {
		showHealthCheck(true, true);
	}

	public void showHealthCheck(boolean checkBluetooth, boolean checkLocation) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Looking up the fragment by its tag first keeps repeated resumes from stacking more than
		// one health check dialog.
		HealthCheckFragment healthCheckFragment = (HealthCheckFragment) fragmentManager
				.findFragmentByTag(HealthCheckFragment.TAG);

		if (healthCheckFragment == null) {
			healthCheckFragment = new HealthCheckFragment();

			Bundle args = new Bundle();
			args.putBoolean(HealthCheckFragment.CHECK_BLUETOOTH, checkBluetooth);
			args.putBoolean(HealthCheckFragment.CHECK_LOCATION, checkLocation);
			healthCheckFragment.setArguments(args);

			healthCheckFragment.show(getSupportFragmentManager(), HealthCheckFragment.TAG);
		}
	}

	public void onClickHomescreenLogo(View v) {
		String discoverLogoWebViewUrl = PreferencesFactory.getActiveAppPreferences().getDiscoverLogoWebUrl();

		// Does nothing when no logo URL is configured. Otherwise the tap is tracked and the page
		// opens in WebActivity with an empty title.
		if (discoverLogoWebViewUrl != null && !discoverLogoWebViewUrl.isEmpty()) {
			AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_category_home_screen_logo),
					getString(R.string.analytics_action_click), getString(R.string.analytics_label_click));
			Intent intent = WebActivity.createIntent(this, discoverLogoWebViewUrl, "");
			startActivity(intent);
		}
	}
}
