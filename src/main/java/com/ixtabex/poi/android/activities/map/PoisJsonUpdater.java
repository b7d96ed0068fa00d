/*
 * Turns the back end's JSON answer for the visible map area into a ResponseFilterCategoryWithPois.
 * The three parts are read in turn: the POI points, the cluster rectangles, and the POI counts per
 * category. Required fields are read with get methods, so any missing field aborts the whole
 * request. Only the layer link and the advertisement tooltip are optional.
 */
package com.ixtabex.poi.android.activities.map;

import com.ixtabex.poi.android.data.json.JsonDataRequestFailedException;
import com.ixtabex.poi.android.data.json.JsonRequester;
import com.ixtabex.poi.android.data.service.FilteredRectanglesAndPlacemarksRequestParameters;
import com.ixtabex.poi.android.data.service.ResponseFilterCategoryWithPois;
import com.ixtabex.poi.android.data.service.cm.AdvertisementTooltipCM;
import com.ixtabex.poi.android.data.service.cm.PoiPointCM;
import com.ixtabex.poi.android.data.service.cm.RectangleCM;
import com.ixtabex.poi.android.provider.POIJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the map's POIs, clusters and per-category counts from the JSON back end
 * (returnFilteredRectanglesAndPlacemarks). Never returns null: a failed request or an answer
 * without the expected keys throws, which PoisUpdater reports as an error.
 */
class PoisJsonUpdater extends PoisUpdater {
    /**
     * Top-level keys of the answer; all three must be present.
     */
    private static final String POIS = POIJsonData.Poi.JSON_OBJECT_NAME;
    private static final String RECTANGLES = "rectangles";
    private static final String CATEGORY_POIS_COUNT = "categoryPoisCount";

    PoisJsonUpdater(MapScreenActivity mapScreenActivity) {
        super(mapScreenActivity);
    }

    /**
     * Required fields use get methods and throw JSONException when missing or of the wrong type.
     * The link and tooltip use opt methods instead.
     */
    private static PoiPointCM parsePoi(JSONObject json) throws JSONException {
        PoiPointCM poi = new PoiPointCM();
        poi.id = json.getString(POIJsonData.PoiColumns.ID);
        poi.name = json.getString(POIJsonData.PoiColumns.NAME);
        poi.latitude = json.getDouble(POIJsonData.PoiColumns.LATITUDE);
        poi.longitude = json.getDouble(POIJsonData.PoiColumns.LONGITUDE);
        poi.mainCategoryId = json.getString(POIJsonData.PoiColumns.MAIN_CATEGORY_ID);
        poi.additionalData = json.getInt(POIJsonData.PoiColumns.ADDITIONAL_DATA);
        // A JSON null reads as "null", which setLayerLink turns into no route.
        poi.setLayerLink(json.optString(POIJsonData.PoiColumns.LAYER_LINK));
        // The tooltip is optional, but when present all four of its fields are required.
        JSONObject adv = json.optJSONObject(POIJsonData.PoiColumns.ADS_TOOLTIP);
        if (adv != null) {
            AdvertisementTooltipCM ads = new AdvertisementTooltipCM();
            ads.headName = adv.getString("headName");
            ads.line = adv.getString("line");
            ads.urlName = adv.getString("urlName");
            ads.goUrl = adv.getString("goUrl");
            poi.advertisementTooltipCM = ads;
        }
        return poi;
    }

    /** Corners and zoom borders are in microdegrees (degrees x 1e6). */
    private static RectangleCM parseRectangle(JSONObject json) throws JSONException {
        // Values are read as ints. For example, a latitude of 52.5 degrees arrives as 52500000.
        RectangleCM rectangle = new RectangleCM();
        rectangle.setLatA(json.getInt("latA"));
        rectangle.setLngA(json.getInt("lngA"));
        rectangle.setLatB(json.getInt("latB"));
        rectangle.setLngB(json.getInt("lngB"));
        rectangle.setCountPois(json.getInt("countPois"));
        rectangle.setBottomZoomBorder(json.getInt("bottomZoomBorder"));
        rectangle.setTopZoomBorder(json.getInt("topZoomBorder"));
        rectangle.setRightZoomBorder(json.getInt("rightZoomBorder"));
        return rectangle;
    }

    @Override
    protected ResponseFilterCategoryWithPois request(FilteredRectanglesAndPlacemarksRequestParameters parameters) throws JSONException {
        JSONObject json;
        try {
            // The request failure is a checked exception that request may not declare, so it is
            // rethrown unchecked.
            json = JsonRequester.getFilteredRectanglesAndPlacemarks(parameters);
        } catch (JsonDataRequestFailedException e) {
            throw new RuntimeException(e);
        }
        ResponseFilterCategoryWithPois response = new ResponseFilterCategoryWithPois();

        // POIs are kept in the order the server sent them.
        JSONArray pois = json.getJSONArray(POIS);
        for (int i = 0; i < pois.length(); i++) {
            response.poiPoints.add(parsePoi(pois.getJSONObject(i)));
        }

        JSONArray rectanglesJson = json.getJSONArray(RECTANGLES);
        ArrayList<RectangleCM> rectangles = new ArrayList<RectangleCM>();
        for (int i = 0; i < rectanglesJson.length(); i++) {
            rectangles.add(parseRectangle(rectanglesJson.getJSONObject(i)));
        }
        response.setRectangles(rectangles);

        // Keyed by category id, as the category dialogs look the counts up.
        JSONObject countsJson = json.getJSONObject(CATEGORY_POIS_COUNT);
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        // Each key is a category id, and each value must be an int. For example, {"12": 3} gives
        // the entry "12" → 3.
        Iterator<String> ids = countsJson.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            counts.put(id, countsJson.getInt(id));
        }
        response.setCategoryPoisCount(counts);
        return response;
    }
}
