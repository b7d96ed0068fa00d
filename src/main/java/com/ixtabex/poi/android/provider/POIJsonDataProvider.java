/*
 * Answers read-only queries over content URIs under the json authority: each URI is matched to a
 * numeric code, JsonRequester fetches JSON using a path segment as the id, and the named array or
 * object from the response is wrapped in a JsonObjectCursor. getType maps the same codes to MIME
 * strings from POIJsonData. The static UriMatcher is the shared state, so a new URI needs an
 * addURI entry plus a case in both getType and query. Delete, insert and update throw
 * RuntimeException.
 */
package com.ixtabex.poi.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.ixtabex.poi.android.data.json.JsonDataRequestFailedException;
import com.ixtabex.poi.android.data.json.JsonRequester;
import com.ixtabex.poi.android.provider.POIJsonData.Audio;
import com.ixtabex.poi.android.provider.POIJsonData.Photo;
import com.ixtabex.poi.android.provider.POIJsonData.Poi;
import com.ixtabex.poi.android.provider.POIJsonData.PoiContactDetails;
import com.ixtabex.poi.android.provider.POIJsonData.PoiInfo;
import com.ixtabex.poi.android.provider.POIJsonData.Review;
import com.ixtabex.poi.android.provider.POIJsonData.Rss;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonDataProvider currently supports only for reading data.
 */
public class POIJsonDataProvider extends ContentProvider {
	//just for improve readable code
	private final static String DIES = "/#";
	//just for improve readable code
	private static final String POI_DIES = "poi/#/";
	//just for improve readable code
	private static final String STAR = "/*";
	
	/**
	 * Match codes returned by sUriMatcher; they only need to be distinct from each other and from
	 * UriMatcher.NO_MATCH, and they widen to int in the switch cases.
	 */
	private static final byte PHOTOS_BY_POI_ID  = 1;
	private static final byte REVIEWS_BY_POI_ID = 2;
	private static final byte REVIEW_BY_ID = 3;
	private static final byte POI_INFO_BY_POI_ID = 4;
	private static final byte POI_CONTACT_DETAILS_BY_POI_ID = 5;
	private static final byte AUDIO_BY_POI_ID = 6;
	private static final byte RSS_BY_POI_ID = 7;
	private static final byte ADVERTISEMENT_BY_POI_ID = 8;
	private static final byte POI_LIST = 9;

	/**
	 * Filled once in the static block; a URI with no registered pattern yields NO_MATCH, which
	 * falls to the default branch of getType and query.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Passed as the size argument of JsonRequester.getPoiShortReviews when listing a POI's
	 * reviews.
	 */
	private static final int SHORT_REVIEW_SIZE = 300;

	static {
		// Example: photo/42/bypoiid splits into segments [photo, 42, bypoiid], so query reads the
		// id at index 1; the next line registers the same code for any segment text through "*".
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POIJsonData.Photo.ENTITY_NAME + DIES + POIJsonData.Photo.BY_POI_ID_QUERY_MARKER, PHOTOS_BY_POI_ID);
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POIJsonData.Photo.ENTITY_NAME + STAR + POIJsonData.Photo.BY_POI_ID_QUERY_MARKER, PHOTOS_BY_POI_ID);
		// POI info and contact details accept only numeric ids through "#", while audio and rss
		// accept any text through "*".
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POIJsonData.PoiInfo.ENTITY_NAME + DIES, POI_INFO_BY_POI_ID);
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POIJsonData.Audio.ENTITY_NAME + STAR, AUDIO_BY_POI_ID);
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POIJsonData.Rss.ENTITY_NAME + STAR, RSS_BY_POI_ID);
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POIJsonData.PoiContactDetails.ENTITY_NAME + DIES, POI_CONTACT_DETAILS_BY_POI_ID);
		// poi/42/review also keeps the id at segment 1, matching the path that
		// Review.getPoiShortReviews builds; the advertisement pattern below has the same shape.
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POI_DIES + POIJsonData.Review.ENTITY_NAME, REVIEWS_BY_POI_ID);
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POIJsonData.Review.ENTITY_NAME + DIES, REVIEW_BY_ID);
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POI_DIES + POIJsonData.Advertisement.ENTITY_NAME, ADVERTISEMENT_BY_POI_ID);
		// Plain "poi" carries no id; its filters come from projection and selectionArgs in query
		// instead.
		sUriMatcher.addURI(POIJsonData.AUTHORITY, POIJsonData.Poi.ENTITY_NAME, POI_LIST);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		// Writes are not supported, so any write call fails with an unchecked exception.
		throw new RuntimeException();
	}

	@Override
	public String getType(final Uri uri) {
		// Both review codes map to the review directory type; every other code, POI_LIST included,
		// returns its entity's item type.
		switch (sUriMatcher.match(uri)) {
			case PHOTOS_BY_POI_ID:
				return POIJsonData.Photo.CONTENT_TYPE;
			case REVIEWS_BY_POI_ID:
			case REVIEW_BY_ID:
				return POIJsonData.Review.CONTENT_TYPE;
			case AUDIO_BY_POI_ID:
				return POIJsonData.Audio.CONTENT_ITEM_TYPE;
			case POI_CONTACT_DETAILS_BY_POI_ID:
				return POIJsonData.PoiContactDetails.CONTENT_ITEM_TYPE;
			case RSS_BY_POI_ID:
				return POIJsonData.Rss.CONTENT_ITEM_TYPE;
			case POI_INFO_BY_POI_ID:
				return POIJsonData.PoiInfo.CONTENT_ITEM_TYPE;
			case ADVERTISEMENT_BY_POI_ID:
				return POIJsonData.Advertisement.CONTENT_ITEM_TYPE;
			case POI_LIST:
				return POIJsonData.Poi.CONTENT_ITEM_TYPE;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues contentvalues) {
		throw new RuntimeException();
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up here, since the matcher is static and built when the class loads.
		return false;
	}
	
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		// Every non-throwing branch assigns jsonCursor, so it is definitely assigned at the
		// return.
		JsonObjectCursor jsonCursor;
		JSONObject jsonObject;

		try {
			switch (sUriMatcher.match(uri)) {
				case PHOTOS_BY_POI_ID:
					// The id is passed on as text, so a non-numeric one from the "*" pattern is
					// asked for as well.
					jsonObject = JsonRequester.getAllPhotoForPoiId(uri.getPathSegments().get(1)); //segment at 0 is for ex. poi, segment at 1 is #(id)
					jsonCursor = new JsonObjectCursor(jsonObject.getJSONArray(Photo.JSON_OBJECT_NAME));
					break;

				case REVIEWS_BY_POI_ID:
					jsonObject = JsonRequester.getPoiShortReviews(uri.getPathSegments().get(1), SHORT_REVIEW_SIZE);
					jsonCursor = new JsonObjectCursor(jsonObject.getJSONArray(Review.JSON_OBJECT_NAME));
					break;

				case REVIEW_BY_ID:
					jsonObject = JsonRequester.getFullReview(uri.getPathSegments().get(1));
					// A single review is read as an object under "review", not from the "reviews"
					// array.
					jsonCursor = new JsonObjectCursor(jsonObject.getJSONObject(Review.JSON_OBJECT_NAME_FULL));
					break;

				case POI_INFO_BY_POI_ID:
					jsonObject = JsonRequester.getPoiInfo(uri.getPathSegments().get(1));
					jsonCursor = new JsonObjectCursor(jsonObject.getJSONObject(PoiInfo.JSON_OBJECT_NAME));
					break;

				case POI_CONTACT_DETAILS_BY_POI_ID:
					jsonObject = JsonRequester.getPoiContactDetails(uri.getPathSegments().get(1));
					jsonCursor = new JsonObjectCursor(jsonObject.getJSONObject(PoiContactDetails.JSON_OBJECT_NAME));
					break;

				case AUDIO_BY_POI_ID:
					jsonObject = JsonRequester.getAudio(uri.getPathSegments().get(1));
					jsonCursor = new JsonObjectCursor(jsonObject.getJSONArray(Audio.JSON_OBJECT_NAME));
					break;

				case RSS_BY_POI_ID:
					jsonObject = JsonRequester.getRss(uri.getPathSegments().get(1));
					jsonCursor = new JsonObjectCursor(jsonObject.getJSONObject(Rss.JSON_OBJECT_NAME));
					break;
					
				case ADVERTISEMENT_BY_POI_ID:
					// The advertisement response is wrapped as returned, without selecting a named
					// member.
					jsonCursor = new JsonObjectCursor(JsonRequester.getPoiAdvertisementBaloonContent(uri.getPathSegments().get(1)));
					break;
					
				case POI_LIST:
					// projection and selectionArgs are forwarded unchanged; selection and
					// sortOrder are not used.
					jsonObject = JsonRequester.getPoiList(projection, selectionArgs);
					jsonCursor = new JsonObjectCursor(jsonObject.getJSONArray(Poi.JSON_OBJECT_NAME));
					break;
					
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} catch (JsonDataRequestFailedException e) {
			throw new JsonDataProviderRuntimeException(e);
		} catch (JSONException e) {
			throw new JsonDataProviderRuntimeException(e);
		}
		return jsonCursor;
	}

	@Override
	public int update(final Uri uri, final ContentValues contentvalues, final String selection, final String[] selectionArgs) {
		throw new RuntimeException();
	}
}
