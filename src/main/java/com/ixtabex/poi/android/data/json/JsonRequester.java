/*
 * Names each back-end action and packs its arguments into the parallel name and value arrays that
 * AbstractJsonRequester turns into a query string. Most calls go to the current organization's
 * JSON base; the organization list instead uses a fixed default base or one the caller gives. The
 * single-POI lookups share the one-element name array poiIdParamName and differ only in the action
 * name. Each method returns the reply object as it comes, except the update-info and organization
 * calls, which take out one named member.
 */
package com.ixtabex.poi.android.data.json;

import com.ixtabex.poi.android.Localization;
import com.ixtabex.poi.android.data.service.FilteredRectanglesAndPlacemarksRequestParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The class containing various methods for sending requests to the back end (JSON data) 
 * and getting the reply messages as {@link JSONObject}.
 * </p>
 */
public class JsonRequester extends AbstractJsonRequester {
	private static final String ACTION_UPDATE_INFO = "returnUpdateInfo";
	private static final String ACTION_ALL_ORGANIZATIONS = "returnOrganizations";
	private static final String ACTION_POI_ADVERTISEMENT_BALOON_CONTENT = "returnPoiAdvertisement";
	private static final String ACTION_FILTERED_RECTANGLES_AND_PLACEMARKS = "returnFilteredRectanglesAndPlacemarks";
	private static final String ACTION_POI_INFO = "returnPoiInfo";
	private static final String ACTION_POI_CONTACT_DETAILS = "returnPoiContactDetails";
	private static final String ACTION_POI_RSS = "returnRSS";
	private static final String ACTION_POI_AUDIOS = "returnPoiAudios";
	private static final String ACTION_POI_PHOTOS = "returnPoiPhotos";
	private static final String ACTION_POI_SHORT_REVIEWS = "returnPoiShortReviews";
	private static final String ACTION_POI_FULL_REVIEW = "returnFullReview";
	
	/**
	 * Base used when getAllOrganizations is called without one; the action name and ".action" are
	 * appended to it directly, which is why it ends with a slash.
	 */
	private static final String ORGANIZATION_LIST_DEFAULT_URL = "http://tst.demo.poiserver.example/";
	/**
	 * Shared by every single-id request, so changing its one element renames the parameter for all
	 * of them.
	 */
	protected static final String[] poiIdParamName = {"id"};

	/**
	 * dbTime goes out as lastUpdateMSTime along with the current language. An empty reply, such as
	 * one after a non-200 status, has no updateInfo member, so getJSONObject throws a
	 * JSONException to the caller.
	 */
	public static JSONObject getUpdateInfo(long dbTime) throws JsonDataRequestFailedException, JSONException {
		JSONObject json = performRequestWithOrganization(
				new String[] {"language", "lastUpdateMSTime"}, 
				new Object [] {Localization.getInstance().getLanguage(), dbTime},
				ACTION_UPDATE_INFO);
		return json.getJSONObject("updateInfo");
	}

	public static JSONArray getAllOrganizations() throws JsonDataRequestFailedException {
		return getAllOrganizations(ORGANIZATION_LIST_DEFAULT_URL);		
	}

	/**
	 * A missing organizations member is rethrown unchecked as a RuntimeException that wraps the
	 * JSONException. Transport and parsing failures still arrive as
	 * JsonDataRequestFailedException.
	 */
	public static JSONArray getAllOrganizations(String baseUrl) throws JsonDataRequestFailedException {
		try {
			JSONObject json = performRequest(
					new String[] {"language"}, 
					new Object [] {Localization.getInstance().getLanguage()},
					ACTION_ALL_ORGANIZATIONS,
					baseUrl);
			return json.getJSONArray("organizations");
		} catch (JSONException e) {
			throw new RuntimeException("", e);
		}
	}

	protected static final String ACTION_POI_LIST = "loadPoisForMobilePoiList";

	public static JSONObject getFilteredRectanglesAndPlacemarks(
			FilteredRectanglesAndPlacemarksRequestParameters filterParameter)
				throws JsonDataRequestFailedException {
		// The eleven names and values pair by position. Numbers are sent as their toString text,
		// so minLat 48.5 becomes "48.5". mapOrientation goes out under the name mapType,
		// withRectangles is always "true", and categoriesIDs is turned into text by the builder's
		// toString call.
		return performRequestWithOrganization(
			new String[] {"categoriesIds","minLat","minLng","maxLat","maxLng",
				"minDistance","minLngSide","mapType","withRectangles","mapWidth","mapHeight"}, 
				new Object [] {
					filterParameter.categoriesIDs,
					Double.toString(filterParameter.minLat),
					Double.toString(filterParameter.minLng),
					Double.toString(filterParameter.maxLat),
					Double.toString(filterParameter.maxLng),
					Double.toString(filterParameter.minDistance),
					Double.toString(filterParameter.minLngSide),
					Integer.toString(filterParameter.mapOrientation),
					"true",
					Integer.toString(filterParameter.mapWidth),
					Integer.toString(filterParameter.mapHeight)
				},
			ACTION_FILTERED_RECTANGLES_AND_PLACEMARKS);
	}

	/**
	 * The caller supplies every parameter, and both arrays must be the same length; a String[] is
	 * accepted where the builder expects Object[].
	 */
	public static JSONObject getPoiList(String[] paramNames, String[] paramValues)
					throws JsonDataRequestFailedException {
		return performRequestWithOrganization(paramNames, paramValues, ACTION_POI_LIST);
	}

	public static JSONObject getPoiAdvertisementBaloonContent(String poiId) throws JsonDataRequestFailedException {
		return performRequestWithOrganization(poiIdParamName, new Object[] {poiId}, ACTION_POI_ADVERTISEMENT_BALOON_CONTENT);
	}
	
	public static JSONObject getPoiInfo(String poiId) throws JsonDataRequestFailedException {
		return performRequestWithOrganization(poiIdParamName, new Object[] {poiId}, ACTION_POI_INFO);
	}

	public static JSONObject getPoiContactDetails(String poiId) throws JsonDataRequestFailedException {
		return performRequestWithOrganization(poiIdParamName, new Object[] {poiId}, ACTION_POI_CONTACT_DETAILS);
	}

	public static JSONObject getRss(String poiId) throws JsonDataRequestFailedException {
		return performRequestWithOrganization(poiIdParamName, new Object[] {poiId}, ACTION_POI_RSS);
	}

	public static JSONObject getAudio(String poiId) throws JsonDataRequestFailedException {
		return performRequestWithOrganization(poiIdParamName, new Object[] {poiId}, ACTION_POI_AUDIOS);
	}

	public static JSONObject getAllPhotoForPoiId(String poiId) throws JsonDataRequestFailedException {
		return performRequestWithOrganization(poiIdParamName, new Object[] {poiId}, ACTION_POI_PHOTOS);
	}

	/**
	 * The length is sent as decimal text under contentLength, so 200 becomes "200"; the id name
	 * comes from poiIdParamName[0] to match the other POI calls.
	 */
	public static JSONObject getPoiShortReviews(String poiId, int maxContentLength) throws JsonDataRequestFailedException {
		return performRequestWithOrganization(
				new String[] {poiIdParamName[0], "contentLength"},
				new String[] {poiId, String.valueOf(maxContentLength)},
				ACTION_POI_SHORT_REVIEWS);
	}

	/**
	 * Sends the id under reviewId, not under the shared id name.
	 */
	public static JSONObject getFullReview(String reviewId) throws JsonDataRequestFailedException {
		return performRequestWithOrganization(new String[] {"reviewId"}, new Object[] {reviewId}, ACTION_POI_FULL_REVIEW);
	}
}
