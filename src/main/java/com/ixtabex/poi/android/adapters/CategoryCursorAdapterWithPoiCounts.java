/*
 * Shows category rows with the name, the parent's highlight and a POI count, using its own row
 * layout. The count is looked up by category id in the map screen's shared poisCounts map.
 */
package com.ixtabex.poi.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;

public class CategoryCursorAdapterWithPoiCounts extends CategoryCursorAdapterHightlight {

    @SuppressWarnings("deprecation")
    public CategoryCursorAdapterWithPoiCounts(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        TextView textView = (TextView) view.findViewById(R.id.categoryListItemTextView);
        textView.setText( cursor.getString( cursor.getColumnIndex("name") ) );

        // The id goes to the lookup as the text read from the cursor, which is the key poisCounts
        // is queried with.
        int poiCount = getPoiCountByCategoryId(cursor.getString(cursor.getColumnIndex("id")));

        ((TextView)view.findViewById(R.id.poiCount)).setText("" +poiCount);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.category_simple_list_item_with_pois_counts, parent, false);
    }

    private int getPoiCountByCategoryId(String categoryId){
        Integer poiCount = MapScreenActivity.poisCounts.get(categoryId);
        // A category absent from the map shows 0 instead of failing when the null is unboxed to
        // int.
        if(poiCount == null)
            poiCount = 0;
        return poiCount;
    }

}
