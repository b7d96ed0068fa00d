/*
 * Lists every organization row from the content provider and lets the user pick one. A tap reads
 * the organization code from the tapped cursor row and makes it current through
 * OrganizationDriver. On success it opens WelcomeMessageActivity and closes this list. If the code
 * has no matching organization in the database, a toast is shown and the list stays open for
 * another choice.
 */
package com.ixtabex.poi.android.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.data.organizations.NoSuchOrganizationInDBException;
import com.ixtabex.poi.android.data.organizations.OrganizationAdapter;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.organizations.Organizations;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.view.ViewUtils;

public class OrganizationListActivity extends ListActivity {

    void launchWelcomeMessageActivity(Context ctx) {
        Intent intent = new Intent(ctx, WelcomeMessageActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and the left icon set just
        // after the layout depends on this request.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setTitle(R.string.organization_select);
        setContentView(R.layout.screen_org_list);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_menu_generic);
        Window window = getWindow();
        // The window fills the screen width, is only as tall as its content and is centred
        // vertically. The soft keyboard pans the window instead of resizing it.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        attrs.width = WindowManager.LayoutParams.FILL_PARENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.gravity = Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
        attrs.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        window.setAttributes(attrs);

        // All columns and all rows are queried in the provider's default order. The cursor is
        // managed, so its lifetime follows this activity.
        Cursor myListCursor = managedQuery(POIData.Organization.CONTENT_URI, null, null, null, null);
        startManagingCursor(myListCursor);
        OrganizationAdapter adapter = new OrganizationAdapter(this, myListCursor);
        setListAdapter(adapter);
        final Context ctx = this;
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The code is read from the tapped row of the adapter's cursor.
                String orgCode = Organizations.getOrgCodeFromCursor(((CursorAdapter) parent.getAdapter())
                        .getCursor(), position);
                try {
                    // finish runs only after makeCurrent succeeds, so a failed choice leaves the
                    // list on screen.
                    OrganizationDriver.makeCurrent(ctx, orgCode);
                    launchWelcomeMessageActivity(ctx);
                    finish();
                } catch (NoSuchOrganizationInDBException e) {
                    ViewUtils.showToast(ctx, R.string.organization_isnt_loaded);
                }
            }
        });
    }
}
