/*
 * Wraps a MapView's live overlay list and tracks a subset of permanent overlays. Those overlays
 * survive clearAndUpdate, while overlays added with addOverlay are dropped on the next
 * clearAndUpdate.
 */
package com.ixtabex.poi.android.activities.map.overlay;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class OverlayManager {
	private final List<Overlay> mapOverlays;
	private final ArrayList<Overlay> permanentOverlays;
	private final MapView map;

	public OverlayManager(MapView map) {
		this.map = map;
		// This holds the map's own list, so changes here change what the map draws.
		this.mapOverlays = this.map.getOverlays();
		permanentOverlays = new ArrayList<Overlay>();
	}

	public void addOverlay(Overlay overlay) {
		mapOverlays.add(overlay);
	}

	public void addPermanentOverlay(Overlay overlay) {
		permanentOverlays.add(overlay);
		mapOverlays.add(overlay);
	}

	/**
	 * Permanent overlays go back first, so the new overlays come after them in the list.
	 */
	public void clearAndUpdate(ArrayList<Overlay> overlays) {
		mapOverlays.clear();
		mapOverlays.addAll(permanentOverlays);
		mapOverlays.addAll(overlays);
	}

	// todo: no oop design. should'n wrap ArrayList interface
	public ArrayList<? extends Overlay> getPermanentOverlays(
			Class<? extends Overlay> clazz) {
		ArrayList<Overlay> selectedType = new ArrayList<Overlay>();
		for (Overlay overlay : permanentOverlays) {
			if (overlay.getClass().equals(clazz)) {
				selectedType.add(overlay);
			}
		}
		return selectedType;
	}

	/**
	 * Removes the overlay from both lists so that later updates do not bring it back.
	 */
	public void removePermanentOverlay(Overlay overlay) {
		mapOverlays.remove(overlay);
		permanentOverlays.remove(overlay);
	}

}
