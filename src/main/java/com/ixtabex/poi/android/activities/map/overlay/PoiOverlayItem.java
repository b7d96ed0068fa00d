/*
 * Map item for one POI. It uses the POI's coordinates, and its name as both title and snippet, and
 * keeps the record for later lookup.
 */
package com.ixtabex.poi.android.activities.map.overlay;

import com.google.android.maps.OverlayItem;
import com.ixtabex.poi.android.Utils;
import com.ixtabex.poi.android.data.service.cm.PoiPointCM;

public class PoiOverlayItem extends OverlayItem {
	public PoiPointCM poiCM;

	public PoiOverlayItem(PoiPointCM poi) {
		super(Utils.Geo.createGeoPoint(poi.latitude, poi.longitude), poi.name,
				poi.name);
		this.poiCM = poi;
	}
}
