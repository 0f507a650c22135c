package com.bridania.master.social.news;

import com.bridania.master.adapter.ActionBarSpinnerAdapter;
import com.bridania.master.social.base.SocialSpinnerFragment;

import java.util.List;

/**
 * The action bar spinner of a social screen: one row per source (spinner item), by its title.
 */
public class NewsSourceAdapter extends ActionBarSpinnerAdapter {

    private final List<SocialSpinnerFragment.SpinnerItem> items;

    public NewsSourceAdapter(List<SocialSpinnerFragment.SpinnerItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SocialSpinnerFragment.SpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CharSequence getText(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }
}
