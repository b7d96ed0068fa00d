/*
 * Exposes a SQLite database of categories, category groups, locations, favorites,
 * favorite-to-category links and organizations through a single ContentProvider. A static
 * UriMatcher turns each incoming URI into an integer code, and query, insert, update, delete and
 * getType each switch on that code to pick the table and WHERE clause. Collection URIs for
 * categories, groups and favorites are narrowed to the current organization code and, where the
 * table has one, the current language, by string helpers that append GLOB conditions unless the
 * caller's selection already names that column. Every change calls notifyChange on the URI, and
 * query cursors register for that same URI so observers refresh.
 */
package com.ixtabex.poi.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixtabex.poi.android.Localization;
import com.ixtabex.poi.android.data.db.PoiDBHelper;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;

import java.text.MessageFormat;

/**
 * The database handle is opened once in onCreate and reused by every later call, so onCreate must
 * run before any other method.
 */
public class POIDataProvider extends ContentProvider {
	private static final String TAG = "POIDataProvider";

	/**
	 * Codes returned by sUriMatcher; their values only need to be distinct, and each plural code
	 * addresses a table while each _ID code addresses one row by its numeric path segment.
	 */
	private static final int CATEGORIES = 1;
	private static final int CATEGORY_ID = 2;
	private static final int CATEGORY_GROUPS = 3;
	private static final int CATEGORY_GROUP_ID = 4;

	private static final int LOCATIONS = 11;
	private static final int LOCATION_ID = 12;

	/**
	 * Matches category/{groupId}/bygroupid, where the middle segment is compared against
	 * category_group_id rather than _id.
	 */
	private static final int CATEGORY_BY_GROUP_EXTERNAL_ID = 13;

	private static final int FAVORITES = 14;
	private static final int FAVORITE_ID = 15;

	private static final int FAVORITE_CATEGORIES = 16;
	private static final int FAVORITE_CATEGORY_ID = 17;

	private static final int ORGANIZATIONS = 18;
	private static final int ORGANIZATION_ID = 19;

	/**
	 * Matches organization/nolang, which reads organizations without the language filter applied
	 * to the plain organization URI.
	 */
	private static final int ORGANIZATIONS_NO_LANGUAGE = 20;

	/**
	 * Built once in the static block at the end of the class and only read afterwards.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * Writable connection obtained in onCreate and shared by all operations for the provider's
	 * lifetime.
	 */
	private SQLiteDatabase poiDB;
	private PoiDBHelper poiDBHelper;

	/**
	 * Adds a language condition to a selection unless it already filters on lang; null, "" and the
	 * match-all "1" are replaced outright, so with language fr, "1" becomes lang GLOB 'fr' and
	 * "name = ?" becomes name = ? AND lang GLOB 'fr'.
	 */
	private String appendLangToWhereCloseIfNeeded(String pWhere, String language) {
		String resulting;
		if (pWhere != null && !(pWhere.equals("1")) && !(pWhere.equals("")))
			resulting = !pWhere.contains("lang GLOB") && !pWhere.contains("lang =") ? pWhere + " AND lang GLOB '" + language + "'" : pWhere;
		else
			resulting = "lang GLOB '" + language + "'";

		return resulting;
	}

	/**
	 * Same scheme as the language helper but for org_code; with code ABC, a null selection becomes
	 * org_code GLOB 'ABC', and a selection already containing org_code = is returned unchanged.
	 */
	private String appendOrgCodeToWhereCloseIfNeeded(String pWhere, String code) {
		String resulting;
		if (pWhere != null && !(pWhere.equals("1")) && !(pWhere.equals("")))
			resulting = !pWhere.contains("org_code GLOB") && !pWhere.contains("org_code =") ? pWhere + " AND org_code GLOB '" + code + "'" : pWhere;
		else
			resulting = "org_code GLOB '" + code + "'";

		return resulting;
	}

	/**
	 * Joins an optional caller selection onto an _id clause; for "name = ?" the result is " AND
	 * (name = ?)", and the parentheses keep any OR inside the caller's text from escaping the _id
	 * test.
	 */
	private static String appendWhereClause(String where) {
		return (!TextUtils.isEmpty(where)) ? " AND (" + where + ")" : "";
	}

	/**
	 * Turns a path segment into a quoted SQL string; an already-quoted value is unwrapped first so
	 * it is not quoted twice, for example 'O''Brien' becomes O'Brien and then 'O''Brien' again,
	 * while abc becomes 'abc'.
	 */
	private static String toSqlLiteral(String value) {
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
			value = value.substring(1, value.length() - 1).replace("''", "'");
		return DatabaseUtils.sqlEscapeString(value);
	}

	/**
	 * Fills in the current language only when the caller supplied none, so an explicit lang value
	 * in the insert always wins.
	 */
	private void insertLangCodeIfNeed(ContentValues iv) {
		if (!iv.containsKey("lang"))
			iv.put("lang", Localization.getInstance().getLanguage());
	}

	/**
	 * Fills in org_code only when absent; the caller passes the code so the lookup happens at the
	 * call site.
	 */
	private void insertOrgCodeIfNeed(ContentValues iv, String orgCode) {
		if (!iv.containsKey("org_code"))
			iv.put("org_code", orgCode);
	}

	/**
	 * Returns the number of rows removed from the table chosen by the URI; unknown URIs throw
	 * before any notification is sent.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String orgCode;
		switch (sUriMatcher.match(uri)) {
			case CATEGORIES:
				orgCode = OrganizationDriver.getCurrent().getCode();
				count = poiDB.delete("category",
						appendOrgCodeToWhereCloseIfNeeded(appendLangToWhereCloseIfNeeded(selection, Localization.getInstance().getLanguage()), orgCode)
						, selectionArgs);
				break;
			case CATEGORY_ID:
				String categoryId = uri.getPathSegments().get(1);
				// Row deletes by _id add only the language condition, not the organization code,
				// so the _id alone fixes the row within any organization.
				count = poiDB.delete("category", "_id=" + categoryId + appendWhereClause(appendLangToWhereCloseIfNeeded(selection, Localization.getInstance().getLanguage())), selectionArgs);
				break;
			case CATEGORY_GROUPS:
				orgCode = OrganizationDriver.getCurrent().getCode();
				count = poiDB.delete("category_group",
						appendOrgCodeToWhereCloseIfNeeded(appendLangToWhereCloseIfNeeded(selection, Localization.getInstance().getLanguage()), orgCode)
						, selectionArgs);
				break;
			case CATEGORY_GROUP_ID:
				String groupId = uri.getPathSegments().get(1);
				count = poiDB.delete("category_group", "_id=" + groupId + appendWhereClause(appendLangToWhereCloseIfNeeded(selection, Localization.getInstance().getLanguage())), selectionArgs);
				break;
			case LOCATIONS:
				count = poiDB.delete("location", selection, selectionArgs);
				break;
			case LOCATION_ID:
				String locationId = uri.getPathSegments().get(1);
				count = poiDB.delete("location", "_id=" + locationId + appendWhereClause(selection), selectionArgs);
				break;
			case FAVORITES:
				orgCode = OrganizationDriver.getCurrent().getCode();
				count = poiDB.delete("favorites", appendOrgCodeToWhereCloseIfNeeded(selection, orgCode), selectionArgs);
				break;
			case FAVORITE_ID:
				String idStr = uri.getPathSegments().get(1);
				count = poiDB.delete("favorites", "_id=" + idStr + appendWhereClause(selection), selectionArgs);

				// also clear all categories from favorite; the clause has no placeholders
				poiDB.delete("favorite_category", "favorite_id=" + idStr, null);

				break;
			// Removes every link of the favorite in segment 1; the caller's selection and
			// arguments are ignored here.
			case FAVORITE_CATEGORIES:
				idStr = uri.getPathSegments().get(1);
				count = poiDB.delete("favorite_category", "favorite_id=" + idStr, null);

				break;
			case FAVORITE_CATEGORY_ID:
				// For favorites/{favoriteId}/categories/{rowId}, the row id is resolved through
				// this provider's own query to read that category's id column, and the link table
				// is keyed by that value rather than by _id.
				String favId = uri.getPathSegments().get(1);
				Uri categoryURI = Uri.withAppendedPath(POIData.Category.CONTENT_URI, uri.getPathSegments().get(3));
				Cursor cat = query(categoryURI, null, null, null, null);
				cat.moveToFirst();
				String catId = cat.getString(cat.getColumnIndex("id"));
				cat.close();

				// Produces favorite_id=? AND category_id GLOB ?, with both values bound as
				// arguments instead of concatenated.
				String favCategoryClause = MessageFormat.format("{0}=? AND {1} GLOB ?", "favorite_id", "category_id");
				count = poiDB.delete("favorite_category", favCategoryClause, new String[] {favId, catId});

				break;
			case ORGANIZATIONS:
				count = poiDB.delete("organization", appendLangToWhereCloseIfNeeded(selection, Localization.getInstance().getLanguage()), selectionArgs);

				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Sent even when count is zero, so observers of the URI are notified after any recognised
		// delete.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Maps match codes to MIME types; codes without a case here, such as the favorite-category,
	 * organization-by-id and nolang paths, fall to the default and throw.
	 */
	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
			case CATEGORIES:
				return "vnd.android.cursor.dir/vnd.yukon.category";

			case CATEGORY_ID:
				return "vnd.android.cursor.item/vnd.yukon.category";

			case CATEGORY_BY_GROUP_EXTERNAL_ID:
				return "vnd.android.cursor.dir/vnd.yukon.category";

			case FAVORITES:
				return "vnd.android.cursor.dir/vnd.yukon.favorites";

			case FAVORITE_ID:
				return "vnd.android.cursor.item/vnd.yukon.favorite";

			case CATEGORY_GROUPS:
				return "vnd.android.cursor.dir/vnd.yukon.categorygroup";

			case CATEGORY_GROUP_ID:
				return "vnd.android.cursor.item/vnd.yukon.categorygroup";

			case LOCATIONS:
				return "vnd.android.cursor.dir/vnd.yukon.locations";

			case LOCATION_ID:
				return "vnd.android.cursor.item/vnd.yukon.location";

			case ORGANIZATIONS:
				return "vnd.android.cursor.dir/vnd.yukon.organization";

			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * Returns the URI of the new row, or for a favorite-category link the URI of the favorite;
	 * language and organization code are added to the values first where the table is scoped by
	 * them.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		long rowId;

		switch (sUriMatcher.match(uri)) {

			case CATEGORY_GROUPS:
				insertLangCodeIfNeed(initialValues);
				insertOrgCodeIfNeed(initialValues, OrganizationDriver.getCurrent().getCode());
				rowId = poiDB.insert("category_group", null, initialValues);
				// SQLiteDatabase.insert returns -1 on failure, so a non-positive id skips the
				// return and reaches the SQLException after the switch.
				if (rowId > 0) {
					Uri categoryGroupUri = ContentUris.withAppendedId(POIData.CategoryGroup.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(uri, null);
					return categoryGroupUri;
				}
				break;

			case CATEGORIES:
				insertLangCodeIfNeed(initialValues);
				insertOrgCodeIfNeed(initialValues, OrganizationDriver.getCurrent().getCode());
				rowId = poiDB.insert("category", null, initialValues);
				if (rowId > 0) {
					Uri categoryUri = ContentUris.withAppendedId(POIData.Category.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(uri, null);
					return categoryUri;
				}
				break;

			case FAVORITES:
				insertOrgCodeIfNeed(initialValues, OrganizationDriver.getCurrent().getCode());
				rowId = poiDB.insert("favorites", null, initialValues);
				if (rowId > 0) {
					Uri favoriteUri = ContentUris.withAppendedId(POIData.Favorite.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(uri, null);
					return favoriteUri;
				}
				break;

			case FAVORITE_CATEGORY_ID:
				// path segments: favorites/{favoriteId}/categories/{categoryRowId}
				String favId = uri.getPathSegments().get(1);
				// The category lookup happens before the insert so the link stores the category's
				// id column, matching how delete and the join in query compare it.
				Uri categoryURI = Uri.withAppendedPath(POIData.Category.CONTENT_URI, uri.getPathSegments().get(3));
				Cursor cat = query(categoryURI, null, null, null, null);
				cat.moveToFirst();
				String catId = cat.getString(cat.getColumnIndex("id"));
				cat.close();

				ContentValues favCategory = new ContentValues();
				favCategory.put("favorite_id", favId);
				favCategory.put("category_id", catId);

				rowId = poiDB.insert("favorite_category", null, favCategory);
				if (rowId > 0) {
					// Returns the favorite's URI built from segment 1, not the id of the new link
					// row.
					Uri favoriteUri = ContentUris.withAppendedId(POIData.Favorite.CONTENT_URI, Long.valueOf(favId));
					getContext().getContentResolver().notifyChange(uri, null);
					return favoriteUri;
				}
				break;
			case LOCATIONS:
				// insertOrThrow raises SQLException itself on a constraint failure instead of
				// returning -1.
				rowId = poiDB.insertOrThrow("location", null, initialValues);
				if (rowId > 0) {
					Uri locationUri = ContentUris.withAppendedId(POIData.Location.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(uri, null);
					return locationUri;
				}
				break;
			case ORGANIZATIONS:
				insertLangCodeIfNeed(initialValues);
				rowId = poiDB.insert("organization", null, initialValues);
				if (rowId > 0) {
					Uri organizationUri = ContentUris.withAppendedId(POIData.Organization.CONTENT_URI, rowId);
					getContext().getContentResolver().notifyChange(uri, null);
					return organizationUri;
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Reached only when a recognised table rejected the row.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Returns false when no writable database could be obtained, which tells the platform the
	 * provider failed to start.
	 */
	@Override
	public boolean onCreate() {
		Context context = getContext();
		poiDBHelper = new PoiDBHelper(context, null);
		poiDB = poiDBHelper.getWritableDatabase();

		return (poiDB == null) ? false : true;
	}

	/**
	 * Builds a query whose fixed WHERE part comes from the URI; SQLiteQueryBuilder ANDs the
	 * caller's selection onto it, and each case supplies a default sort used when sortOrder is
	 * empty.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy;

		switch (sUriMatcher.match(uri)) {

			case FAVORITES:
				qb.setTables("favorites");
				// The null input makes the helper produce a bare org_code condition as the
				// builder's base WHERE.
				qb.appendWhere(appendOrgCodeToWhereCloseIfNeeded(null, OrganizationDriver.getCurrent().getCode()));
				orderBy = TextUtils.isEmpty(sortOrder) ? "name ASC" : sortOrder;
				break;

			case FAVORITE_ID:
				qb.setTables("favorites");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				orderBy = TextUtils.isEmpty(sortOrder) ? "name ASC" : sortOrder;
				break;

			case CATEGORIES:
				qb.setTables("category");
				// Organization is applied first and language second, so with code ABC and language
				// fr the base WHERE is org_code GLOB 'ABC' AND lang GLOB 'fr'.
				qb.appendWhere(appendLangToWhereCloseIfNeeded(appendOrgCodeToWhereCloseIfNeeded(null, OrganizationDriver.getCurrent().getCode()), Localization.getInstance().getLanguage()));
				orderBy = TextUtils.isEmpty(sortOrder) ? "category_order ASC" : sortOrder;
				break;

			case CATEGORY_ID:
				qb.setTables("category");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				orderBy = TextUtils.isEmpty(sortOrder) ? "category_order ASC" : sortOrder;
				break;

			case CATEGORY_BY_GROUP_EXTERNAL_ID:
				qb.setTables("category");
				// For category/17/bygroupid the segment becomes the literal '17', giving
				// category_group_id GLOB '17' followed by the organization and language
				// conditions.
				qb.appendWhere(appendLangToWhereCloseIfNeeded(appendOrgCodeToWhereCloseIfNeeded("category_group_id GLOB " + toSqlLiteral(uri.getPathSegments().get(1)), OrganizationDriver.getCurrent().getCode()), Localization.getInstance().getLanguage()));
				orderBy = TextUtils.isEmpty(sortOrder) ? "category_order ASC" : sortOrder;
				break;

			case CATEGORY_GROUPS:
				qb.setTables("category_group");
				qb.appendWhere(appendLangToWhereCloseIfNeeded(appendOrgCodeToWhereCloseIfNeeded(null, OrganizationDriver.getCurrent().getCode()), Localization.getInstance().getLanguage()));
				orderBy = TextUtils.isEmpty(sortOrder) ? "group_order ASC" : sortOrder;
				break;

			case CATEGORY_GROUP_ID:
				qb.setTables("category_group");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				orderBy = TextUtils.isEmpty(sortOrder) ? "group_order ASC" : sortOrder;
				break;

			case LOCATIONS:
				qb.setTables("location");
				orderBy = TextUtils.isEmpty(sortOrder) ? "name ASC" : sortOrder;
				break;

			case LOCATION_ID:
				qb.setTables("location");
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				orderBy = TextUtils.isEmpty(sortOrder) ? "name ASC" : sortOrder;
				break;

			case FAVORITE_CATEGORIES:
				Log.d(TAG, "Select categories for favoriteId=" + uri.getPathSegments().get(1));
				// Links are matched by GLOB between the category's id column and the stored
				// category_id, the same values written by the favorite-category insert.
				qb.setTables("category LEFT OUTER JOIN favorite_category ON (category.id GLOB favorite_category.category_id)");
				qb.appendWhere(appendLangToWhereCloseIfNeeded("favorite_id = " + uri.getPathSegments().get(1), Localization.getInstance().getLanguage()));
				orderBy = TextUtils.isEmpty(sortOrder) ? "category_order ASC" : sortOrder;
				break;

			case ORGANIZATIONS:
				qb.setTables("organization");
				qb.appendWhere(appendLangToWhereCloseIfNeeded(null, Localization.getInstance().getLanguage()));
				orderBy = null;
				break;
			// No language or organization condition is added, so every organization row is
			// returned, unsorted unless the caller's selection narrows it.
			case ORGANIZATIONS_NO_LANGUAGE:
				qb.setTables("organization");
				orderBy = null;
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Grouping and having are unused; orderBy may be null for organizations, leaving SQLite's
		// natural row order.
		Cursor c = qb.query(poiDB, projection, selection, selectionArgs, null, null, orderBy);

		// Ties the cursor to the request URI so a notifyChange on that URI marks it for refresh.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns the number of rows changed; collection URIs add scope conditions as in delete, while
	 * _id URIs add only the caller's selection.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;

		// Read before the switch, so the current organization is looked up even for cases that do
		// not use the code.
		String code = OrganizationDriver.getCurrent().getCode();
		switch (sUriMatcher.match(uri)) {
			case CATEGORIES:
				count = poiDB.update("category", values,
						appendOrgCodeToWhereCloseIfNeeded(appendLangToWhereCloseIfNeeded(selection, Localization.getInstance().getLanguage()), code)
						, selectionArgs);
				break;
			case CATEGORY_GROUPS:
				count = poiDB.update("category_group", values, appendOrgCodeToWhereCloseIfNeeded(appendLangToWhereCloseIfNeeded(selection, Localization.getInstance().getLanguage()), code), selectionArgs);
				break;
			case CATEGORY_GROUP_ID:
				String groupId = uri.getPathSegments().get(1);
				count = poiDB.update("category_group", values, "_id=" + groupId + appendWhereClause(selection), selectionArgs);
				break;
			case CATEGORY_ID:
				String categoryId = uri.getPathSegments().get(1);
				count = poiDB.update("category", values, "_id=" + categoryId + appendWhereClause(selection), selectionArgs);
				break;
			case FAVORITES:
				count = poiDB.update("favorites", values, appendOrgCodeToWhereCloseIfNeeded(selection, code), selectionArgs);
				break;
			case FAVORITE_ID:
				String idFav = uri.getPathSegments().get(1);
				count = poiDB.update("favorites", values, "_id=" + idFav + appendWhereClause(selection), selectionArgs);
				break;
			case LOCATIONS:
				count = poiDB.update("location", values, selection, selectionArgs);
				break;
			case LOCATION_ID:
				String locationId = uri.getPathSegments().get(1);
				count = poiDB.update("location", values, "_id=" + locationId + appendWhereClause(selection), selectionArgs);
				break;
			case ORGANIZATIONS:
				count = poiDB.update("organization", values, appendLangToWhereCloseIfNeeded(selection, Localization.getInstance().getLanguage()), selectionArgs);
				break;
			case ORGANIZATION_ID:
				String organizationId = uri.getPathSegments().get(1);
				count = poiDB.update("organization", values, "_id=" + organizationId + appendWhereClause(selection), selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// NO_MATCH makes unregistered paths return -1, which every switch sends to its default
		// branch.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "category", CATEGORIES);
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "category/#", CATEGORY_ID);

		// Both the text and numeric forms of the group segment map to one code; the extra
		// bygroupid segment keeps these apart from category/#.
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "category/*/bygroupid", CATEGORY_BY_GROUP_EXTERNAL_ID);
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "category/#/bygroupid", CATEGORY_BY_GROUP_EXTERNAL_ID);

		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "category_group", CATEGORY_GROUPS);
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "category_group/#", CATEGORY_GROUP_ID);

		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "location", LOCATIONS);
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "location/#", LOCATION_ID);

		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "favorites", FAVORITES);
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "favorites/#", FAVORITE_ID);

		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "favorites/#/categories", FAVORITE_CATEGORIES);
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "favorites/#/categories/#", FAVORITE_CATEGORY_ID);

		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "organization", ORGANIZATIONS);
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "organization/#", ORGANIZATION_ID);
		// The literal nolang is not numeric, so it never matches organization/# and reaches its
		// own code.
		sUriMatcher.addURI("com.ixtabex.poi.android.provider", "organization/nolang", ORGANIZATIONS_NO_LANGUAGE);
	}

}
