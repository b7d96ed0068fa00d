/*
 * Extends category row binding by giving the icon a highlight background when the row's category
 * id is held in the IntChecker, and clearing it otherwise.
 */
package com.ixtabex.poi.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.melmelio.oppad.R;

public class CategoryCursorAdapterHightlight extends CategoryCursorAdapter {

    protected IntChecker checker = new IntChecker();

    public CategoryCursorAdapterHightlight(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ImageView imageView = (ImageView) view.findViewById(R.id.categoryListItemIcon);

        // The id column is read as text and parsed, so a non-numeric id throws
        // NumberFormatException; the else branch matters because a recycled row keeps its old
        // background.
        if (checker.isChecked( Integer.valueOf(cursor.getString( cursor.getColumnIndex("id") )) )){
            imageView.setBackgroundResource(R.drawable.poi_icon_selected_background);
        }
        else{
            imageView.setBackgroundDrawable(null);
        }
    }

    public IntChecker getChecker() {
        return checker;
    }

    public void setChecker(IntChecker checker) {
        this.checker = checker;
    }

}
