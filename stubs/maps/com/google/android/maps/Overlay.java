/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves.
 * Overlay: something a MapView draws above its background and offers touches and taps to.
 * Every default does nothing.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class Overlay {
    public Overlay() {
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true to ask the map for another frame. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /** Draws the drawable with its own bounds moved by (x, y); the stand-in draws no shadows. */
    protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
        if (shadow) {
            return;
        }
        canvas.save();
        canvas.translate(x, y);
        drawable.draw(canvas);
        canvas.restore();
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
