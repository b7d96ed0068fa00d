/*
 * Fetches cluster rectangles and single POIs for the visible map area and replaces the map's
 * overlays with them. calculateParameters turns the MapView viewport into a degree bounding box
 * plus cluster sizes. doInBackground sends these parameters to the subclass's request method and
 * stores the reply in the response field. onPostExecute then reads that field to build the
 * rectangle, POI and marker overlays. onPreExecute and onPostExecute bracket each run with the
 * activity's start and finish callbacks.
 */
package com.ixtabex.poi.android.activities.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.ixtabex.poi.android.BackgroundTask;
import com.ixtabex.poi.android.activities.map.overlay.ItemizadOverlayWithoutShadows;
import com.ixtabex.poi.android.activities.map.overlay.PoiRectanglesOverlay;
import com.ixtabex.poi.android.activities.map.overlay.PoisOverlay;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.service.FilteredRectanglesAndPlacemarksRequestParameters;
import com.ixtabex.poi.android.data.service.ResponseFilterCategoryWithPois;
import com.ixtabex.poi.android.view.PoiMapView;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class PoisUpdater extends BackgroundTask {
	/**
	 * Written by doInBackground and read by onPostExecute and isLastResponseHasPoi, so the reply
	 * passes between the two phases through this field.
	 */
	private ResponseFilterCategoryWithPois response;
	/**
	 * Null until the first successful onPostExecute. It is kept so hideTooltip can reach the
	 * overlay that is currently shown.
	 */
	private PoisOverlay pois;
	protected final MapScreenActivity mapScreenActivity;

	public PoisUpdater(MapScreenActivity mapScreenActivity) {
		this.mapScreenActivity = mapScreenActivity;
	}

	/**
	 * Builds the request from the current viewport. Spans and corners arrive as E6 integers and
	 * are divided by 1,000,000 to get degrees.
	 */
	public static FilteredRectanglesAndPlacemarksRequestParameters calculateParameters(
			final MapView mapView, final String selectedIds) {
		mapView.forceLayout();
		mapView.postInvalidate();
		int longitudeSpan = mapView.getLongitudeSpan(); // Возвращает разницу
														// между левой и правой
		int latitudeSpan = mapView.getLatitudeSpan(); // Возвращает разницу между
														// верхней и нижней
		final GeoPoint topLeftCorner = mapView.getProjection().fromPixels(0, 0);
		final int xLongtitude = topLeftCorner.getLongitudeE6();
		final int yLatitude = topLeftCorner.getLatitudeE6();
		final int mapWidth = mapView.getWidth();
		final int mapHeight = mapView.getHeight();

		// Degrees of longitude per pixel. For example, a span of 3,600,000 over 480 px gives 7500,
		// which is 0.0075; squareLen is then 0.225 and circleLen is 0.75.
		double aspectLatLng = longitudeSpan / mapWidth / 1000000.0;
		double squareLen = 30 * aspectLatLng;
		double circleLen = 100 * aspectLatLng;
		// Point A is the bottom-left corner and B is the top-right corner, both taken from the
		// top-left pixel.
		double squareLatA = (yLatitude - latitudeSpan) / 1000000.0;
		double squareLngA = (xLongtitude) / 1000000.0;
		double squareLatB = yLatitude / 1000000.0;
		double squareLngB = (xLongtitude + longitudeSpan) / 1000000.0;
		double longSpan = Math.abs((double) longitudeSpan / 1000000);
		// When the view covers more than a full turn of longitude, the request asks for the whole
		// range from -180 to 180 instead.
		if (longSpan > 360) {
			squareLngB = 180;
			squareLngA = -180;
		}
		if (circleLen > 41)
			circleLen = 41;

		String org = OrganizationDriver.getCurrent().getCode();
		// 1 means landscape; portrait and square screens both give 2.
		int screenLayout = (mapWidth > mapHeight) ? 1 : 2;

		return new FilteredRectanglesAndPlacemarksRequestParameters(
				selectedIds, squareLatA, squareLngA, squareLatB, squareLngB,
				squareLen, circleLen, screenLayout, mapWidth, mapHeight, org);
	}

	public static PoisUpdater createJsonUpdater(MapScreenActivity mapScreenActivity) {
		return new PoisJsonUpdater(mapScreenActivity);
	}

	private ResponseFilterCategoryWithPois generateAndPerformRequest(
			final MapView mapView, final String selectedIds) throws JSONException {
		final FilteredRectanglesAndPlacemarksRequestParameters parameters = calculateParameters(
				mapView, selectedIds);
		return request(parameters);
	}

	/**
	 * True only if a response exists and holds at least one rectangle or one POI point.
	 */
	private boolean isLastResponseHasPoi() {
		return response != null && ((response.getRectangles() != null && response.getRectangles().size() > 0) || (response.poiPoints != null && response.poiPoints.size() > 0));
	}

	// Returns TaskResult.OK on success, TaskResult.ERROR on error
	@Override
	protected int doInBackground() {
		try {
			// Any exception from building or sending the request becomes ERROR. The activity's
			// shared poisCounts is updated only when a response came back.
			response = generateAndPerformRequest(mapScreenActivity.getMapView(), mapScreenActivity.getCategoriesIds());
			if (response != null) {
				MapScreenActivity.poisCounts = response.getCategoryPoisCount();
			}
			return TaskResult.OK;
		} catch (Exception e) {
			return TaskResult.ERROR;
		}
	}

	public void hideTooltip() {
		if (pois != null)
			pois.hideTooltip();
	}

	protected abstract ResponseFilterCategoryWithPois request(FilteredRectanglesAndPlacemarksRequestParameters parameters) throws JSONException;

	@Override
	protected void onPostExecute(int status) {
		PoiMapView mapView = mapScreenActivity.getMapView();
		switch (status) {
		case TaskResult.OK:
			final PoiRectanglesOverlay rectsOverlay = new PoiRectanglesOverlay();
			// OK can come with a null response, and then this line would throw.
			rectsOverlay.setRectangles(response.getRectangles());

			// Kept in the pois field so hideTooltip can reach it later.
			pois = new PoisOverlay(mapView, mapView.defaultPoiMarker);
			final ArrayList<OverlayItem> poisOverlayItems = pois
					.setPois(response.poiPoints);

			final ItemizadOverlayWithoutShadows placesOverlay = new ItemizadOverlayWithoutShadows(
					mapView.defaultPoiMarker);
			placesOverlay.setOverlayItems(poisOverlayItems);

			// The list order sets the overlay order: rectangles first, then the POI overlay, then
			// the marker overlay.
			final ArrayList<Overlay> allOverlays = new ArrayList<Overlay>();
			allOverlays.add(rectsOverlay);
			allOverlays.add(pois);
			allOverlays.add(placesOverlay);

			// Replaces every non-permanent overlay on the map with the three new ones.
			mapView.getOverlayManager().clearAndUpdate(allOverlays);
			mapView.invalidate();
			mapScreenActivity.finishPoisUpdateOperation(isLastResponseHasPoi());
			break;
		case TaskResult.ERROR:
			mapScreenActivity.finishPoisUpdateOperationWithError();
			mapView.invalidate();
			break;
		}
	}

	@Override
	protected void onPreExecute() {
		mapScreenActivity.startPoisUpdateOperation();
	}

	/**
	 * Spins, yielding the thread, until the task has run at least once.
	 */
	public void whiteOneExecution() {
		while (getExecutedCount() < 1) {
			Thread.yield();
		}

	}
	

}
