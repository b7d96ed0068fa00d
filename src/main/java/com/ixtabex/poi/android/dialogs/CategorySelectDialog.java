/*
 * Single-select category picker whose group and category rows show POI counts. One IntChecker,
 * created with the dialog, is handed to both fresh adapters on each start, so rows can reflect the
 * ids loaded by setCategoriesFk. Tapping a category reports that row's "id" column as a string to
 * the OnItemSelectListener and closes the dialog.
 */
package com.ixtabex.poi.android.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.ixtabex.poi.android.adapters.CategoryCursorAdapterWithPoiCounts;
import com.ixtabex.poi.android.adapters.CategoryGroupCursorAdapterWithPoiCount;
import com.ixtabex.poi.android.adapters.IntChecker;

import java.util.StringTokenizer;

public class CategorySelectDialog extends AbstractCategorySelectDialog {

	OnItemSelectListener onItemSelectListener;
	
	/**
	 * Lives as long as the dialog, unlike the adapters, which are rebuilt on each start and get it
	 * again in initSelectedCategoriesAndGroups.
	 */
	private IntChecker checker;

	public CategorySelectDialog(Context context, OnItemSelectListener onItemSelected) {
		super(context);
		this.onItemSelectListener = onItemSelected;
		this.checker = new IntChecker();
	}

	@Override
	protected CursorAdapter createCategoryCursorAdapter(Cursor cursor) {
		return new CategoryCursorAdapterWithPoiCounts(getContext(), cursor);
	}

	@Override
	protected CursorAdapter createCategoryGroupCursorAdapter(Cursor cursor) {
		return new CategoryGroupCursorAdapterWithPoiCount(getContext(), cursor);
	}

	@Override
	protected AdapterView.OnItemClickListener createOnCategoryClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Cursor cursor = ((CursorAdapter) parent.getAdapter()).getCursor();
				cursor.moveToPosition(position);
				// Returns to the group view and restores Back and cancel handling before the
				// listener runs and the dialog is dismissed.
				collapseCategories();
                onItemSelectListener.onItemSelect(cursor.getString(cursor.getColumnIndex("id")));
				dismiss();

			}
		};
	}

	/**
	 * The casts depend on the adapters made by this class's factory methods, so this must run
	 * after super.onStart has created them.
	 */
	public void initSelectedCategoriesAndGroups() {
		((CategoryCursorAdapterWithPoiCounts) categoryListView.getAdapter())
				.setChecker(checker);
		((CategoryGroupCursorAdapterWithPoiCount) groupListView.getAdapter())
				.setChecker(checker);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initSelectedCategoriesAndGroups();
	}
	
    /**
     * Replaces the checked set with the ids in a comma-separated list. "3,,x,12" checks 3 and 12:
     * the empty token is skipped by StringTokenizer and "x" is only logged. A token with a space,
     * such as " 4", also fails to parse and is skipped.
     */
    public void setCategoriesFk(String categoriesFk) {
        checker.flushAll();
        StringTokenizer tokensTokenizer = new StringTokenizer(categoriesFk, ",");
        while (tokensTokenizer.hasMoreTokens()) {
            String token = tokensTokenizer.nextToken();
            try {
                Integer categoryId = Integer.valueOf(token);
                checker.check(categoryId.intValue());
            } catch (NumberFormatException e) {
                Log.d("FK parcer", "Bad fk: " + token);
            }
        }
    }

	public interface OnItemSelectListener {
        void onItemSelect(String selectedItemId);
	}

}
