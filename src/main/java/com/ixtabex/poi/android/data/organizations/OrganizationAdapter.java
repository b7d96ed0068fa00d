package com.ixtabex.poi.android.data.organizations;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.view.OrgListItem;

/**
 * The {@link CursorAdapter} which provides the organization list view in the application.
 * See {@link Organizations}.
 */
public class OrganizationAdapter extends CursorAdapter {
	private static final String TAG = OrganizationAdapter.class.getSimpleName();
	
	public OrganizationAdapter(Context context, Cursor c) {
		super(context, c);
	}
	
	/**
	 * Tries to load the organization logo and display it on the view.
	 * 
	 * @param v the organization list view
	 * @param cc current application context
	 * @param c organization DB data cursor (returned by organization query)
	 * @return whether the organization logo was displayed
	 */
	private boolean isLogoDrawn(View v, Context cc, Cursor c) {
		// Throws if the cursor has no "code" column, because getColumnIndex then returns -1.
		String orgCode = c.getString(c.getColumnIndex("code"));
		ImageView logo = (ImageView) v.findViewById(R.id.organization_logo);
		boolean isLogoDrawn;
		// Any failure while loading the logo, including a missing file, hides the ImageView so the
		// text fills the row.
		try {
			logo.setImageBitmap(Organizations.getOrgLogo(cc, orgCode));
			logo.setVisibility(View.VISIBLE);
			isLogoDrawn = true;
		} catch (Exception e) {
			logo.setImageBitmap(null);
			logo.setVisibility(View.GONE);
			isLogoDrawn = false;
		}
		return isLogoDrawn;
	}
	
	/**
	 * Update the provided list element view with the organization data at the cursor position.
	 * 
	 * @param v the organization list view
	 * @param cc current application context 
	 * @param c organization DB data cursor (returned by organization query)
	 */
	@Override
	public void bindView(View v, Context cc, Cursor c) {
		OrgListItem li = (OrgListItem) v;
		
		final String orgDescription = c.getString(c.getColumnIndex("description"));
		final String orgName = c.getString(c.getColumnIndex("name"));
		
		// A description counts only if it has at least one visible character; whitespace-only text
		// falls back to the name.
		boolean isOrgDescrPresent = orgDescription != null && TextUtils.isGraphic(orgDescription);
		
		boolean isLogoDrawn = isLogoDrawn(v, cc, c);
		// With a logo shown, one text line is enough: the description if present, otherwise the
		// name. Without a logo, name and title are mutually exclusive.
		if (isLogoDrawn) {
			li.setName(null);
			li.setTitle(null);
			li.setDescription(isOrgDescrPresent ? orgDescription : orgName);
		} else {
			li.setName(isOrgDescrPresent ? null : orgName);
			li.setTitle(isOrgDescrPresent ? orgName : null);
			li.setDescription(isOrgDescrPresent ? orgDescription : null);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new OrgListItem(context);
	}
}
