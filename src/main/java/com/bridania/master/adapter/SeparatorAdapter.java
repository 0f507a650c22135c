package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and inserts separator rows between its items. Before each item every
 * factory, in list order, is asked whether a separator goes between the previous item (null for
 * the first) and this one; each yes adds one separator row, made by that factory for the item
 * that follows it. Separator rows have no item (getItem returns null) and cannot be clicked.
 */
public class SeparatorAdapter<T> extends BaseAdapter {

    public interface SeparatorFactory<T> {
        boolean needsSeparator(T before, T after);

        View makeSeparator(T after, View convertView);
    }

    /** A separator factory that marks the start of a section. */
    public interface Section<T> extends SeparatorFactory<T> {
    }

    private final ListAdapter adapter;
    private final List<? extends SeparatorFactory<T>> factories;

    /** For each row: the wrapped item position, and the factory index for a separator or -1. */
    private int[] itemPositions = new int[0];
    private int[] factoryIndexes = new int[0];

    public SeparatorAdapter(ListAdapter adapter, List<? extends SeparatorFactory<T>> factories) {
        this.adapter = adapter;
        this.factories = factories != null ? factories : new ArrayList<SeparatorFactory<T>>();
        buildRows();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildRows();
                SeparatorAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                SeparatorAdapter.super.notifyDataSetInvalidated();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void buildRows() {
        List<int[]> rows = new ArrayList<>();
        T before = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            T after = (T) adapter.getItem(i);
            for (int f = 0; f < factories.size(); f++) {
                if (factories.get(f).needsSeparator(before, after)) {
                    rows.add(new int[]{i, f});
                }
            }
            rows.add(new int[]{i, -1});
            before = after;
        }
        itemPositions = new int[rows.size()];
        factoryIndexes = new int[rows.size()];
        for (int r = 0; r < rows.size(); r++) {
            itemPositions[r] = rows.get(r)[0];
            factoryIndexes[r] = rows.get(r)[1];
        }
    }

    @Override
    public void notifyDataSetChanged() {
        buildRows();
        super.notifyDataSetChanged();
    }

    public boolean isSeparator(int position) {
        return factoryIndexes[position] != -1;
    }

    @Override
    public int getCount() {
        return itemPositions.length;
    }

    @Override
    public Object getItem(int position) {
        return isSeparator(position) ? null : adapter.getItem(itemPositions[position]);
    }

    @Override
    public long getItemId(int position) {
        return isSeparator(position) ? -1 : adapter.getItemId(itemPositions[position]);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + Math.max(1, factories.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (isSeparator(position)) {
            return adapter.getViewTypeCount() + factoryIndexes[position];
        }
        return adapter.getItemViewType(itemPositions[position]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSeparator(position) && adapter.isEnabled(itemPositions[position]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSeparator(position)) {
            T after = (T) adapter.getItem(itemPositions[position]);
            return factories.get(factoryIndexes[position]).makeSeparator(after, convertView);
        }
        return adapter.getView(itemPositions[position], convertView, parent);
    }
}
