/*
 * Keeps one process-wide current organization in a static field, built from a content-provider row
 * chosen by the code stored in default shared preferences. init reads the stored code and checks
 * that a matching row exists, then makeCurrent loads the row, derives the service base URLs from
 * its host, sets it as current and writes the code back to preferences. getCurrent and
 * confirmWelcomeMsg throw OrganizationIsNotSetException until init or makeCurrent has succeeded.
 * The other helpers answer questions about the stored code or the table by counting matching rows.
 */
package com.ixtabex.poi.android.data.organizations;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixtabex.poi.android.provider.POIData;

public class OrganizationDriver {
	public static final String SHARED_PREFERENCE_KEY_CURRENT_ORGANIZATION = "current_organization";
	private static final String ICON_PATH_SEGMENT = "/";
	private static final String WS_POISERVICE_NAME_SEGMENT = "/";
	private static final String JSON_POISERVICE_NAME_SEGMENT = "/mobile/";

	/**
	 * Null until makeCurrent succeeds, and shared by every static method here; nothing in this
	 * class sets it back to null.
	 */
	private static Organization current;
		
	public static void confirmWelcomeMsg(Context context){
		if (current == null)
			throw new OrganizationIsNotSetException();
		
		// The in-memory flag is set before the provider update, so the current object reflects the
		// confirmation even if no row is updated.
		current.setIsWelcomeMessageComfirmed(true);
		ContentValues values = new ContentValues();
		values.put("is_welcome_msg_comfirmed", true);
		// GLOB compares case-sensitively, and a code with no *, ? or [ characters matches only
		// itself.
		context.getContentResolver().update(POIData.Organization.CONTENT_URI, values, 
				"code GLOB ?", new String[]{current.getCode()});
		
	}
	
	public static Organization getCurrent() throws OrganizationIsNotSetException{
		if (current == null)
			throw new OrganizationIsNotSetException();
			
		return current;
	}
	
	public static void init(Context context) throws NoOrgCodePresentException, NoSuchOrganizationInDBException{
		String code = loadCode(context);
		makeCurrent(context, code);
	}

	/**
	 * Checks only that preferences hold a code; it never queries the provider.
	 */
	public static boolean isCandidateOrgCodePresent(Context context){
		try {
			retreiveOrgCodeFromContext(context);
			return true;
		} catch (NoOrgCodePresentException e) {
			return false;
		}
	}

	/**
	 * With no stored code, this throws NoOrgCodePresentException instead of returning false.
	 */
	public static boolean isCandidateOrganizationPresentInDB(Context context) throws NoOrgCodePresentException{
		String orgCode = retreiveOrgCodeFromContext(context);
		Cursor orgsCur = context.getContentResolver().query(POIData.Organization.CONTENT_URI, null, 
				"code=?", new String[]{orgCode}, null);
		int orgCnt = orgsCur.getCount();
		orgsCur.close();
		return orgCnt != 0;
	}
	
	/**
	 * Queries the "/nolang" path appended to the organization URI and counts rows for the current
	 * code whose confirmation flag is stored as 1.
	 */
	public static boolean isConfirmedInOtherLanguages(Context context){
		Cursor cur = context.getContentResolver().query(
				Uri.withAppendedPath(POIData.Organization.CONTENT_URI, "/nolang"), 
				null, 
				"code=? AND is_welcome_msg_comfirmed=?", 
				new String[]{current.getCode(), "1"}, 
				null
			);
		boolean result = cur.getCount() > 0; 
		cur.close();
		
		return result;
	}
	
	public static boolean isCurrentOrgSelected(){
		return current != null;
	}
	
	/**
	 * Returns true only when no code is stored, because only NoOrgCodePresentException sets the
	 * result.
	 */
	public static boolean isOrganizationSelectionRequired(Context context){
		boolean result = false;
		try {
			loadCode(context);
		} catch (NoOrgCodePresentException e) {
			result = true;
		} catch (NoSuchOrganizationInDBException e) {
			// a code is stored, so no selection is required
		}
		
		return result;
	}

	public static boolean isOrgsDataPresentInDB(Context context){
		Cursor cur = context.getContentResolver().query(POIData.Organization.CONTENT_URI, null, null, null, null);
		int cnt = cur.getCount();
		cur.close();
		return cnt > 0;
	}
	
	/**
	 * The preference is read before the query, so a missing code is reported ahead of a missing
	 * row; the code is returned only if at least one row has it.
	 */
	private static String loadCode(Context context) throws NoOrgCodePresentException, NoSuchOrganizationInDBException{
		String code = retreiveOrgCodeFromContext(context);
					
		Cursor cur = context.getContentResolver().query(POIData.Organization.CONTENT_URI, null, 
				"code=?",	new String[]{code},
				null);
		int cnt = cur.getCount();
		cur.close();
		
		if (cnt < 1)
			throw new NoSuchOrganizationInDBException();
					
		return code;
	}
	
	/**
	 * current is replaced only after revertFromDB succeeds, so an unknown code leaves the previous
	 * organization in place; storeCode runs last because it reads the code from current.
	 */
	public static void makeCurrent(Context context, String orgCode) throws NoSuchOrganizationInDBException{
		if (orgCode == null)
			throw new IllegalArgumentException("orgCode cann't be null");

		Organization org = new Organization();
		org.setCode(orgCode);
		
		revertFromDB(context, org);
		setHosts(org.getHost(), org);
		
		current = org;
		storeCode(context);
	}
	
	private static String retreiveOrgCodeFromContext(Context context) throws NoOrgCodePresentException{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String code = settings.getString(SHARED_PREFERENCE_KEY_CURRENT_ORGANIZATION, null);
		if (code == null)
			throw new NoOrgCodePresentException();
		
		return code;
	}
	
	/**
	 * Fills org from the first row matching its code. The integer flags count as true when
	 * nonzero.
	 */
	private static void revertFromDB(Context context, Organization org) throws NoSuchOrganizationInDBException{
		Cursor orgsCur = context.getContentResolver().query(POIData.Organization.CONTENT_URI, null, 
				"code=?", new String[]{org.getCode()}, null);
		if (orgsCur.getCount() < 1) {
			orgsCur.close();
			throw new NoSuchOrganizationInDBException();
		}
		
		orgsCur.moveToFirst();
							
		org.setId(orgsCur.getString(orgsCur.getColumnIndex("_id")));
		org.setName(orgsCur.getString(orgsCur.getColumnIndex("name")));
		org.setDescription(orgsCur.getString(orgsCur.getColumnIndex("description")));		
		org.setWelcomeMessage(orgsCur.getString(orgsCur.getColumnIndex("welcomeMessage")));
		org.setHost(orgsCur.getString(orgsCur.getColumnIndex("host")));
		org.setIsWelcomeMessageComfirmed(orgsCur.getInt(orgsCur.getColumnIndex("is_welcome_msg_comfirmed")) != 0);
		org.setIsLoaded(orgsCur.getInt(orgsCur.getColumnIndex("is_loaded")) != 0);
		org.setUpdateTimestamp(orgsCur.getLong(orgsCur.getColumnIndex("update_time")));
		String mobileLogoPath = orgsCur.getString(orgsCur.getColumnIndex("mobileLogoPath"));
		org.setEast(orgsCur.getDouble(orgsCur.getColumnIndex("east")));
		org.setNorth(orgsCur.getDouble(orgsCur.getColumnIndex("north")));
		org.setSouth(orgsCur.getDouble(orgsCur.getColumnIndex("south")));
		org.setWest(orgsCur.getDouble(orgsCur.getColumnIndex("west")));
		orgsCur.close();
	}

	private static void setHosts(String host, Organization org) {
		org.setSoapBase(host + WS_POISERVICE_NAME_SEGMENT);
		org.setJsonBase(host + JSON_POISERVICE_NAME_SEGMENT);
		org.setPhotoBase(host);		
		org.setIconsBase(host + ICON_PATH_SEGMENT);	
	}

	private static void storeCode(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes the preference synchronously before returning.
		settings.edit().putString(SHARED_PREFERENCE_KEY_CURRENT_ORGANIZATION, current.getCode()).commit();
	}	
}
