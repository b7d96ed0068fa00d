/*
 * Binds one row per category group. It queries that group's categories through the content
 * resolver, sums their counts from the map screen's poisCounts map and checks whether any of them
 * is held in the IntChecker. A checked group shows its name and count in orange, an unchecked one
 * in black and gray; the sum is shown in both cases.
 */
package com.ixtabex.poi.android.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.provider.POIData;

@SuppressWarnings("deprecation")
public class CategoryGroupCursorAdapterWithPoiCount extends CursorAdapter {

    /**
     * Must be set through setChecker before rows are bound, since bindView calls it for the
     * categories of each group.
     */
    private IntChecker checker;

    @SuppressWarnings("deprecation")
    public CategoryGroupCursorAdapterWithPoiCount(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = (TextView) view.findViewById(R.id.categoryGroupListItemTextView);
        textView.setText( cursor.getString( cursor.getColumnIndex("name") ) );

        ContentResolver contentResolver = context.getContentResolver();

        // The group id is appended as a path segment followed by bygroupid, so group 3 gives
        // CONTENT_URI/3/bygroupid; only the id column is requested.
        Cursor poiCategories =
                contentResolver.query(
                        Uri.withAppendedPath(POIData.Category.CONTENT_URI, cursor.getString(cursor.getColumnIndex("id")) + "/bygroupid"),
                        new String[]{"id"},
                        null,
                        null,
                        null);

        // Puts the position before the first row, so the moveToNext loop visits every category.
        poiCategories.moveToPosition(-1);
        int poiCountSumForGroup = 0;
        boolean isGroupChecked = false;
        Integer poiCount;
        while ( poiCategories.moveToNext() ){
            poiCount = MapScreenActivity.poisCounts.get( poiCategories.getString( poiCategories.getColumnIndex("id") ) );
            poiCountSumForGroup += ( poiCount != null ? poiCount : 0 );

            // Once one category is found checked, the rest are only counted and no longer tested.
            if( isGroupChecked == false ){
                isGroupChecked = checker.isChecked(Integer.valueOf(poiCategories.getString(poiCategories.getColumnIndex("id"))));
            }
        }

        TextView countTextView = (TextView) view.findViewById(R.id.groupPoiCount);
        if ( isGroupChecked ){
            textView.setTextColor(Color.rgb(255, 168, 0));
            countTextView.setTextColor(Color.rgb(255, 168, 0));
            countTextView.setText( "" + poiCountSumForGroup );
        }
        else{
            textView.setTextColor(Color.BLACK);
            countTextView.setTextColor(Color.GRAY);
            countTextView.setText( "" + poiCountSumForGroup );
        }
        // A new cursor is opened on every bind, so it is closed here once the loop is done.
        poiCategories.close();

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.category_group_list_item_with_poi_count, parent, false);
    }

    public void setChecker(IntChecker checker) {
        this.checker = checker;
    }
}
