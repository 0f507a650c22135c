/*
 * Hosts one child fragment at a time and lets the user switch among them through a spinner in the
 * options menu, which appears only when there is more than one item. Each spinner item names a
 * fragment class, a title and optional arguments, and the title is used as the fragment tag.
 * navigateTo reuses a child found in the local cache or the child FragmentManager, or else creates
 * and adds a new one, and it detaches the previous child in the same transaction. Screen views are
 * sent to analytics on each navigation only while tracking is on, and subclasses are told of every
 * switch.
 */
package com.bridania.master.social.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.social.news.NewsSourceAdapter;
import com.bridania.master.view.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses provide the items through getSpinnerItems and react to switches through
 * onSpinnerItemSelected.
 */
public abstract class SocialSpinnerFragment extends BaseFragment {
    public static final String TAG = "SocialSpinnerFragment";
    private Spinner spinner;
    private List<SpinnerItem> spinnerItems;
    /**
     * Keyed by item title, so two items with the same title resolve to the same child fragment.
     */
    private Map<String, Fragment> fragmentCache = new HashMap<String, Fragment>();
    /**
     * Remembered across menu rebuilds so the spinner can be set back to the shown item.
     */
    private int selectedPosition = 0;
    private Fragment currentFragment;
    /**
     * Tag of the child now attached, used to skip navigating to the item that is already showing.
     */
    private String currentTag;
    /**
     * Off by default, so nothing is tracked until startTracking is called.
     */
    private boolean tracking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Items are read once per fragment creation; the view and menu code relies on this list
        // being non-null.
        spinnerItems = getSpinnerItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no items, nothing is shown and the child frame stays empty.
        if (spinnerItems.size() == 0) {
            return;
        }
        // With one item there is no spinner, so it is shown directly, even when restoring;
        // navigateTo then picks up the restored child by its tag.
        if (!hasMultipleItems()) {
            navigateTo(spinnerItems.get(selectedPosition));
        } else if (savedInstanceState == null) {
            navigateTo(spinnerItems.get(0));
        } else {
            // On restore, the child that the FragmentManager brought back is adopted as current,
            // so its tag stops the next spinner callback from replacing it.
            currentFragment = getChildFragmentManager().findFragmentById(R.id.child_content_frame);
            if (currentFragment != null) {
                currentTag = currentFragment.getTag();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // With one item there is no spinner, and spinner stays null, which turns off the menu
        // logic below.
        if (hasMultipleItems()) {
            inflater.inflate(R.menu.spinner_menu, menu);

            MenuItem spinnerItem;
            try {
                spinnerItem = menu.findItem(R.id.menu_spinner);
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }
            spinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);
            ViewUtils.setSpinnerColor(spinner, getResources());
            spinner.setAdapter(new NewsSourceAdapter(spinnerItems));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (spinner != null) {
            // The selection is restored before the listener is attached; a callback that then
            // names the current item does nothing, because navigateTo returns early when the tag
            // matches.
            spinner.setSelection(selectedPosition, true);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem spinnerItem = (SpinnerItem) parent.getItemAtPosition(position);
                    navigateTo(spinnerItem);
                    // The position is taken after navigating, so onSpinnerItemSelected still sees
                    // the old selectedPosition.
                    selectedPosition = spinner.getSelectedItemPosition();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
            });
        }
    }

    private boolean hasMultipleItems() {
        return spinnerItems.size() > 1;
    }

    public void navigateTo(SpinnerItem menuSpinnerItem) {
        navigateTo(menuSpinnerItem.getFragmentClass(), menuSpinnerItem.getTitle().toString(),
                menuSpinnerItem.getArgs());
    }

    public void navigateTo(Class<?> fragmentClass, String tag, Bundle fragmentArgs) {
        // Choosing the item already shown is a no-op, so no transaction runs and nothing is
        // tracked.
        if (tag.equals(currentTag)) {
            return;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        Fragment newFragment = fragmentCache.get(tag);
        if (newFragment == null) {
            // After recreation the cache is empty, but the FragmentManager may still hold the
            // child under its tag, so it is reused and cached.
            newFragment = getChildFragmentManager().findFragmentByTag(tag);
            if (newFragment != null) {
                fragmentCache.put(tag, newFragment);
            }
        }
        if (newFragment == null) {
            // Only a child that was never created is added to the frame; existing ones are
            // attached again, which keeps their state.
            newFragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), fragmentArgs);
            fragmentCache.put(tag, newFragment);
            ft.add(R.id.child_content_frame, newFragment, tag);
        } else {
            ft.attach(newFragment);
        }

        if (currentFragment != null) {
            // The old child is detached rather than removed, so it stays in the manager and in the
            // cache for a later switch back.
            ft.detach(currentFragment);
        }

        // commit runs later on the main thread, but the current fields are updated at once, so the
        // callbacks below see the new child before it is attached.
        ft.commit();
        currentFragment = newFragment;
        currentTag = tag;

        trackCurrentScreen();
        onSpinnerItemSelected(currentFragment, currentTag);
    }

    private void trackCurrentScreen() {
        if (tracking && currentFragment != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), currentFragment.getClass());
        }
    }

    public abstract void onSpinnerItemSelected(Fragment fragment, String fragmentTag);

    public abstract List<SpinnerItem> getSpinnerItems();

    public int getSelectedSpinnerPosition() {
        if (spinner != null) {
            return spinner.getSelectedItemPosition();
        }
        // Returns 0 when there is no spinner, which happens with a single item or before the menu
        // is created.
        return 0;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public void startTracking() {
        // The current screen is sent right away, not only on the next navigation.
        tracking = true;
        trackCurrentScreen();
    }

    public void stopTracking() {
        tracking = false;
    }

    public interface SpinnerItem {
        CharSequence getTitle();

        Class<?> getFragmentClass();

        Bundle getArgs();

        int getSortOrder();
    }

    public static class SimpleSpinnerItem implements SpinnerItem {
        private CharSequence title;
        private Class<?> fragmentClass;
        private Bundle args;
        private int sortOrder;

        /**
         * args default to null, which is passed to Fragment.instantiate as-is.
         */
        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass, int sortOrder) {
            this(title, fragmentClass, null, sortOrder);
        }

        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass, Bundle args,
                int sortOrder) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.args = args;
            this.sortOrder = sortOrder;
        }

        /**
         * sortOrder defaults to 0 and args to null.
         */
        public SimpleSpinnerItem(CharSequence title, Class<?> fragmentClass) {
            this(title, fragmentClass, 0);
        }

        @Override
        public CharSequence getTitle() {
            return title;
        }

        @Override
        public Class<?> getFragmentClass() {
            return fragmentClass;
        }

        @Override
        public Bundle getArgs() {
            return args;
        }

        @Override
        public int getSortOrder() {
            return sortOrder;
        }

    }
}
