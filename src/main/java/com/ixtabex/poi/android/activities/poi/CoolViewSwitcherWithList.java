/*
 * Shows a list of Items and switches the screen between that list and a container that hosts the
 * chosen Item's own view. add binds each Item to this switcher before it enters the adapter. A tap
 * records the Item as current, hides the list, shows the container and asks the Item to open.
 * handleBackKey reverses this unless the current Item handles Back itself. setListView,
 * setContainer and setProgressView must all be called before any row is tapped or Back reaches an
 * open Item, because those paths use the views without null checks.
 */
package com.ixtabex.poi.android.activities.poi;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelio.oppad.R;

import java.util.ArrayList;

public class CoolViewSwitcherWithList {
    MyAdapter adapter;
    ViewGroup container;
    /**
     * The Item whose view is open in the container; null while the list is showing. It is set on a
     * tap and cleared when Back closes the Item.
     */
    Item current;
    private final Context mContext;
    protected OnItemClick doCustomHundler;
    private final OnBack doBack;
    private View progressView;
    private ListView listView;

    public CoolViewSwitcherWithList(final Context context, OnItemClick doCustomHundler, OnBack doBack) {
        mContext = context;
        this.doCustomHundler = doCustomHundler;
        this.doBack = doBack;
        adapter = new MyAdapter(context);
    }

    public interface OnBack {
        void onBack();
    }

    public interface OnItemClick {
        void onItemClick(Item item);
    }

    /**
     * Rows appear in insertion order and each row id is simply its position.
     */
    static class MyAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<Item> list;

        public MyAdapter(Context context) {
            this(context, new ArrayList<Item>());
        }

        public MyAdapter(Context context, ArrayList<Item> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Notifies so an attached ListView refreshes right away.
         */
        void add(Item item) {
            list.add(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Item getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row; a reused row just gets its icon and
            // title rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_with_icon, null);
            }
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(getItem(position).drawable);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).stringRes);
            return convertView;
        }

        /**
         * List.remove drops only the first matching entry.
         */
        public void remove(Item item) {
            list.remove(item);
            notifyDataSetChanged();
        }

    }

    public void add(Item item) {
        // Must come before the adapter add: the Item needs the switcher and its Context before it
        // can be opened.
        item.initialize(this);
        adapter.add(item);
    }

    public ViewGroup getContainer() {
        return container;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns true whenever an Item is open, even when that Item consumed Back itself. It returns
     * false for other keys or while the list is showing, so the caller can handle Back then.
     */
    public boolean handleBackKey(int keyCode) {
        boolean consumed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && current != null) {
            // The Item gets the first say. For example, a view that is showing nested content can
            // step back inside itself, and the switcher stays on that Item.
            if (!current.handleBack()) {
                current.setVisible(false);
                container.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                // Cleared only after the Item is hidden. An Item still loading then sees it is no
                // longer current and skips building its view.
                current = null;
                setProgressVisibility(false);
                if (doBack != null) {
                    doBack.onBack();
                }
            }
            consumed = true;
        }

        return consumed;
    }

    public void remove(Item item) {
        adapter.remove(item);
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Same effect as setContainer.
     */
    public void setContainerViewGroup(ViewGroup container) {
        this.container = container;
    }

    public void setListView(ListView view) {
        view.setVisibility(View.VISIBLE);
        view.setAdapter(adapter);

        // A final copy so the anonymous listener can reach it.
        final ListView listView = view;
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = (Item) parent.getItemAtPosition(position);
                // Set before openView, because the Item's background task only builds its view if
                // it is still the current one when loading ends.
                current = item;
                listView.setVisibility(View.INVISIBLE);
                getContainer().setVisibility(View.VISIBLE);
                item.openView();
                if (doCustomHundler != null) {
                    doCustomHundler.onItemClick(item);
                }
            }
        });

        this.listView = view;
    }

    public void setProgressView(View view) {
        this.progressView = view;
    }

    public void setProgressVisibility(boolean visible) {
        // Requires setProgressView first. Hiding uses INVISIBLE, so the progress view keeps its
        // space.
        progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

}
