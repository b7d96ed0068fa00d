/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves.
 * Projection: converts between positions and pixels relative to the MapView's top-left corner.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Lacks the real metersToEquatorPixels.
 */
public interface Projection {
    /** Fills out, or a new Point when out is null, with the pixel of the position. */
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
