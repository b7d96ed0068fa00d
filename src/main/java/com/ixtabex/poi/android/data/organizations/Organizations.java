/*
 * Static helpers for the organization list and the current organization: an adapter over every
 * organization row, code lookups from cursors, and loading the current organization's logo from
 * app-private storage under a name derived from its code. Getters that need the current
 * organization fall back to an empty string or null when none is set.
 */
package com.ixtabex.poi.android.data.organizations;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtabex.poi.android.provider.POIData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Organizations {

	/**
	 * The cursor over all rows passes to the adapter and is not closed here.
	 */
	public static OrganizationAdapter createOrganizationAdapter(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor allOrganizations = cr.query(
				POIData.Organization.CONTENT_URI, null, null, null, null);
		return new OrganizationAdapter(context, allOrganizations);
	}

	/**
	 * For code abc this gives Organization_abc_logo, the file getOrgLogo opens.
	 */
	public static String genarateOrgLogoFileName(String orgCode) {
		return "Organization_" + orgCode + "_logo";
	}

	public static String getCurrentOrgCode() {
		return OrganizationDriver.getCurrent() != null ? OrganizationDriver
				.getCurrent().getCode() : "";
	}

	public static CharSequence getCurrentOrgName(final Context context) {
		return OrganizationDriver.getCurrent() != null ? OrganizationDriver
				.getCurrent().getName() : "";
	}

	/**
	 * Reads the code column at the cursor's current row, so the caller must position it first.
	 */
	public static String getOrgCodeFromCursor(Cursor orgCursor) {
		return orgCursor.getString(orgCursor
				.getColumnIndex("code"));
	}

	/**
	 * Returns null when moveToPosition fails, such as for an out-of-range position.
	 */
	public static String getOrgCodeFromCursor(Cursor organizationsCursor, int position) {
		String orgCode= null;
		if(organizationsCursor.moveToPosition(position)){
			orgCode = organizationsCursor.getString(organizationsCursor.getColumnIndex("code"));
		}
		return orgCode;
	}

	/**
	 * A missing logo file is printed and also yields null.
	 */
	public static Bitmap getOrgLogo(final Context context) {
		Bitmap bm = null;
		try {
			// Like the name and code getters, this gives no logo when no organization is current.
			if (OrganizationDriver.getCurrent() != null)
				bm = getOrgLogo(context, OrganizationDriver
						.getCurrent().getCode());
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		return bm;
	}

	static Bitmap getOrgLogo(final Context context, String orgCode) throws FileNotFoundException {
		Bitmap bm;
		String orgLogoFileName = genarateOrgLogoFileName(orgCode);
		// The stream is closed after decoding; decodeStream returns null for data it cannot
		// decode.
		InputStream is =context.openFileInput(orgLogoFileName);
		bm = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bm;
	}

}
