/*
 * Multi-select version of the category picker: each tap on a category toggles its id in the
 * IntChecker taken from a CheckableCategoryCursorAdapter and redraws that row's check icon. A
 * preset selection given through setSelectedCategoriesIds is applied in onStart, after the base
 * class has built the adapter. The checked ids are handed to the OnResultListener every time the
 * dialog stops, whether it was dismissed or cancelled.
 */
package com.ixtabex.poi.android.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.adapters.CheckableCategoryCursorAdapter;
import com.ixtabex.poi.android.adapters.IntChecker;

import java.util.ArrayList;

public class CategoryMultiSelectDialog extends AbstractCategorySelectDialog {

	/**
	 * Replaced on each start by the checker of the new category adapter, so ticks made in one
	 * showing come back only through selectedCategoriesIds.
	 */
	protected IntChecker checker;
	
	private final OnResultListener onResultListener;
	
	public CategoryMultiSelectDialog(Context context, OnResultListener onResultCallback) {
		super(context);
		onResultListener = onResultCallback;
	}

	@Override
	protected CursorAdapter createCategoryCursorAdapter(Cursor cursor) {
		CheckableCategoryCursorAdapter cursorAdapter = new CheckableCategoryCursorAdapter(
				getContext(), cursor);
		checker = cursorAdapter.getChecker();
		return cursorAdapter;
	}

	@Override
	protected CursorAdapter createCategoryGroupCursorAdapter(Cursor cursor) {
		// Each group row shows the "name" column in its text view.
		return new SimpleCursorAdapter(getContext(),
				R.layout.category_group_list_item, cursor, new String[] { "name" },
				new int[] { R.id.categoryGroupListItemTextView });
	}

	@Override
	protected AdapterView.OnItemClickListener createOnCategoryClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter row id is taken as the category id and narrowed to int. The tapped
				// row's icon is updated in place rather than by rebinding the list.
				int categoryId = (int) id;
				checker.performCheckAction(categoryId);

				ImageView imageView = (ImageView) view
						.findViewById(R.id.categoryListItemCheck);
				imageView
						.setImageResource(((CheckableCategoryCursorAdapter) parent
								.getAdapter()).getCheckStatusImage(categoryId));

			}
		};
	}
	
	private ArrayList<Integer> selectedCategoriesIds;

	@Override
	protected void onStart() {
		// Has to run first: it creates the category adapter, and with it the checker used below.
		super.onStart();
		if (selectedCategoriesIds != null)
			checker.check(selectedCategoriesIds);
	}
	
	@Override
	protected void onStop() {
		// Reported before super.onStop closes the cursors.
		onResultListener.onResult(checker.getChecked());
		super.onStop();
	}

    public void setSelectedCategoriesIds(ArrayList<Integer> selectedCategoriesIds) {
        // A null list is ignored, so an earlier selection stays in effect.
        if (selectedCategoriesIds == null)
            return;
        this.selectedCategoriesIds = selectedCategoriesIds;
    }

	public interface OnResultListener {
		void onResult(ArrayList<Integer> checked);
	}
}
