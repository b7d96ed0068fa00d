/*
 * Applies a server update for the current organization to the local database.
 * synchronizeCurrentOrganizationData fetches one JSON update object through JsonRequester, using
 * the stored update timestamp. interprete then runs the inherited helpers in a fixed order: prune
 * categories and groups whose ids the server no longer lists, upsert the new ones, load the zipped
 * icons, and record the update time. A failure reports through the failure listener and stops the
 * run, and the icon cache is flushed only after full success.
 */
package com.ixtabex.poi.android.data.organizations;

import android.content.Context;
import android.util.Log;

import com.ixtabex.poi.android.adapters.CategoryIconsHolder;
import com.ixtabex.poi.android.data.json.JsonDataRequestFailedException;
import com.ixtabex.poi.android.data.json.JsonRequester;
import com.ixtabex.poi.android.service.OnFailureListener;
import com.ixtabex.poi.android.service.OnProgressListener;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationUpdaterJson extends OrganizationUpdater {

	private static final String TAG = "OrganizationUpdaterJson";

	public OrganizationUpdaterJson(Context context) {
		super(context);
	}

	/**
	 * Each getString or getJSONArray throws JSONException when its key is missing, so a malformed
	 * object stops the run partway; steps already applied, such as the removals, are not rolled
	 * back.
	 */
	private void interprete(JSONObject updateInfo,
			OnProgressListener progressListener, String orgCode)
			throws JSONException, IOException {

		Log.d(TAG, "removeNotIncludedCategories");
		removeNotIncludedCategories(updateInfo
				.getString(EXISTED_CATEGORIES_IDS), orgCode);
		Log.d(TAG, "removeNotIncludedCategoryGroups");
		removeNotIncludedCategoryGroups(updateInfo
				.getString(EXISTED_CATEGORY_GROUPS_IDS), orgCode);
		Log.d(TAG, "updateCategoriesByJson");
		updateCategoriesByJson(updateInfo.getJSONArray(NEW_CATEGORIES), orgCode);
		Log.d(TAG, "updateGroupsByJson");
		updateGroupsByJson(updateInfo.getJSONArray(NEW_CATEGORY_GROUPS),
				orgCode);

		// The icon array length is doubled to give the expected entry count, which only scales
		// progress: with 5 icons the total is 10, so the entry at counter 3 reports 100*3/10 = 30.
		// An empty array gives 0, and the inherited method then reports 100 without downloading.
		loadZipedImages((updateInfo.getJSONArray(NEW_CATEGORY_ICON).length()*2),
				progressListener);

		// Also sets is_loaded to 1, and is reached only when every earlier step returned.
		updateLastUpdateTime(orgCode, updateInfo.getString(LAST_UPDATE_TIME));
	}

	/**
	 * Reads five required fields per category and upserts by id within the organization; a missing
	 * field throws and leaves later entries unprocessed.
	 */
	private void updateCategoriesByJson(JSONArray categoriesData, String orgCode)
			throws JSONException {

		int categoriesCount = categoriesData.length();
		for (int idx = 0; idx < categoriesCount; idx++) {
			JSONObject categoryData = categoriesData.getJSONObject(idx);
			String id = categoryData.getString("id");
			String code = categoryData.getString("code");
			String name = categoryData.getString("name");
			String categoryGroupId = categoryData
					.getString("categoryGroupId");
			String categoryOrder = categoryData
					.getString("categoryOrder");

			updateCategory(orgCode, id, code, name, categoryGroupId,
					categoryOrder);
		}
	}

	/**
	 * Group objects name their order field categoryGroupOrder, which updateGroup stores as
	 * group_order.
	 */
	private void updateGroupsByJson(JSONArray groupsData, String orgCode)
			throws JSONException {
		Log.d(TAG, "updateGroupsByJson, groups data " + groupsData);
		int groupsCount = groupsData.length();
		for (int idx = 0; idx < groupsCount; idx++) {
			JSONObject groupData = groupsData.getJSONObject(idx);
			String id = groupData.getString("id");
			String name = groupData.getString("name");
			String groupOrder = groupData.getString("categoryGroupOrder");

			updateGroup(orgCode, id, name, groupOrder);
		}
	}

	@Override
	public void synchronizeCurrentOrganizationData(
			OnProgressListener progressListener, OnFailureListener failureListener) {
		final String orgCode = OrganizationDriver.getCurrent().getCode();
		final long lastUpdateTime = OrganizationDriver.getCurrent()
				.getUpdateTimestamp();
		Log.d(TAG, "last update time " + lastUpdateTime);
		JSONObject updateInfo = null;
		// obtain update info from server
		try {
			updateInfo = JsonRequester.getUpdateInfo(lastUpdateTime);
			Log.d(TAG, "org update data received " + updateInfo);
		} catch (JsonDataRequestFailedException e1) {
			Log.d(TAG, "Receive org.update info JsonDataRequestFailedException: "
					+ e1.getMessage());
			// Request or parse failures report through failureListener and leave the database
			// untouched.
			failureListener.onFailure();
			return;
		} catch (JSONException e1) {
			Log.d(TAG, "Receive org.update info JSONException: "
					+ e1.getMessage());
			failureListener.onFailure();
			return;
		}
		// update local database
		try {
			Log.d(TAG, "starting interpretation...");
			interprete(updateInfo, progressListener, orgCode);
		} catch (JSONException e) {
			e.printStackTrace();
			failureListener.onFailure();
			return;
		} catch (IOException e) {
			// The icons could not be loaded; the last update time is not advanced either.
			failureListener.onFailure();
			return;
		}
		//finaly, flush memory cash of icons for categories and POI
		CategoryIconsHolder.flushIcons();
	}
}
