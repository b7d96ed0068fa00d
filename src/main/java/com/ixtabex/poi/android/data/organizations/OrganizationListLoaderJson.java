/*
 * Fetches the organization list as a JSON array from the fixed test URL through JsonRequester. It
 * wraps the array in a JsonObjectCursor for saveOrganizations to read. A failed request propagates
 * as JsonDataRequestFailedException.
 */
package com.ixtabex.poi.android.data.organizations;

import android.content.Context;
import android.database.Cursor;

import com.ixtabex.poi.android.data.json.JsonDataRequestFailedException;
import com.ixtabex.poi.android.data.json.JsonRequester;
import com.ixtabex.poi.android.provider.JsonObjectCursor;

import org.json.JSONArray;

public class OrganizationListLoaderJson extends OrganizationListLoader {
	public static final String ORGANIZATION_LIST_TEST_URL = "http://tst.demo.mapvista.example/";

	@Override
	protected Cursor downloadOrganizations(Context context)  throws JsonDataRequestFailedException{
		
		JSONArray array = JsonRequester.getAllOrganizations(ORGANIZATION_LIST_TEST_URL);
		
		return new JsonObjectCursor(array);
	}
}
