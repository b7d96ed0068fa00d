/*
 * Holds an icon resource id and non-null text for one row of a POI info list, with an optional
 * click listener that is given a back-reference to its item so its handler can read the row it was
 * attached to. toString returns the text, so adapters that render items as strings show it.
 */
package com.ixtabex.poi.android.activities.poi;

import android.view.View;

/**
 * For POI info lists
 */
class ListDataItem {

    public int iconId;
    public String text;
    OnClickListener onClickListener;

    public static abstract class OnClickListener implements View.OnClickListener {
        
        private ListDataItem item;
        
        public ListDataItem getItem( ) {
            return item;
        }
        
        public void setItem(ListDataItem item) {
            this.item = item;
        }
        
    }
    
    public ListDataItem(int iconId, String text) {

        // Null text is rejected at construction, which lets toString never return null.
        if (text == null)
            throw new IllegalArgumentException("Item text can't be null.");

        this.iconId = iconId;
        this.text = text;
        this.onClickListener = null;
    }

    public ListDataItem(int iconId, String text, OnClickListener onClickListener) {
        this(iconId, text);
        if (onClickListener != null) {
            // The listener keeps only one item; passing the same listener to two items leaves it
            // bound to the later one.
            onClickListener.setItem(this);
            this.onClickListener = onClickListener;
        }
    }

    @Override
    public String toString() {
        return text;
    }

}
