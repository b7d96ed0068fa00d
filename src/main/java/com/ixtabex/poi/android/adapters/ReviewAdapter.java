package com.ixtabex.poi.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melmelio.oppad.R;

/**
 * Rows of short reviews; the short content is HTML and is shown as text.
 */
public class ReviewAdapter extends SimpleCursorAdapter {

    public ReviewAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        // A cursor without rows has no columns to look up, so it is passed on as no cursor.
        super(context, layout, c.getCount() > 0 ? c : null, from, to);
    }

    @Override
    public void setViewText(TextView v, String text) {
        // Only the short_content view is parsed as HTML; other views get plain text.
        if (v.getId() == R.id.short_content)
            v.setText(Html.fromHtml(text));
        else
            super.setViewText(v, text);
    }

}
