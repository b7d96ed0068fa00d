package com.ixtabex.poi.android.data.organizations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixtabex.poi.android.adapters.CategoryIconsHolder;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.service.OnFailureListener;
import com.ixtabex.poi.android.service.OnProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Base for refreshing the current organization's categories, groups and icons in the content
 * provider; subclasses decide how update data is fetched and call the protected helpers.
 */
public abstract class OrganizationUpdater {

	/**
	 * The query always asks for lastUpdateMSTime=0, so the image archive requested here does not
	 * depend on the stored update time.
	 */
	private static final String MOBILE_UPDATE_URL_PATH_SEGMENT = "/mobile/MobileUpdate?language=en&lastUpdateMSTime=0";
	private static final String TAG = "OrganizationUpdater";

	protected final static String NEW_CATEGORY_GROUPS = "newCategoryGroups";
	protected final static String NEW_CATEGORIES = "newCategories";

	protected final static String EXISTED_CATEGORIES_IDS = "existedCategoriesIds";
	protected final static String EXISTED_CATEGORY_GROUPS_IDS = "existedCategoryGroupsIds";
	protected static final String LAST_UPDATE_TIME = "lastUpdateTime";

	protected static final String NEW_CATEGORY_ICON = "newCategoriesIcons";
	protected static final String NEW_POI_ICON = "newPoiIcons";

	protected ContentResolver contentResolver;
	protected Context context;

	public OrganizationUpdater(Context context) {
		super();
		this.context = context;
		contentResolver = this.context.getContentResolver();
	}

	// wraps a value into a single-quoted SQL literal, escaping embedded quotes
	private static String quoteSqlLiteral(String value) {
		// Doubling single quotes keeps an id or code containing ' inside the literal; a null value
		// becomes the text 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Builds "col NOT IN ('a','b')" from the remaining tokens. Callers check hasMoreTokens first,
	 * because an empty set would give "NOT IN ()".
	 */
	private static StringBuffer buildNotInSetStatement(String columnName,
			StringTokenizer tokenizer) {
		StringBuffer statement = new StringBuffer(columnName + " NOT IN (");
		while (tokenizer.hasMoreTokens()) {
			statement.append(quoteSqlLiteral(tokenizer.nextToken()));

			if (tokenizer.hasMoreTokens())
				statement.append(",");
		}
		statement.append(")");

		return statement;
	}

	private void deleteCategoryIcon(String categoryId, String orgCode) {
		String iconFileName = CategoryIconsHolder
				.generateCategoryIconFileName(categoryId, orgCode);
		context.deleteFile(iconFileName);
	}

	private void deletePoiIcon(String categoryId, String orgCode) {
		String iconFileName = CategoryIconsHolder.generatePoiIconFileName(
				categoryId, orgCode);
		context.deleteFile(iconFileName);
	}

	public static void downloadFile(Context context, String iconUrl,
			String iconFileName) {
		// first check whether the icon is already downloaded
		try {
			// An existing file is kept as is, so an icon is only downloaded once per file name.
			context.openFileInput(iconFileName).close();
		} catch (FileNotFoundException e1) {
			// now file is no exists, so start download it
			if (iconUrl != null)
				try {
					URL url = new URL(iconUrl);
					URLConnection urlConnection = url.openConnection();
					urlConnection.connect();
					// Only responses whose content type mentions "image" are written; otherwise, or
					// with no content type, no file is created and the default icon stays in use.
					if (urlConnection.getContentType() != null && urlConnection.getContentType().contains("image")) {
						InputStream inputStream = urlConnection
								.getInputStream();
						// optional BufferedInputStream
						BufferedInputStream buffReader = new BufferedInputStream(
								inputStream, 10000);
						FileOutputStream outStream = context.openFileOutput(
								iconFileName, Context.MODE_PRIVATE);
						try {
							while (true) {
								// Bytes are read from the raw stream one at a time, not through
								// buffReader.
								int data = inputStream.read();
								if (data == -1) {
									break;
								}
								outStream.write(data);
							}
							outStream.flush();
						} finally {
							outStream.close();
							inputStream.close();
						}
					}
				} catch (IOException e) {
					// use default icon; a partly written file would pass the existence check above
					context.deleteFile(iconFileName);
				}
		} catch (IOException e1) {
			// the file exists; only closing it failed
		}
	}

	private static InputStream obtainInputStreamFromUrl(String urlString)
			throws MalformedURLException, IOException {
		URL url = new URL(urlString);
		URLConnection urlConnection = url.openConnection();
		// set to connection request headers information,
		// which supports gzip and deflate content encoding
		urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		
		urlConnection.connect();
		InputStream inputStream;
		String contentEncoding = urlConnection.getContentEncoding();
		if (contentEncoding != null
				&& contentEncoding.equalsIgnoreCase("gzip")) {
			// convert stream to ungzipped type
			inputStream = new GZIPInputStream(urlConnection.getInputStream());
		} else if (contentEncoding != null
				&& contentEncoding.equalsIgnoreCase("deflate")) {
			// convert stream to ungziped/undeflated type
			inputStream = new InflaterInputStream(
					urlConnection.getInputStream(), new Inflater(true));
		} else {
			inputStream = urlConnection.getInputStream();
		}
		return inputStream;
	}

	private void removeCategories(String orgCode, StringBuffer deleteStatement) {
		String[] projection = null;
		Cursor cursor = contentResolver.query(POIData.Category.CONTENT_URI, projection,
				deleteStatement.toString(), null, null);

		// Icons are removed before the rows, because the same selection is used for both and the
		// codes, which name the icon files, cannot be read once the rows are gone.
		while (cursor.moveToNext()) {
			String categoryCode = cursor.getString(cursor
					.getColumnIndex("code"));
			deleteCategoryIcon(categoryCode, orgCode);
			deletePoiIcon(categoryCode, orgCode);
		}
		contentResolver.delete(POIData.Category.CONTENT_URI,
				deleteStatement.toString(), null);
		cursor.close();
	}

	private void removeCategoryGroups(StringBuffer deleteStatement) {
		contentResolver.delete(POIData.CategoryGroup.CONTENT_URI,
				deleteStatement.toString(), null);
	}

	/**
	 * Streams the update zip from the current organization's host into private storage. Entries
	 * under markers/ or categories/ are renamed to per-organization icon file names, an entry
	 * named exactly "json" keeps its name, and everything else is skipped.
	 */
	protected void loadZipedImages(final int totalImagesCount,
			OnProgressListener progressListener) throws IOException {
		if (totalImagesCount > 0) {
			final int bufferSize = 1024;
			String entryName = null;
			byte[] buf = new byte[bufferSize];
			Organization org = OrganizationDriver.getCurrent();
			final String orgCode = org.getCode();
			String host = org.getHost();
			String url = host + MOBILE_UPDATE_URL_PATH_SEGMENT;
			try {
				InputStream inputStream = obtainInputStreamFromUrl(url);
				FileOutputStream fileOutputStream = null;
				ZipInputStream zipInputStream = new ZipInputStream(
						new BufferedInputStream(inputStream, bufferSize));
				ZipEntry zipEntry = zipInputStream.getNextEntry();
				int count;
				for (int imageCounter = 0; zipEntry != null; zipEntry = zipInputStream
						.getNextEntry(), imageCounter++) {
					entryName = zipEntry.getName();
					File zipEntryFile = new File(entryName);
					// A top-level directory entry ends the whole loop, not just this entry.
					if (zipEntryFile.getParent() == null
							&& (zipEntryFile.isDirectory())) {
						break;
					}
					String[] entryNameBites = null;
					String internalStorageFileName = null;
					String entryNameOutput = entryName;
					if (!entryName.contentEquals("json")) {
						entryNameBites = entryName.split("/");
						// Only names with exactly one folder level are accepted, e.g.
						// "markers/12.png" gives prefix "12".
						if (entryNameBites.length != 2) {
							continue;
						}
						String[] entryFileNameParts = entryNameBites[1].split("\\.");
						if (entryFileNameParts.length == 0) {
							continue;
						}
						String entryNamePrefix = entryFileNameParts[0];
						if (entryNameBites[0].contentEquals("markers")) {
							internalStorageFileName = CategoryIconsHolder
									.generatePoiIconFileName(
											entryNamePrefix, orgCode);
							entryNameOutput = internalStorageFileName;
						}
						if (entryNameBites[0].contentEquals("categories")) {
							internalStorageFileName = CategoryIconsHolder
									.generateCategoryIconFileName(
											entryNamePrefix, orgCode);
							entryNameOutput = internalStorageFileName;
						}
						if (internalStorageFileName == null) {
							continue;
						}
					}
					fileOutputStream = context.openFileOutput(
							entryNameOutput, Context.MODE_PRIVATE);
					while ((count = zipInputStream
							.read(buf, 0, bufferSize)) > -1) {
						fileOutputStream.write(buf, 0, count);
					}
					fileOutputStream.close();
					// Progress comes from the counter before increment, so the first file reports
					// 0; with 10 images the fifth file reports 40. Skipped entries still advance
					// the counter.
					progressListener.onProgress((100 * imageCounter)
							/ totalImagesCount);
					zipInputStream.closeEntry();
				}
				zipInputStream.close();
				inputStream.close();

			} catch (MalformedURLException e) {
				// Network or zip failures are printed and thrown on, so the caller reports a
				// failure and does not mark the organization as loaded.
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			// With no images nothing is downloaded and progress jumps straight to 100.
			progressListener.onProgress(100);
		}
	}

	/**
	 * Deletes this organization's categories whose ids are missing from the comma-separated list.
	 * An empty list deletes nothing rather than everything.
	 */
	protected void removeNotIncludedCategories(String existedCategoriesIds,
			String orgCode) {
		StringTokenizer existedCategoriesIdsTokenizer = new StringTokenizer(
				existedCategoriesIds, ",");
		if (existedCategoriesIdsTokenizer.hasMoreTokens()) {
			StringBuffer deleteStatement = buildNotInSetStatement("id",
					existedCategoriesIdsTokenizer);
			// GLOB is case-sensitive and treats *, ? and [ in the value as wildcards.
			deleteStatement.append(" AND org_code GLOB "
					+ quoteSqlLiteral(orgCode));

			removeCategories(orgCode, deleteStatement);
		}
	}

	protected void removeNotIncludedCategoryGroups(
			String existedCategoryGroupsIds, String orgCode) {
		final StringTokenizer existedCategoryGroupsIdsTokenizer = new StringTokenizer(
				existedCategoryGroupsIds, ",");
		if (existedCategoryGroupsIdsTokenizer.hasMoreTokens()) {
			StringBuffer deleteStatement = buildNotInSetStatement(
					"id", existedCategoryGroupsIdsTokenizer);
			deleteStatement
					.append(" AND org_code GLOB "
							+ quoteSqlLiteral(orgCode));

			removeCategoryGroups(deleteStatement);
		}
	}

	public abstract void synchronizeCurrentOrganizationData(
			OnProgressListener progressListener, OnFailureListener failureListener);

	/**
	 * Upserts one category, keyed on id plus organization code.
	 */
	protected void updateCategory(String orgCode, String id, String code,
			String name, String categoryGroupId, String categoryOrder) {
		ContentValues contentValues = new ContentValues();
		// cleanup it before use
		contentValues.clear();
		// insert data from json
		contentValues.put("id", id);
		contentValues.put("name", name);
		contentValues.put("code", code);
		contentValues.put("org_code", orgCode);
		contentValues.put("category_group_id", categoryGroupId);
		contentValues.put("category_order", categoryOrder);
		// check that category is currently exists in database
		Cursor categoryCursor = contentResolver.query(POIData.Category.CONTENT_URI,
				null, "id GLOB " + quoteSqlLiteral(id) + " AND "
						+ "org_code GLOB " + quoteSqlLiteral(orgCode), null,
				null);
		boolean categoryExists = categoryCursor.getCount() > 0;
		categoryCursor.close();
		if (categoryExists) {
			Log.d(TAG, "category " + id + " allready exists in DB");
			// The update names the id alone; the provider adds the current organization's code and
			// language, so a row with the same id in another organization is left alone.
			contentResolver.update(POIData.Category.CONTENT_URI, contentValues,
					"id GLOB " + quoteSqlLiteral(id), null);
		} else {
			Log.d(TAG, "inserting category " + id);
			contentResolver.insert(POIData.Category.CONTENT_URI, contentValues);
		}
	}

	/**
	 * Upserts one category group; the check and the update name the id alone, and the provider adds
	 * the current organization's code and language.
	 */
	protected void updateGroup(String orgCode, String id, String name,
			String groupOrder) {
		// path json category group
		ContentValues contentValues = new ContentValues();
		contentValues.clear();
		contentValues.put("org_code", orgCode);
		contentValues.put("id", id);
		contentValues.put("name", name);
		contentValues.put("group_order", groupOrder);
		// searching this entry in database by id
		Cursor cgCursor = contentResolver.query(
				POIData.CategoryGroup.CONTENT_URI, null,
				"id GLOB " + quoteSqlLiteral(id), null, null);
		boolean categoryGroupExists = cgCursor.getCount() > 0;
		cgCursor.close();
		if (categoryGroupExists) {
			Log.d(TAG, "category group " + id + " allready exists in DB");
			contentResolver.update(POIData.CategoryGroup.CONTENT_URI,
					contentValues, "id GLOB " + quoteSqlLiteral(id), null);
		} else {
			Log.d(TAG, "inserting category group " + id);
			contentResolver.insert(POIData.CategoryGroup.CONTENT_URI,
					contentValues);
		}
	}

	/**
	 * Stores the server time and marks the organization as loaded; called last so a failed sync
	 * leaves it unmarked.
	 */
	protected void updateLastUpdateTime(String code, String lastLocUpdateTime) {
		Log.d(TAG, "setting last update time " + lastLocUpdateTime
				+ " for organization " + code);
		ContentValues updateTimeCV = new ContentValues();
		updateTimeCV.put("update_time",
				lastLocUpdateTime);
		updateTimeCV.put("is_loaded", 1);
		contentResolver.update(POIData.Organization.CONTENT_URI, updateTimeCV,
				"code GLOB " + quoteSqlLiteral(code), null);
	}
}
