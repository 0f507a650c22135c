/*
 * Provides a swipeable page screen: onCreate loads the pager layout, sets the toolbar as the
 * action bar with an up button, and wires a page-change listener that rebuilds the options menu,
 * reports a screen view and calls the pageSelected hook. Subclasses call setPagerAdapter after
 * super.onCreate, since the pager field is filled there, and call setTabStripVisible before it for
 * the flag to take effect. The current page index is saved under the same key that onCreate reads
 * back.
 */
package com.bridania.master.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.util.BundleChecker;

public abstract class PagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private boolean tabStripVisible = true;
    protected TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.swipe_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        viewPager = (ViewPager) findViewById(R.id.pager);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Menu items may depend on the visible page, so the menu is rebuilt on each
                // selection and again whenever the scroll state changes.
                invalidateOptionsMenu();
                trackPageView(position);
                pageSelected(position);
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                invalidateOptionsMenu();
            }
        });

        // -1 is the default handed in and means no saved index, leaving the pager at its starting
        // page.
        int selectedItem = BundleChecker.getExtra("selected_item", -1, savedInstanceState);

        if (selectedItem != -1) {
            viewPager.setCurrentItem(selectedItem);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_item", viewPager.getCurrentItem());
    }
    
    /**
     * Runs after the menu invalidation and tracking for the newly selected page.
     */
    protected void pageSelected(int position) {
    	// override this to get notifications of page changes
    }

	public void setPagerAdapter(PagerAdapter pagerAdapter) {
		this.viewPager.setAdapter(pagerAdapter);

		// Tabs are set up only when the strip is enabled and there is at least one page; with
		// three pages the method returns below with tabs shown, while a single page falls through
		// and its tabs are hidden. Page 0 is reported as soon as the adapter is set.
		if (tabStripVisible && viewPager.getAdapter().getCount() > 0) {
            mTabLayout.setupWithViewPager(viewPager);

			trackPageView(0);

			if(viewPager.getAdapter().getCount()!=1){
				return;
			}

		}

        // Reached when the strip is disabled, the adapter is empty, or it has exactly one page.
        mTabLayout.setVisibility(View.GONE);
    }

    protected void trackPageView(int position) {
        PagerAdapter pagerAdapter = viewPager.getAdapter();

        // Only FragmentPagerAdapter exposes getItem to obtain the page's fragment, so other
        // adapters record nothing.
        if (pagerAdapter != null && pagerAdapter instanceof FragmentPagerAdapter) {
            Fragment fragment = ((FragmentPagerAdapter) pagerAdapter).getItem(position);

            if (fragment != null) {
                // Fragments of other types are never tracked; for the three base types the
                // fragment's own isAutomaticTrackingEnabled decides, and BaseDialogFragment
                // returns false unless a subclass overrides it.
                boolean automaticTrackingEnabled = false;

                if (fragment instanceof BaseFragment) {
                    automaticTrackingEnabled = ((BaseFragment) fragment).isAutomaticTrackingEnabled();
                } else if (fragment instanceof BaseListFragment) {
                    automaticTrackingEnabled = ((BaseListFragment) fragment).isAutomaticTrackingEnabled();
                } else if (fragment instanceof BaseDialogFragment) {
                    automaticTrackingEnabled = ((BaseDialogFragment) fragment).isAutomaticTrackingEnabled();
                }

                if (automaticTrackingEnabled) {
                    AnalyticsManagerVersion4.trackScreenView(this, fragment.getClass());
                }
            }
        }
    }
    
    public void setOffscreenPageLimit(int limit) {
    	this.viewPager.setOffscreenPageLimit(limit);
    }

	public void setTabStripVisible(boolean visible) {
		this.tabStripVisible = visible;
	}

	public int getSelectedNavigationIndex() {
		return this.viewPager.getCurrentItem();
	}

	public void setSelectedNavigationIndex(int index) {
		this.viewPager.setCurrentItem(index);
	}


    public static class DepthPageTransformer implements ViewPager.PageTransformer {

        /**
         * Smallest scale a page reaches, at position 1 where it is also fully faded out.
         */
        private static float minScale = 0.75f;

        /**
         * setAlpha, setTranslationX and the scale setters need API 11, which the annotation marks.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // A reused page view may still carry the shrink and offset from when it sat on the
                // right, so the left-side branch resets them.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between minScale and 1)
                float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
                // Example: at position 0.5 alpha is 0.5, translation is minus half the width so
                // the page stays in place, and scale is 0.75 + 0.25 * 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
    
    public ViewPager getViewPager() {
    	return this.viewPager;
    }

	/**
	 * Returns null until setPagerAdapter has been called.
	 */
	public PagerAdapter getPagerAdapter(){
		return this.viewPager.getAdapter();
	}


}
