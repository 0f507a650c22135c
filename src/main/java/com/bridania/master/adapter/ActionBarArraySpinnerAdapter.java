package com.bridania.master.adapter;

/**
 * Action bar spinner over a string array; each entry's item id is the id at the same index, so
 * selection listeners can match on ids rather than positions.
 */
public class ActionBarArraySpinnerAdapter extends ActionBarSpinnerAdapter {

    private final String[] entries;
    private final int[] ids;

    public ActionBarArraySpinnerAdapter(String[] entries, int[] ids) {
        this.entries = entries;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public String getItem(int position) {
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        return ids[position];
    }

    @Override
    public CharSequence getText(int position) {
        return entries[position];
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        return entries[position];
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }
}
