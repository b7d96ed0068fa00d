/*
 * Lists the current organization's favorites from the content provider in a managed cursor, behind
 * an "add favorite" header row. A tap on a favorite reads its category ids and returns them to the
 * caller, then finishes. A long press offers rename, delete or category editing, and each choice
 * writes through the ContentResolver. A favorite's categories live under the favorite's own URI
 * followed by POIData.Favorite.CATEGORY_MARKER. Every category query is filtered by the current
 * organization's code, so the same favorite can show different categories per organization.
 */
package com.ixtabex.poi.android.activities.favorite;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.GlobalProperties;
import com.ixtabex.poi.android.adapters.ListAdapterWithHeader;
import com.ixtabex.poi.android.adapters.ListItemPlus;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.dialogs.CategoryMultiSelectDialog;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.view.DialogFactory;

import java.util.ArrayList;

/**
 * Favorites of the current organization, each a named set of categories. Position 0 adds one; a
 * long press renames, deletes or sets the categories of one; a tap returns its category ids,
 * joined by CATEGORIES_FK_LIST_SEPARATOR, as "categories_fks_string".
 */
public class FavoritesActivity extends ListActivity {

    /**
     * Result extra key that the calling activity reads from the returned Intent.
     */
    private static final String EXTRA_CATEGORIES_FKS = "categories_fks_string";
    /**
     * Context menu item ids, counted up from Menu.FIRST and all distinct, so onContextItemSelected
     * can switch on them.
     */
    private static final int ADD_FAVORITE = Menu.FIRST;
    private static final int EDIT_FAVORITE = Menu.FIRST + 1;
    private static final int FAVORITE_CATEGORIES = Menu.FIRST + 2;
    private static final int REMOVE_FAVORITE = Menu.FIRST + 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_favorite_edit);
        setTitle(R.string.favorites_title);

        // managedQuery ties the cursor's lifecycle to this activity, so the code here never closes
        // it.
        Cursor cursor = managedQuery(POIData.Favorite.CONTENT_URI, null, null, null, null);
        // The "add favorite" row is the header, so position 0 adds and the favorites start at 1;
        // the header's id is -1 and a favorite's id is its _id.
        setListAdapter(new ListAdapterWithHeader(new SimpleCursorAdapter(this, R.layout.favorite_list_item, cursor,
                new String[]{POIData.Favorite.NAME}, new int[]{R.id.favoriteName}),
                new ListItemPlus(this, R.string.favorite_add)));
        // Without this, a long press would never reach onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 is the header row and has no favorite behind it.
        if (position == 0) {
            showNameDialog(-1, "");
            return;
        }
        // Collects POIData.Category.ID, not _ID, for each category of the favorite in the current
        // organization. For example, ids "12" and "40" become "12", the separator, then "40". A
        // favorite with no categories returns an empty string.
        ArrayList<String> categoryIds = new ArrayList<String>();
        Cursor cursor = queryCategories(id);
        while (cursor.moveToNext())
            categoryIds.add(cursor.getString(cursor.getColumnIndex(POIData.Category.ID)));
        cursor.close();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_CATEGORIES_FKS,
                TextUtils.join(GlobalProperties.CATEGORIES_FK_LIST_SEPARATOR, categoryIds)));
        finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The list view supplies AdapterContextMenuInfo, so this cast holds for menus opened on
        // it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info.position == 0) {
            menu.add(0, ADD_FAVORITE, 0, R.string.favorite_add);
        } else {
            // The header title is taken from the row's visible name, not re-read from the cursor.
            menu.setHeaderTitle(getName(info));
            menu.add(0, EDIT_FAVORITE, 0, R.string.favorite_edit);
            menu.add(0, FAVORITE_CATEGORIES, 0, R.string.categories_title);
            menu.add(0, REMOVE_FAVORITE, 0, R.string.favorite_delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case ADD_FAVORITE:
                showNameDialog(-1, "");
                return true;
            case EDIT_FAVORITE:
                // Passes the current name so the dialog opens pre-filled with it.
                showNameDialog(info.id, getName(info));
                return true;
            case FAVORITE_CATEGORIES:
                // info.id is the favorite's _id, as supplied by the cursor adapter.
                showCategoriesDialog(info.id);
                return true;
            case REMOVE_FAVORITE:
                // The provider also drops the favorite's categories and notifies the list.
                getContentResolver().delete(
                        ContentUris.withAppendedId(POIData.Favorite.CONTENT_URI, info.id), null, null);
                return true;
            default:
                // Any other item id is left to the superclass.
                return super.onContextItemSelected(item);
        }
    }

    private String getName(AdapterView.AdapterContextMenuInfo info) {
        // Requires the row to contain R.id.favoriteName. Only favorite rows are passed here, never
        // the header.
        return ((TextView) info.targetView.findViewById(R.id.favoriteName)).getText().toString();
    }

    /**
     * Asks for the name of a new favorite (favoriteId -1), or for the new name of a favorite. Names are unique, so a taken name fails and is reported.
     */
    private void showNameDialog(final long favoriteId, String name) {
        // The EditText is final so the OK listener can read it after the dialog closes.
        final EditText nameEdit = new EditText(this);
        nameEdit.setHint(R.string.name_edit_hint);
        nameEdit.setSingleLine();
        nameEdit.setText(name);
        // The pre-filled text is selected, so typing replaces the old name.
        nameEdit.selectAll();
        new AlertDialog.Builder(this)
                .setTitle(favoriteId < 0 ? R.string.favorite_add : R.string.favorite_edit)
                .setView(nameEdit)
                .setPositiveButton(R.string.button_ok_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name of only spaces counts as empty and the dialog closes
                        // without any change.
                        String name = nameEdit.getText().toString().trim();
                        if (name.length() == 0)
                            return;
                        ContentValues values = new ContentValues();
                        values.put(POIData.Favorite.NAME, name);
                        // A negative id means a new favorite, inserted; otherwise the favorite
                        // with that id is updated.
                        try {
                            if (favoriteId < 0) {
                                getContentResolver().insert(POIData.Favorite.CONTENT_URI, values);
                            } else {
                                getContentResolver().update(
                                        ContentUris.withAppendedId(POIData.Favorite.CONTENT_URI, favoriteId),
                                        values, null, null);
                            }
                        } catch (SQLException e) {
                            // The rejected name is formatted into the message.
                            DialogFactory.createSimpleAlertDialog(FavoritesActivity.this,
                                    getString(R.string.name_already_used, name)).show();
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel_title, null)
                .show();
    }

    /**
     * Lets the categories of the favorite be checked; they are saved whenever the dialog closes,
     * Back included.
     */
    private void showCategoriesDialog(final long favoriteId) {
        // The listener receives the checked categories' _ids when the dialog closes.
        CategoryMultiSelectDialog dialog = new CategoryMultiSelectDialog(this,
                new CategoryMultiSelectDialog.OnResultListener() {
                    @Override
                    public void onResult(ArrayList<Integer> checked) {
                        // Replaces the whole set: all links for this favorite are deleted, then
                        // one empty insert is made per checked id. The insert URI is the
                        // categories URI followed by the category _id. An empty list leaves the
                        // favorite with no categories.
                        Uri uri = getCategoriesUri(favoriteId);
                        getContentResolver().delete(uri, null, null);
                        for (Integer categoryId : checked)
                            getContentResolver().insert(ContentUris.withAppendedId(uri, categoryId),
                                    new ContentValues());
                    }
                });
        // The dialog's lists are managed by its owner activity; it checks categories by _id.
        dialog.setOwnerActivity(this);
        // Preselection uses _ID, matching what the dialog reports back; the tap result uses ID
        // instead.
        ArrayList<Integer> checked = new ArrayList<Integer>();
        Cursor cursor = queryCategories(favoriteId);
        while (cursor.moveToNext())
            checked.add(cursor.getInt(cursor.getColumnIndex(POIData.Category._ID)));
        cursor.close();
        dialog.setSelectedCategoriesIds(checked);
        dialog.show();
    }

    /**
     * The favorite's categories of the current organization, with their _id and id.
     */
    private Cursor queryCategories(long favoriteId) {
        // The selection argument is the current organization's code, so other organizations' links
        // are not returned.
        return getContentResolver().query(getCategoriesUri(favoriteId), null,
                POIData.Category.ORG_CODE + " = ?", new String[]{OrganizationDriver.getCurrent().getCode()}, null);
    }

    private Uri getCategoriesUri(long favoriteId) {
        // Builds the favorite's categories URI as text. For id 7 this is the favorite content URI,
        // then "/7", then CATEGORY_MARKER.
        return Uri.parse(ContentUris.withAppendedId(POIData.Favorite.CONTENT_URI, favoriteId)
                + POIData.Favorite.CATEGORY_MARKER);
    }

}
