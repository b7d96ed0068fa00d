/*
 * Lists the points inside a latitude/longitude box, filtered by category, and opens the detail
 * screen for the row the user taps. start packs the box, the categories, the location flag and the
 * user's position converted from microdegrees into the intent. onCreate unpacks them into
 * PoiListRequestParameters and gives those to PoiListCursorAdapter. The click listener builds a
 * PoiPointCM from the tapped row, marks the row visited, and starts PoiInfoScreenActivity.
 */
package com.ixtabex.poi.android.activities.poilist;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.ixtabex.poi.android.activities.poi.PoiInfoScreenActivity;
import com.ixtabex.poi.android.data.service.FilteredRectanglesAndPlacemarksRequestParameters;
import com.ixtabex.poi.android.data.service.cm.PoiPointCM;

public class PoiListActivity extends ListActivity {

	private static final String EXTRA_CATEGORIES_IDS = "categoriesIds";

	private static final String EXTRA_MIN_LAT = "minLat";

	private static final String EXTRA_MAX_LAT = "maxLat";

	private static final String EXTRA_MIN_LNG = "minLng";

	private static final String EXTRA_MAX_LNG = "maxLng";

	private static final String EXTRA_MYLOCATION_LAT = "myLocationLat";
	
	private static final String EXTRA_MYLOCATION_LNG = "myLocationLng";
	
	private static final String EXTRA_IS_MYLOCATION_ENABLED = "isMyLocationEnabled";
	
	private PoiListCursorAdapter adapter;

	AdapterView.OnItemClickListener poiListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int pos, long id) {

			Cursor cursor = ((PoiListCursorAdapter) adapterView.getAdapter())
					.getCursor();
			// The cursor is moved to the tapped position first, so every column below is read from
			// that row.
			cursor.moveToPosition(pos);

			PoiPointCM poiItem = new PoiPointCM();

			poiItem.additionalData = cursor.getInt(cursor
					.getColumnIndex("additionalData"));
			poiItem.id = cursor.getString(cursor.getColumnIndex("id"));
			poiItem.name = cursor.getString(cursor.getColumnIndex("name"));
			poiItem.mainCategoryId = cursor.getString(cursor
					.getColumnIndex("mainCategoryId"));
			// Coordinates are read as text and parsed, so these columns must hold numeric strings
			// or Double.valueOf throws.
			poiItem.longitude = Double.valueOf(cursor.getString(cursor
					.getColumnIndex("longitude")));
			poiItem.latitude = Double.valueOf(cursor.getString(cursor
					.getColumnIndex("latitude")));

			((PoiListCursorAdapter) adapterView.getAdapter())
					.markPoiVisited(pos);

			// Updates the row on screen at once, while markPoiVisited records the visit for rows
			// bound later.
			if (view instanceof PoiListItemView) {
				((PoiListItemView) view).setVisited(true);
			}

			PoiInfoScreenActivity.start(PoiListActivity.this, poiItem);

		}

	};

	public static void start(Context context,
			FilteredRectanglesAndPlacemarksRequestParameters params,
			boolean myLocationEnabled, GeoPoint userLocation) {
		
		final Intent intent = new Intent(context, PoiListActivity.class);
		
		intent.putExtra(EXTRA_CATEGORIES_IDS, params.categoriesIDs);
		intent.putExtra(EXTRA_MIN_LAT, params.minLat);
		intent.putExtra(EXTRA_MIN_LNG, params.minLng);
		intent.putExtra(EXTRA_MAX_LAT, params.maxLat);
		intent.putExtra(EXTRA_MAX_LNG, params.maxLng);
		intent.putExtra(EXTRA_IS_MYLOCATION_ENABLED, myLocationEnabled);
		// Location extras are added only when a location is given. GeoPoint stores microdegrees,
		// so 51500000 becomes 51.5.
		if (userLocation != null) {
			intent.putExtra(EXTRA_MYLOCATION_LAT, userLocation.getLatitudeE6() / 1E6);
			intent.putExtra(EXTRA_MYLOCATION_LNG, userLocation.getLongitudeE6() / 1E6);
		}
		
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The array is always built and holds NaN when the extras are absent, and the same values
		// become the request's start coordinates.
		double lat = getIntent().getDoubleExtra(EXTRA_MYLOCATION_LAT, Double.NaN);
		double lng = getIntent().getDoubleExtra(EXTRA_MYLOCATION_LNG, Double.NaN);
		double[] arrayUserLocation = new double[] {lat, lng};
		
		// Any bounding-box extra that is missing defaults to 0.
		PoiCursorHelper.PoiListRequestParameters lastRequestParameters = new PoiCursorHelper.PoiListRequestParameters(
				getIntent().getDoubleExtra(EXTRA_MIN_LAT, 0),
				getIntent().getDoubleExtra(EXTRA_MIN_LNG, 0),
				getIntent().getDoubleExtra(EXTRA_MAX_LAT, 0),
				getIntent().getDoubleExtra(EXTRA_MAX_LNG, 0),
				getIntent().getStringExtra(EXTRA_CATEGORIES_IDS),
				lat, lng
				);
		boolean myLocationEnabled = getIntent().getBooleanExtra(EXTRA_IS_MYLOCATION_ENABLED, false);
		
		adapter = new PoiListCursorAdapter(this, lastRequestParameters, myLocationEnabled, arrayUserLocation);
		
		ListView lv = getListView();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(poiListItemClick);
	}

}
