/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves.
 * MapView: a plain background with its overlays drawn on it, no map tiles. It keeps a centre and a
 * zoom level and projects positions onto a web-mercator world 256 * 2^zoom pixels wide, with the
 * centre in the middle of the view. Dragging pans the map; touches and taps go to the overlays,
 * top one first. android:apiKey is not needed.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int MAX_ZOOM = 21;
    // Size assumed before the first layout, so the map can be positioned in onCreate.
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 480;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final int BACKGROUND = 0xFFE8E4D8;
    private static final long FRAME_DELAY = 100;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final int touchSlop;
    // Read by worker threads (getMapCenter, spans, projection), so kept volatile.
    private volatile GeoPoint center = new GeoPoint(0, 0);
    private volatile int zoom = 1;
    private boolean touchDown;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    private final Projection projection = new Projection() {
        public Point toPixels(GeoPoint in, Point out) {
            final GeoPoint c = center;
            final int z = zoom;
            if (out == null) {
                out = new Point();
            }
            out.x = (int) Math.round(worldX(in, z) - worldX(c, z) + width() / 2.0);
            out.y = (int) Math.round(worldY(in, z) - worldY(c, z) + height() / 2.0);
            return out;
        }

        public GeoPoint fromPixels(int x, int y) {
            return MapView.this.fromPixels(x, y, center, zoom);
        }
    };

    /**
     * Only the layout constructor; the real class can also be built in code from a Context and an
     * API key.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public int getLatitudeSpan() {
        return latitudeSpan(center, zoom);
    }

    public int getLongitudeSpan() {
        return longitudeSpan(center, zoom);
    }

    public Projection getProjection() {
        return projection;
    }

    /** The live list: overlays added or removed here are drawn and get events from then on. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    void moveTo(GeoPoint newCenter, int newZoom) {
        center = newCenter;
        zoom = Math.max(1, Math.min(MAX_ZOOM, newZoom));
        invalidate();
    }

    int latitudeSpan(GeoPoint c, int z) {
        return fromPixels(0, 0, c, z).getLatitudeE6() - fromPixels(0, height(), c, z).getLatitudeE6();
    }

    int longitudeSpan(GeoPoint c, int z) {
        return fromPixels(width(), 0, c, z).getLongitudeE6() - fromPixels(0, 0, c, z).getLongitudeE6();
    }

    private int width() {
        final int w = getWidth();
        return w > 0 ? w : DEFAULT_WIDTH;
    }

    private int height() {
        final int h = getHeight();
        return h > 0 ? h : DEFAULT_HEIGHT;
    }

    private static double worldSize(int z) {
        return 256.0 * (1 << z);
    }

    private static double worldX(GeoPoint p, int z) {
        return (p.getLongitudeE6() / 1e6 + 180) / 360 * worldSize(z);
    }

    private static double worldY(GeoPoint p, int z) {
        final double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getLatitudeE6() / 1e6));
        final double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(z);
    }

    private static GeoPoint fromWorld(double wx, double wy, int z) {
        final double lon = wx / worldSize(z) * 360 - 180;
        final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize(z)))));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }

    private GeoPoint fromPixels(int x, int y, GeoPoint c, int z) {
        return fromWorld(worldX(c, z) + x - width() / 2.0, worldY(c, z) + y - height() / 2.0, z);
    }

    private void panBy(float dx, float dy) {
        final GeoPoint c = center;
        final GeoPoint moved = fromWorld(worldX(c, zoom) + dx, worldY(c, zoom) + dy, zoom);
        // Keeps the centre's longitude within -180..180 however far the map is dragged.
        final int lon = ((moved.getLongitudeE6() + 180000000) % 360000000 + 360000000) % 360000000 - 180000000;
        moveTo(new GeoPoint(moved.getLatitudeE6(), lon), zoom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The stand-in lays out no child views.
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        final long when = getDrawingTime();
        boolean again = false;
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            // Only a shadow-false pass is made, while the real MapView draws every overlay twice,
            // first with shadow true.
            again |= overlay.draw(canvas, this, false, when);
        }
        super.dispatchDraw(canvas);
        if (again) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A copy, since overlays may add or remove overlays while handling the event.
        final List<Overlay> list = new ArrayList<Overlay>(overlays);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).onTouchEvent(ev, this)) {
                touchDown = false;
                return true;
            }
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchDown = true;
            dragging = false;
            downX = lastX = x;
            downY = lastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchDown && (dragging || Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                dragging = true;
                panBy(lastX - x, lastY - y);
                lastX = x;
                lastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (touchDown && !dragging) {
                final GeoPoint p = projection.fromPixels((int) x, (int) y);
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).onTap(p, this)) {
                        break;
                    }
                }
            }
            touchDown = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            touchDown = false;
            break;
        default:
            break;
        }
        return true;
    }
}
