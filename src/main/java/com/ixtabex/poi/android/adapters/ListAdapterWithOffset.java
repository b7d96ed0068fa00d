/*
 * Wraps a ListAdapter and places a list of header views before its rows, shifting every position
 * by the number of headers. A position below that count gives the header view, a null item, id -1
 * and the header's own enabled state. Every other position is passed to the wrapped adapter at the
 * position minus the offset. Observers, view type count, stable ids and emptiness come straight
 * from the wrapped adapter.
 */
package com.ixtabex.poi.android.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public final class ListAdapterWithOffset implements ListAdapter {

    private ListAdapter adapter;
    /**
     * Its size is the offset, read again on every call, so adding a header shifts all wrapped
     * positions by one.
     */
    private final ArrayList<View> headers;

    public ListAdapterWithOffset(ListAdapter adapter) {
        this(adapter, new ArrayList<View>());
    }

    public ListAdapterWithOffset(ListAdapter adapter, ArrayList<View> headers) {
        if (headers == null) {
            throw new IllegalArgumentException("Views cann't be null");
        }

        this.adapter = adapter;
        this.headers = headers;
    }

    public void addView(View header) {
        headers.add(header);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        // With 2 headers and 5 rows this gives 7, and position 2 maps to row 0 of the wrapped
        // adapter.
        return adapter.getCount() + headers.size();
    }

    @Override
    public Object getItem(int position) {
        int offset = headers.size();

        return (position < offset)
                ? null
                : adapter.getItem(position - offset);
    }

    @Override
    public long getItemId(int position) {
        int offset = headers.size();

        return (position < offset)
                ? -1L
                : adapter.getItemId(position - offset);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = headers.size();

        // Headers report ITEM_VIEW_TYPE_IGNORE, which ListView treats as a view that is never
        // recycled.
        return (position < offset)
                ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                : adapter.getItemViewType(position - offset);
    }

    public int getOffset() {
        return headers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int offset = headers.size();

        return (position < offset)
                ? headers.get(position)
                : adapter.getView(position - offset, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Headers need no view type of their own because they report ITEM_VIEW_TYPE_IGNORE.
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Headers are not counted, so the list reads as empty when the wrapped adapter has no
        // rows, even if headers are present.
        return adapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        int offset = headers.size();

        return (position < offset)
                ? headers.get(position).isEnabled()
                : adapter.isEnabled(position - offset);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
