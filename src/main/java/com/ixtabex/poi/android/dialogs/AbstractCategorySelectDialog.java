/*
 * Two-level category picker that shows either a list of category groups or the categories of one
 * group, in one layout, by giving the hidden container zero height. onCreate inflates the layout
 * and finds both containers. onStart then builds both lists and opens the group view. The group
 * list comes from the group provider query; the category list starts with no cursor. Tapping a
 * group queries that group's categories, swaps them into the category adapter and expands that
 * view. Back returns to the groups, and onStop releases the cursors. Subclasses supply both
 * adapters and decide what a category tap does.
 */
package com.ixtabex.poi.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.provider.POIData;

public abstract class AbstractCategorySelectDialog extends Dialog {

	/**
	 * Protected so subclasses can reach its adapter; rebuilt by initCategoryListView on every
	 * start.
	 */
	protected ListView categoryListView;

	protected ListView groupListView;

	/**
	 * Container of the group list; its height is set to 0 or fill by collapseCategories and
	 * expandCategories.
	 */
	private RelativeLayout groupsLayout;

	private RelativeLayout categoriesLayout;

	public AbstractCategorySelectDialog(Context context) {
		super(context, R.style.PoiDialog);
	}

	/**
	 * Called once per start with a null cursor; the cursor is supplied later through changeCursor
	 * when a group is tapped.
	 */
	protected abstract CursorAdapter createCategoryCursorAdapter(Cursor cursor);
	/**
	 * Receives the activity-managed cursor over all category groups.
	 */
	protected abstract CursorAdapter createCategoryGroupCursorAdapter(Cursor cursor);
	protected abstract AdapterView.OnItemClickListener createOnCategoryClickListener();

	/**
	 * Shows the group list. It restores the default title, makes the dialog cancelable again and
	 * removes the Back handler, so Back now cancels the dialog.
	 */
	protected void collapseCategories() {
		setTitle(R.string.categories_title);
		setCancelable(true);
		setOnKeyListener(null);

		// Zero height hides the categories while the group container takes the whole space.
		categoriesLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 0));
		groupsLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	protected void expandCategories() {
		groupsLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 0));
		categoriesLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		// Not cancelable, so Back is left to the key listener below instead of closing the dialog.
		setCancelable(false);
		// Back key returns from the category list to the group list
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Keys other than Back return false and keep their default handling.
				boolean result = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					collapseCategories();
					result = true;
					break;
				}
				return result;
			}
		});
	}
	
	protected void initCategoryListView() {
		// The adapter has no cursor until a group is opened; the click listener comes from the
		// subclass.
		categoryListView = (ListView) findViewById(R.id.category_list_view);
		
		ListAdapter adapter = createCategoryCursorAdapter(null);
		categoryListView.setAdapter(adapter);
		
		categoryListView.setOnItemClickListener(createOnCategoryClickListener());
	}

    /**
     * Needs an owner activity, because the cursor is queried and managed through it.
     */
    protected void initGroupsListView() {
		groupListView = (ListView) findViewById(R.id.group_list_view);

		// Null projection, selection and sort order: every column of every group row.
		Cursor groupsCursor = getOwnerActivity().managedQuery(
                POIData.CategoryGroup.CONTENT_URI, null, null, null, null);
		getOwnerActivity().startManagingCursor(groupsCursor);
		ListAdapter adapter = createCategoryGroupCursorAdapter(groupsCursor);
		groupListView.setAdapter(adapter);

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's cursor is moved to the tapped row so that its "id" and "name"
				// columns can be read.
				Cursor groupCursor = ((CursorAdapter) parent.getAdapter())
						.getCursor();
				groupCursor.moveToPosition(position);

				// The group id goes between the category URI and "bygroupid": for group id 7 the
				// URI ends in "/7/bygroupid".
				Uri categoryByGroupIdUri = Uri.withAppendedPath(
                        POIData.Category.CONTENT_URI, groupCursor
						.getString(groupCursor.getColumnIndex("id"))
						+ "/bygroupid");
				Cursor cursor = getOwnerActivity().managedQuery(
						categoryByGroupIdUri, null, null, null, null);
				getOwnerActivity().startManagingCursor(cursor);
				
				// Null on the first group opened after a start; otherwise the earlier group's
				// cursor is taken off the activity's management and closed before the new one
				// replaces it.
				Cursor prevCursor = ((CursorAdapter) categoryListView
						.getAdapter()).getCursor();
				if (prevCursor != null) {
					getOwnerActivity().stopManagingCursor(prevCursor);
					prevCursor.close();
				}
				// The title becomes the group's name until collapseCategories resets it.
				setTitle(groupCursor.getString(groupCursor
						.getColumnIndex("name")));

				((CursorAdapter) categoryListView.getAdapter())
						.changeCursor(cursor);
				expandCategories();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before onStart, which resizes the two containers found here.
		setContentView(R.layout.category_filter);

		groupsLayout = (RelativeLayout) findViewById(R.id.category_group_list);
		categoriesLayout = (RelativeLayout) findViewById(R.id.category_list);
	}

	@Override
	protected void onStart() {
		// Each start runs a new group query and creates new adapters, and the matching onStop
		// closes those cursors. Collapsing comes last, after both lists exist.
		initGroupsListView();
		initCategoryListView();
		collapseCategories();
	}

	/**
	 * The group cursor is never null here because onStart always sets it; the category cursor is
	 * null until a group has been opened. Both are handed back from the owner activity before
	 * they are closed, so it does not requery them when it restarts.
	 */
	@Override
	protected void onStop() {
		Cursor groups = ((CursorAdapter) groupListView.getAdapter()).getCursor();
		getOwnerActivity().stopManagingCursor(groups);
		groups.close();
		Cursor cursor = ((CursorAdapter) categoryListView.getAdapter())
				.getCursor();
		if (cursor != null) {
			getOwnerActivity().stopManagingCursor(cursor);
			cursor.close();
		}
	}


}
