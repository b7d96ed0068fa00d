/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves.
 * OverlayItem: a position with a title, a snippet and an optional marker of its own.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * No getTitle or getSnippet, unlike the real class.
 */
public class OverlayItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;
    private Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    /** The item's own marker, or null when the overlay's default marker applies. */
    public Drawable getMarker(int stateBitset) {
        return marker;
    }
}
