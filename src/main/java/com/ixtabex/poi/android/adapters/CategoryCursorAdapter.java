/*
 * Binds category rows from a cursor: newView inflates a row layout, and bindView fills it with the
 * icon for the row's "code" column and the text of its "name" column. The cursor must therefore
 * provide both columns.
 */
package com.ixtabex.poi.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmelio.oppad.R;

/**
 * Category rows with the category icon and name.
 */
public class CategoryCursorAdapter extends CursorAdapter {

    public CategoryCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The icon is fetched from CategoryIconsHolder for each bind, so recycled rows always show
        // the current row's icon.
        ImageView imageView = (ImageView) view.findViewById(R.id.categoryListItemIcon);
        imageView.setImageBitmap(
                CategoryIconsHolder.getCategoryIcon(
                        context, cursor.getString( cursor.getColumnIndex( "code" ) )));

        TextView textView = (TextView) view.findViewById(R.id.categoryListItemTextView);
        textView.setText( cursor.getString( cursor.getColumnIndex("name") ) );
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with attachToRoot false; the list attaches the row itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.category_simple_list_item, parent, false);
    }

}
