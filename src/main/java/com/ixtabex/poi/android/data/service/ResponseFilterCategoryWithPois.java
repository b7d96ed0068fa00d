/*
 * Result of a filtered category query. It holds a public list of POI points, a list of map
 * rectangles and POI counts keyed by category string. Getters return the live collections rather
 * than copies, and setters replace them, so callers share and can alter the stored data.
 */
package com.ixtabex.poi.android.data.service;

import com.ixtabex.poi.android.data.service.cm.PoiPointCM;
import com.ixtabex.poi.android.data.service.cm.RectangleCM;

import java.util.ArrayList;
import java.util.HashMap;

public class ResponseFilterCategoryWithPois {

	public ArrayList<PoiPointCM> poiPoints = new ArrayList<PoiPointCM>();
	private ArrayList<RectangleCM> rectangles = new ArrayList<RectangleCM>();
	/**
	 * Every collection starts empty, so getters return non-null until a setter passes null.
	 */
	private HashMap<String, Integer> categoryPoisCount = new HashMap<String, Integer>();

	
	
	public HashMap<String, Integer> getCategoryPoisCount() {
		return categoryPoisCount;
	}

	public ArrayList<RectangleCM> getRectangles() {
		return rectangles;
	}
	
	public void setCategoryPoisCount(HashMap<String, Integer> categoryPoisCount) {
		this.categoryPoisCount = categoryPoisCount;
	}

	public void setRectangles(ArrayList<RectangleCM> rectangles) {
		this.rectangles = rectangles;
	}
}
