/*
 * Presents one header view at position 0 ahead of another adapter's rows. Every ListAdapter call,
 * observer registration included, is passed to a ListAdapterWithOffset that wraps the given
 * adapter and holds the header. Position shifting, counts, ids and view types all come from that
 * offset adapter.
 */
package com.ixtabex.poi.android.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Shows one header view at position 0 and the wrapped adapter's rows from position 1.
 */
public class ListAdapterWithHeader implements ListAdapter {

    /**
     * All positions passed to this adapter are list positions, with the header counted.
     */
    private final ListAdapterWithOffset adapter;

    public ListAdapterWithHeader(ListAdapter adapter, View header) {
        // The header is added once, here, so exactly one view precedes the wrapped rows.
        this.adapter = new ListAdapterWithOffset(adapter);
        this.adapter.addView(header);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        // The count comes from the offset adapter, which holds the header and the wrapped rows.
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered through the offset adapter rather than stored here.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
