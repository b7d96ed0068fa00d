/*
 * Immutable set of inputs for a filtered map query. It holds category ids, a latitude and
 * longitude bounding box, distance and side limits, map orientation and size, and an org code.
 * equals and hashCode let two requests be compared or used as hash keys.
 */
package com.ixtabex.poi.android.data.service;

public class FilteredRectanglesAndPlacemarksRequestParameters { 
	public final String categoriesIDs;
	public final double minLat;
	public final double minLng;
	public final double maxLat;
	public final double maxLng;

	public final double minDistance;
	public final double minLngSide;
	public final String orgCode;
	public final int mapOrientation;
	public final int mapWidth;
	public final int mapHeight;
	

	public FilteredRectanglesAndPlacemarksRequestParameters(String categoriesIDs, double minLat, double minLng, double maxLat, double maxLng,
		double minDistance, double minLngSide, int mapOrientation, int mapWidth, int mapHeight, String orgCode) {

		this.categoriesIDs = categoriesIDs;
		this.minLat = minLat;
		this.minLng = minLng;
		this.maxLat = maxLat;
		this.maxLng = maxLng;
		this.minDistance = minDistance;
		this.minLngSide = minLngSide;
		this.mapOrientation = mapOrientation;
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.orgCode = orgCode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FilteredRectanglesAndPlacemarksRequestParameters)) {
			return false;
		} else {
			FilteredRectanglesAndPlacemarksRequestParameters other = (FilteredRectanglesAndPlacemarksRequestParameters) o;
			// mapWidth and mapHeight are not compared, so the same query at different map sizes
			// counts as equal. contentEquals throws NullPointerException if either categoriesIDs
			// or either orgCode is null. The doubles use ==, so NaN never matches and 0.0 matches
			// -0.0.
			return categoriesIDs.contentEquals(other.categoriesIDs)
				&& minLat == other.minLat
				&& minLng == other.minLng
				&& maxLat == other.maxLat
				&& maxLng == other.maxLng
				&& minDistance == other.minDistance
				&& minLngSide == other.minLngSide
				&& orgCode.contentEquals(other.orgCode)
				&& mapOrientation == other.mapOrientation;
		}
	}

	@Override
	public int hashCode() {
		// The four shifts add up to 30 times the truncated minLat, plus mapOrientation. For minLat
		// 50.7 and orientation 1: 800+400+200+100+1 = 1501. Both inputs are checked in equals, so
		// equal objects hash alike.
		return (((int) minLat) << 4) + (((int) minLat) << 3) + (((int) minLat) << 2) + (((int) minLat) << 1)
			+ mapOrientation;
	}
	
	

	

	 
}
