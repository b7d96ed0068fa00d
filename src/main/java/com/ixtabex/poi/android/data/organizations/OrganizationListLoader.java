/*
 * Replaces the provider's organization table with a list that a subclass supplies as a Cursor.
 * sync takes the production loader from the factory, runs loadOrganizations and then synchronizes
 * the language. loadOrganizations runs the pre-loading callback on the calling thread, then
 * downloads, deletes and saves on a worker thread and blocks until that thread ends, so the later
 * callbacks have run before it returns. Subclasses implement downloadOrganizations and may
 * override how each logo is fetched.
 */
package com.ixtabex.poi.android.data.organizations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixtabex.poi.android.Localization;
import com.ixtabex.poi.android.data.service.DataRequestFailedException;
import com.ixtabex.poi.android.provider.POIData;

public abstract class OrganizationListLoader {
	public static final String IS_ORGANIZATION_LOADING_CONFIRMED = "is orgnization loading confirmed?";
	/**
	 * Preference key set to true once a non-empty organization list has been saved.
	 */
	public static final String IS_ORGANIZATIONS_LOADED = "is organizations loaded?";
	private static final String TAG = "OrganizationListLoader";
	
    public static boolean isDownloaded(Context context){
    	Cursor cur = context.getContentResolver().query(POIData.Organization.CONTENT_URI, null, null, null, null);
    	int cnt = cur.getCount();
    	cur.close();
        return cnt > 0;
    }
	
	public static void sync(Context context, Runnable preLoadingCallback, Runnable postLoadingCallback, Runnable postDataRequestFaltureCallback){
		OrganizationListLoaderFactory.createLoader(
				OrganizationListLoaderFactory.PRODUCTION
			).loadOrganizations(
					context, 
					preLoadingCallback, 
					postLoadingCallback, 
					postDataRequestFaltureCallback
			);
		Localization.getInstance().synchronizeLanguage(context);
	}

	protected abstract Cursor downloadOrganizations(Context context) throws DataRequestFailedException;
	
	protected void loadOrganizationLogo(Context context, String orgCode, String logoPath){
		OrganizationUpdater.downloadFile(context, logoPath, Organizations.genarateOrgLogoFileName(orgCode));		
	}
	
	public void loadOrganizations(final Context context, 
			Runnable preLoadingCallback, 
			final Runnable postLoadingCallback,
			final Runnable postDataRequestFaltureCallback){
		if (preLoadingCallback != null)
			preLoadingCallback.run();
		
		Thread loader = new Thread(){
			public void run(){
				try{
					Log.d(TAG, "Loading organizations.");
					Cursor organizationsCur = downloadOrganizations(context);
					Log.d(TAG, "Organizations loaded.");
					// The old rows are deleted only after the download has returned, so a failed
					// request leaves the table unchanged.
					context.getContentResolver().delete(POIData.Organization.CONTENT_URI, null, null);
					saveOrganizations(context, organizationsCur);
				}
				catch(DataRequestFailedException error){
					Log.d(TAG, "Running onFaltureCallback.");			
					if (postDataRequestFaltureCallback != null)
						postDataRequestFaltureCallback.run();					
				}
				// Runs after both success and failure; on failure, the failure callback runs
				// first.
				if (postLoadingCallback != null)
					postLoadingCallback.run();			
			}
		};
		Log.d(TAG, "Starting Loading organizations.");		
		loader.start();
		try {
			// Joining makes the whole load synchronous for the caller, even though the work
			// happens on a separate thread.
			loader.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * name, code and host use getColumnIndexOrThrow outside any try block, so a missing column
	 * throws. Each optional field sits in its own try block, and a missing one is simply left out
	 * of the row.
	 */
	public void saveOrganizations(Context context, Cursor orgs){
		int count = orgs.getCount();
						
		for (int i=0; i<count; ++i) {
			orgs.moveToPosition(i);
			ContentValues values = new ContentValues();

			values.put("name", orgs.getString(orgs.getColumnIndexOrThrow("name")));
			String orgCode = orgs.getString(orgs.getColumnIndexOrThrow("code"));
			values.put("code", orgCode);
			values.put("host", orgs.getString(orgs.getColumnIndexOrThrow("host")));
			try{
				values.put("description", orgs.getString(orgs.getColumnIndexOrThrow("description")));
			} catch(RuntimeException e){
			}
			try{
				String mobileLogoRelativePath = orgs.getString(orgs.getColumnIndexOrThrow("mobileLogoPath"));
				values.put("mobileLogoPath", mobileLogoRelativePath);
				// The logo is fetched only when the column exists, and before the row is inserted.
				loadOrganizationLogo(context, orgCode, mobileLogoRelativePath);				
			} catch(RuntimeException e){
			}
			try{
				// A null bound becomes a fixed default: north 52.14, south 52.02, west 4.90, east
				// 5.00. A missing column ends the block, so bounds after it are skipped while
				// those already put are kept.
				values.put("north", orgs.isNull(orgs.getColumnIndexOrThrow("north")) ? 52.14 : orgs.getDouble(orgs.getColumnIndexOrThrow("north")));
				values.put("south", orgs.isNull(orgs.getColumnIndexOrThrow("south")) ? 52.02 : orgs.getDouble(orgs.getColumnIndexOrThrow("south")));
				values.put("west",  orgs.isNull(orgs.getColumnIndexOrThrow("west" )) ? 04.90 : orgs.getDouble(orgs.getColumnIndexOrThrow("west" )));
				values.put("east",  orgs.isNull(orgs.getColumnIndexOrThrow("east" )) ? 05.00 : orgs.getDouble(orgs.getColumnIndexOrThrow("east" )));
			} catch(RuntimeException e){	
			}
			
			String welcomeMessage = null;
			try{
				welcomeMessage = orgs.getString(orgs.getColumnIndexOrThrow("welcomeMessage"));
			} catch (RuntimeException e) {
			}
			// A missing column and a null value both give an empty welcome message.
			if (welcomeMessage == null){
				welcomeMessage = "";
			}
			values.put("welcomeMessage", welcomeMessage);
						
			values.put("update_time", 0);

			Log.d(TAG, "inserting organization "+values);
			context.getContentResolver().insert(POIData.Organization.CONTENT_URI, values);
		}
		// An empty list leaves the loaded flag unchanged.
		if (count > 0){
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_ORGANIZATIONS_LOADED, true).commit();
		}
	}
}
