package com.bridania.master.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragment descriptions: each page is the fragment class made with
 * its arguments, titled with its title and found again by its tag.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    public static class FragmentParams {
        public final Class<?> clazz;
        public final String title;
        public final String tag;
        public final Bundle args;
        /** The page's place among the tabs, where the caller gives one; -1 otherwise. */
        public final int sortOrder;

        public FragmentParams(Class<?> clazz, String title, String tag) {
            this(clazz, title, tag, null, -1);
        }

        public FragmentParams(Class<?> clazz, String title, String tag, Bundle args) {
            this(clazz, title, tag, args, -1);
        }

        public FragmentParams(Class<?> clazz, String title, String tag, int sortOrder) {
            this(clazz, title, tag, null, sortOrder);
        }

        public FragmentParams(Class<?> clazz, String title, String tag, Bundle args, int sortOrder) {
            this.clazz = clazz;
            this.title = title;
            this.tag = tag;
            this.args = args;
            this.sortOrder = sortOrder;
        }
    }

    private final FragmentActivity activity;
    private final List<FragmentParams> params;

    public SimpleFragmentPagerAdapter(FragmentActivity activity, List<FragmentParams> params) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.params = new ArrayList<>(params);
    }

    @Override
    public Fragment getItem(int position) {
        FragmentParams p = params.get(position);
        return Fragment.instantiate(activity, p.clazz.getName(), p.args);
    }

    @Override
    public int getCount() {
        return params.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitleForPosition(position);
    }

    public CharSequence getTitleForPosition(int position) {
        return params.get(position).title;
    }

    /** The position of the page with this tag, or -1. */
    public int getPosition(String tag) {
        for (int i = 0; i < params.size(); i++) {
            if (tag != null && tag.equals(params.get(i).tag)) {
                return i;
            }
        }
        return -1;
    }

    public void addItem(FragmentParams fragmentParams) {
        params.add(fragmentParams);
        notifyDataSetChanged();
    }
}
