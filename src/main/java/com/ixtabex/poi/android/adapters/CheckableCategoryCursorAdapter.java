/*
 * Shows category rows with the icon looked up by category code, the name, and a check box image
 * taken from its own IntChecker. Callers reach the checker through getChecker to toggle or read
 * the selection.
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

public class CheckableCategoryCursorAdapter extends CursorAdapter {

    private final IntChecker checker = new IntChecker();

    public CheckableCategoryCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageView = (ImageView) view.findViewById(R.id.categoryListItemIcon);
        imageView.setImageBitmap(
                CategoryIconsHolder.getCategoryIcon(
                        context, cursor.getString( cursor.getColumnIndex( "code" ) )));

        TextView textView = (TextView) view.findViewById(R.id.categoryListItemTextView);
        textView.setText( cursor.getString( cursor.getColumnIndex("name") ) );

        ImageView checkBoxImage = (ImageView) view.findViewById(R.id.categoryListItemCheck);
        // The check state is keyed by the _id column, not the id column that the highlight
        // adapters use.
        checkBoxImage.setImageResource(
                getCheckStatusImage( cursor.getInt( cursor.getColumnIndex("_id") ) ) );
    }

    public int getCheckStatusImage(int itemId){
        // The image is chosen only when a row is bound, so a change to the checker shows after the
        // list rebinds its rows.
        return checker.isChecked(itemId) ? R.drawable.btn_check_on : R.drawable.btn_check_off;
    }

    public IntChecker getChecker() {
        return checker;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.category_list_item, parent, false);
    }

}
