/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves.
 * ItemizedOverlay: draws a marker for each item that populate() cached and hit-tests taps against
 * those markers' bounds.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    // Replaced, never changed in place, so a draw or tap in progress keeps a whole list.
    private volatile ArrayList<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        final int n = size();
        final ArrayList<Item> list = new ArrayList<Item>(n);
        for (int i = 0; i < n; i++) {
            list.add(createItem(i));
        }
        items = list;
    }

    /** Sets the bounds so the drawable's bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        if (d == null) {
            return null;
        }
        final int w = d.getIntrinsicWidth();
        final int h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    private Drawable markerOf(Item item) {
        final Drawable marker = item.getMarker(0);
        return marker != null ? marker : defaultMarker;
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        final ArrayList<Item> list = items;
        final Projection projection = mapView.getProjection();
        final Point tap = projection.toPixels(p, null);
        // The last item is drawn last, so it is on top and hit-tested first.
        for (int i = list.size() - 1; i >= 0; i--) {
            final Item item = list.get(i);
            final Drawable marker = markerOf(item);
            if (marker == null) {
                continue;
            }
            final Point at = projection.toPixels(item.getPoint(), null);
            if (marker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        final ArrayList<Item> list = items;
        final Projection projection = mapView.getProjection();
        final Point at = new Point();
        for (Item item : list) {
            final Drawable marker = markerOf(item);
            if (marker != null) {
                projection.toPixels(item.getPoint(), at);
                drawAt(canvas, marker, at.x, at.y, shadow);
            }
        }
    }
}
