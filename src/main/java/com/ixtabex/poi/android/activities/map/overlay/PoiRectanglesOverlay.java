/*
 * Draws the server's POI clusters as circles showing their counts. A tap either zooms into a
 * cluster or, at maximum zoom, lists its POIs in a dialog that opens the info screen.
 * setRectangles precomputes parallel arrays indexed like rects: corner points, zoom borders, text
 * offsets and radii. draw and onTouchEvent reuse these arrays on every frame and every tap.
 */
package com.ixtabex.poi.android.activities.map.overlay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.activities.poi.PoiInfoScreenActivity;
import com.ixtabex.poi.android.activities.poilist.PoiCursorHelper;
import com.ixtabex.poi.android.activities.poilist.PoiListCursorAdapter;
import com.ixtabex.poi.android.data.service.cm.PoiPointCM;
import com.ixtabex.poi.android.data.service.cm.RectangleCM;

import java.util.ArrayList;

public class PoiRectanglesOverlay extends Overlay {
	private final ArrayList<RectangleCM> rects;
	/**
	 * These arrays all have length rectCount and share their index with rects.
	 */
	private int[] top;
	private int[] right;
	private int[] bottom;
	private GeoPoint[] geoPointsA;
	private GeoPoint[] geoPointsB;
	private int rectCount;
	private int[] textWidthModifier;
	private int[] textHeightModifier;
	private float[] circleR;
	private String[] text;
	private final Paint textPaint;
	private final Paint borderPaint;
	private final Paint innerPaint;

	public PoiRectanglesOverlay() {
		textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(16);
		textPaint.setStrokeWidth(3);

		borderPaint = new Paint();
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);

		innerPaint = new Paint();
		innerPaint.setARGB(150, 75, 75, 95);

		rects = new ArrayList<RectangleCM>();
		// The empty list sets every array to length zero, so draw and onTouchEvent do nothing
		// until real rectangles arrive.
		setRectangles(rects);
	}

	/**
	 * Below maximum zoom a tap zooms in; at maximum zoom it lists the cluster's POIs.
	 */
	private void processTouch(MapView mapView, int id) {
		if (mapView.getZoomLevel() != mapView.getMaxZoomLevel()) {
			zoomToRect(mapView, id);
		} else {
			showPoisDialog(mapView, id);
		}
	}

	private void showPoisDialog(final MapView mapView, int id) {
		final MapScreenActivity mapScreenActivity = (MapScreenActivity) mapView.getContext();
		final AlertDialog.Builder builder = new AlertDialog.Builder(mapScreenActivity);
		
		final boolean gpsEnabled = mapScreenActivity.getMyLocationService().isEnabled();
		GeoPoint location = mapScreenActivity.getMyLocationService().getLocation();
		if (!gpsEnabled || location == null) {
			location = mapView.getMapCenter();
		}
		
		final RectangleCM rect = rects.get(id);
		final PoiListCursorAdapter adapter;
		// Rectangle bounds are stored in E6, so they are converted to degrees for the list query.
		PoiCursorHelper.PoiListRequestParameters params = new PoiCursorHelper.PoiListRequestParameters(rect.getLatA() / 1000000.0,
				rect.getLngA() / 1000000.0, rect.getLatB() / 1000000.0,
				rect.getLngB() / 1000000.0, mapScreenActivity.getCategoriesIds(),
				0, 0);
		builder.setAdapter(adapter = new PoiListCursorAdapter(mapScreenActivity, params, false, null),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds a POI record from the tapped cursor row. Its coordinates are
						// parsed from string columns. The row is marked visited before the info
						// screen opens.
						Cursor cursor = adapter.getCursor();
						cursor.moveToPosition(which);
						PoiPointCM poiCm = new PoiPointCM();
						poiCm.additionalData = cursor.getInt(cursor.getColumnIndex("additionalData"));
						poiCm.id = cursor.getString(cursor.getColumnIndex("id"));
						poiCm.name = cursor.getString(cursor.getColumnIndex("name"));
						poiCm.mainCategoryId = cursor.getString(cursor.getColumnIndex("mainCategoryId"));
						poiCm.longitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")));
						poiCm.latitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")));
						adapter.markPoiVisited(which);
						PoiInfoScreenActivity.start(mapScreenActivity, poiCm);
					}

				});
		
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Centres on the midpoint of the zoom borders. For example, south 55,000,000 and north
	 * 56,000,000 give 55,500,000.
	 */
	private void zoomToRect(MapView mapView, int id) {
		int west = geoPointsA[id].getLongitudeE6();
		int east = right[id];
		int north = top[id];
		int south = bottom[id];
		mapView.getController().setCenter(
				new GeoPoint((south + north) >> 1, (west + east) >> 1));
		int zoomLevel = mapView.getZoomLevel();
		mapView.getController().zoomToSpan(north - south, east - west);
		// If zoomToSpan left the zoom level unchanged, it is raised by one level, so each tap
		// still zooms in.
		if (zoomLevel == mapView.getZoomLevel())
			mapView.getController().setZoom(zoomLevel + 1);
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		try {
			Projection projection = mapView.getProjection();
			float cr;
			Point A;
			Point B;
			float cx;
			float cy;
			for (int i = 0; i < rectCount; i++) {
				cr = circleR[i];
				A = projection.toPixels(geoPointsA[i], null);
				B = projection.toPixels(geoPointsB[i], null);
				// The circle centre is the midpoint of the two projected corners.
				cx = (float) ((A.x + B.x) / 2.0);
				cy = (float) ((A.y + B.y) / 2.0);

				canvas.drawCircle(cx, cy, cr, innerPaint);
				canvas.drawCircle(cx, cy, cr, borderPaint);
				canvas.drawText(text[i], cx + textWidthModifier[i], cy
						+ textHeightModifier[i], textPaint);
			}
		} catch (final RuntimeException e) {
			// A RuntimeException is printed, and the remaining circles for this frame are skipped.
			e.printStackTrace();
		}
	}

	/**
	 * Only ACTION_DOWN is handled. The first circle in index order whose square bounding box
	 * contains the tap wins. The method always returns false, so the event stays unconsumed.
	 */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final float tapX = event.getX();
			final float tapY = event.getY();
			float cr;
			Point A;
			Point B;
			float cx;
			float cy;
			Projection projection = mapView.getProjection();
			for (int i = 0; i < rectCount; i++) {
				cr = circleR[i];
				A = projection.toPixels(geoPointsA[i], null);
				B = projection.toPixels(geoPointsB[i], null);
				cx = (float) ((A.x + B.x) / 2.0);
				cy = (float) ((A.y + B.y) / 2.0);

				// bounding box of the circle
				A.x = (int) (cx - cr);
				B.x = (int) (cx + cr);
				A.y = (int) (cy - cr);
				B.y = (int) (cy + cr);

				if (tapX < A.x || tapX > B.x || tapY < A.y || tapY > B.y)
					continue;

				processTouch(mapView, i);
				return false;
			}
		}
		return false;
	}

	public void setRectangles(ArrayList<RectangleCM> newRects) {
		// Copies into the overlay's own list, so the caller's list is not kept.
		rects.clear();
		rects.addAll(newRects);
		rectCount = rects.size();
		geoPointsA = new GeoPoint[rectCount];
		geoPointsB = new GeoPoint[rectCount];
		bottom = new int[rectCount];
		right = new int[rectCount];
		top = new int[rectCount];
		textWidthModifier = new int[rectCount];
		textHeightModifier = new int[rectCount];
		text = new String[rectCount];
		circleR = new float[rectCount];
		Rect tempRect = new Rect();

		int index = 0;
		int countPois;
		String countPoisText;
		int defaultCircleR = 20;
		for (RectangleCM rect : rects) {
			// store zoom borders and corner points
			top[index] = rect.getTopZoomBorder();
			right[index] = rect.getRightZoomBorder();
			bottom[index] = rect.getBottomZoomBorder();
			// A is built from the bottom border and the rectangle's west edge; B is built from the
			// top border and the right border.
			geoPointsA[index] = new GeoPoint(bottom[index], rect.getLngA());
			geoPointsB[index] = new GeoPoint(top[index], right[index]);

			countPois = rect.getCountPois();
			countPoisText = Integer.toString(countPois);
			textPaint.getTextBounds(countPoisText, 0, countPoisText.length(),
					tempRect);
			text[index] = countPoisText;
			// Unary minus binds before the shift, so a 15 px wide text gives -15 >> 1 = -8, which
			// centres it horizontally. Text starting with '1' moves one pixel further left.
			textWidthModifier[index] = -Math.abs(tempRect.width()) >> 1;
			if (countPoisText.charAt(0) == '1')
				textWidthModifier[index]--;
			// Half the text height is added because drawText places the baseline at y.
			textHeightModifier[index] = (Math.abs(tempRect.height())) >> 1;
			// The radius grows with the count. Counts below 10 give 20. For 10 to 99, 45 gives 5 +
			// 2 + 20 = 27. For 100 and above, 250 gives 10 + 2 + 20 = 32.
			if (countPois < 10) {
				circleR[index] = defaultCircleR;
			} else if (countPois < 100) {
				circleR[index] = (5 + countPois / 20) + defaultCircleR;
			} else {
				circleR[index] = (10 + countPois / 100) + defaultCircleR;
			}

			index++;
		}
	}
}
