package com.ixtabex.poi.android.adapters;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmelio.oppad.R;

/**
 * List row with a "plus" icon and a text, used as the "add" row of a list.
 */
public class ListItemPlus extends LinearLayout {

    public ListItemPlus(Context context, int textResId) {
        super(context);
        // The layout is inflated into this row, and it must contain android.R.id.text1.
        inflate(context, R.layout.list_item_with_icon_plus, this);
        ((TextView) findViewById(android.R.id.text1)).setText(textResId);
    }

}
