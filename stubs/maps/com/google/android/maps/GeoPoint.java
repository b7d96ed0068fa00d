/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves.
 * GeoPoint: an immutable position in microdegrees (degrees x 1e6).
 */
package com.google.android.maps;

public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
