/*
 * An ItemizedOverlay whose items come from a list that can be replaced. It ignores the shadow
 * pass, so markers are always drawn in their normal form.
 */
package com.ixtabex.poi.android.activities.map.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class ItemizadOverlayWithoutShadows extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mItemList = new ArrayList<OverlayItem>();

	public ItemizadOverlayWithoutShadows(Drawable defaultMarker) {
		super(defaultMarker);
		// The base class must be populated before use, so the empty list is loaded here.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mItemList.get(i);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Ignores the incoming flag and always requests the non-shadow rendering.
		super.draw(canvas, mapView, false);
	}

	/**
	 * Keeps the caller's list itself, not a copy. populate makes the base class read size and
	 * createItem again.
	 */
	public void setOverlayItems(ArrayList<OverlayItem> items) {
		mItemList =  items;
		populate();
	}

	@Override
	public int size() {
		return mItemList.size();
	}
}
