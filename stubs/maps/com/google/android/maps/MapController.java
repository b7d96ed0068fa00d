/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves.
 * MapController: moves its MapView at once (no animation).
 */
package com.google.android.maps;

/**
 * Has no animateTo, zoomIn or zoomOut, unlike the real controller.
 */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.moveTo(point, mapView.getZoomLevel());
    }

    /** Clamps the zoom to 1..getMaxZoomLevel() and returns the zoom set. */
    public int setZoom(int zoomLevel) {
        mapView.moveTo(mapView.getMapCenter(), zoomLevel);
        return mapView.getZoomLevel();
    }

    /** Sets the largest zoom at which the spans (microdegrees) fit around the present centre. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        final GeoPoint center = mapView.getMapCenter();
        int zoom = mapView.getMaxZoomLevel();
        while (zoom > 1 && (mapView.latitudeSpan(center, zoom) < latSpanE6
                || mapView.longitudeSpan(center, zoom) < lonSpanE6)) {
            zoom--;
        }
        mapView.moveTo(center, zoom);
    }
}
