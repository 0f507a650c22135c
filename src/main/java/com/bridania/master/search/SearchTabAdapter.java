/*
 * Feeds a view pager one SearchFragment per tab, taking tab titles and fragments from a map whose
 * insertion order fixes the tab order.
 */
package com.bridania.master.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Must be set before the pager asks for a count. Position n maps to the nth key and the nth
     * value, and both are copied to a list on each call.
     */
    private LinkedHashMap<String,SearchFragment> fragmentMap;

    public SearchTabAdapter(FragmentManager fm) {
        super(fm);

    }

    public void setFragmentMap(LinkedHashMap<String, SearchFragment> fragmentMap) {
        this.fragmentMap = fragmentMap;
    }

    @Override
    public Fragment getItem(int position) {
        return new ArrayList<SearchFragment>(fragmentMap.values()).get(position);
    }

    @Override
    public int getCount() {
        return fragmentMap.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List<String> tabNames = new ArrayList<>(fragmentMap.keySet());
        return tabNames.get(position);
    }


}
