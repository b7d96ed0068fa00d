/*
 * Mutable bean for one map rectangle. It holds two latitude and two longitude corner values as
 * ints, the number of POIs it covers, its category ids and three zoom border values. Each field is
 * private and reached only through its own getter and setter. Nothing is checked or derived, so
 * values come back exactly as set.
 */
package com.ixtabex.poi.android.data.service.cm;

public class RectangleCM {
	/**
	 * There are bottom, right and top zoom borders but no left one.
	 */
	private int bottomZoomBorder;
	private String categoryIds;
	private int countPois;
	/**
	 * No rule ties A to the smaller value, so callers must not assume latA is at most latB or lngA
	 * is at most lngB.
	 */
	private int latA;
	private int latB;
	private int lngA;
	private int lngB;
	private int rightZoomBorder;
	private int topZoomBorder;

	public int getBottomZoomBorder() {
		return bottomZoomBorder;
	}

	public String getCategoryIds() {
		return categoryIds;
	}

	/**
	 * Plain stored count. Nothing here recounts it from other data.
	 */
	public int getCountPois() {
		return countPois;
	}

	public int getLatA() {
		return latA;
	}

	public int getLatB() {
		return latB;
	}

	public int getLngA() {
		return lngA;
	}

	public int getLngB() {
		return lngB;
	}

	public int getRightZoomBorder() {
		return rightZoomBorder;
	}

	public int getTopZoomBorder() {
		return topZoomBorder;
	}

	public void setBottomZoomBorder(int bottomZoomBorder) {
		this.bottomZoomBorder = bottomZoomBorder;
	}

	/**
	 * Deprecated, yet it still stores the value, and getCategoryIds is not deprecated and still
	 * returns it.
	 */
	@Deprecated
	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}

	public void setCountPois(int countPois) {
		this.countPois = countPois;
	}

	public void setLatA(int latA) {
		this.latA = latA;
	}

	public void setLatB(int latB) {
		this.latB = latB;
	}

	public void setLngA(int lngA) {
		this.lngA = lngA;
	}

	public void setLngB(int lngB) {
		this.lngB = lngB;
	}

	public void setRightZoomBorder(int rightZoomBorder) {
		this.rightZoomBorder = rightZoomBorder;
	}

	public void setTopZoomBorder(int topZoomBorder) {
		this.topZoomBorder = topZoomBorder;
	}
}
