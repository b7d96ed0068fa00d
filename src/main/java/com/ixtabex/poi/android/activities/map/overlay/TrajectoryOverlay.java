/*
 * Draws a Trajectory as a polyline on the map and lets the user select it by tapping. A tap within
 * TAP_RADIUS screen pixels of any segment toggles the selection. Selecting turns the line green
 * and thicker and registers the overlay with the OverlayManager as permanent. Deselecting restores
 * the red 2-pixel style and moves the overlay back among the ordinary overlays. uncheckAll applies
 * the same reset to a whole group.
 */
package com.ixtabex.poi.android.activities.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.ixtabex.poi.android.MathUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class TrajectoryOverlay extends Overlay {
    private static final int COLOR_DEFAULT = Color.argb(255, 243, 1, 1);
    private static final int COLOR_SELECTED = Color.GREEN;
    private static final String TAG = TrajectoryOverlay.class.getSimpleName();
    private static final double TAP_RADIUS = 5d;
    private final Trajectory trajectory;
    private Point point = new Point();
    private Path path = new Path();
    private Paint paint = createPaint();
    private final OverlayManager overlayManager;
    /**
     * Selection state. It is kept in step with the paint's colour and width and with
     * permanent-overlay membership.
     */
    private boolean checked;

    public TrajectoryOverlay(Trajectory trajectory, OverlayManager overlayManager) {
        this.trajectory = trajectory;
        this.overlayManager = overlayManager;
    }

    /**
     * Only onTap calls this, and only while the overlay is unchecked.
     */
    private void check() {
        this.checked = true;
        this.paint.setColor(COLOR_SELECTED);
        this.paint.setStrokeWidth(6f);
        overlayManager.addPermanentOverlay(this);
    }

    private MathUtils.Point convertGeoPointToMathPoint(GeoPoint p, Projection projection) {
        final Point viewPoint = projection.toPixels(p, null);
        return new MathUtils.Point(viewPoint.x,viewPoint.y);
    }
    
    private Paint createPaint() {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(COLOR_DEFAULT);
        return paint;
    }

    /**
     * Builds the trajectory path in screen coordinates
     * 
     * @param projection
     *            map projection
     * @param viewPoint
     *            this point is modified in this method
     * @param path
     *            the path to fill; it is reused between calls in order to
     *            reduce memory allocations
     */
    private void buildPath(Projection projection, Point viewPoint, Path path) {
        // rewind empties the path but keeps its storage. The first next has no hasNext guard, so
        // the trajectory must hold at least one point; an empty one throws NoSuchElementException.
        path.rewind();
        Iterator<GeoPoint> iter = trajectory.iterator();
        projection.toPixels(iter.next(), viewPoint);
        path.moveTo(viewPoint.x, viewPoint.y);
        while(iter.hasNext()){
            projection.toPixels(iter.next(), viewPoint);
            path.lineTo(viewPoint.x, viewPoint.y);
        }
    }

    /**
     * Checks the pixel distance from the tap to each of the size - 1 consecutive segments. Four
     * points give three segments, while a single-point trajectory has none and never counts as
     * hit.
     */
    private boolean isPointCloseToTheTrajectory(final GeoPoint point, MapView mapView) {
        final Projection projection = mapView.getProjection();
        final MathUtils.Point mathPoint = convertGeoPointToMathPoint(point, projection);
        final int n = trajectory.size() - 1;
        for (int i = 0; i < n; i++) {
            final GeoPoint p1 = trajectory.get(i);
            final GeoPoint p2 = trajectory.get(i + 1);
            final MathUtils.Point mathPoint1 = convertGeoPointToMathPoint(p1, projection);
            final MathUtils.Point mathPoint2 = convertGeoPointToMathPoint(p2, projection);
            if(MathUtils.distancePointToSegment(mathPoint, new MathUtils.Segment(mathPoint1, mathPoint2)) <= TAP_RADIUS){
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing if the overlay is not selected, so uncheckAll can be called on a mixed group.
     */
    private void uncheck() {
        if(isChecked()){
            this.checked = false;
            this.paint.setColor(COLOR_DEFAULT);
            this.paint.setStrokeWidth(2f);
            overlayManager.removePermanentOverlay(this);
            overlayManager.addOverlay(this);
        }
    }

    public static void uncheckAll(ArrayList<TrajectoryOverlay> trajectoryOverlays) {
        for (TrajectoryOverlay t : trajectoryOverlays) {
            t.uncheck();
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        final Projection projection = mapView.getProjection();
        // The path is rebuilt on every draw because pixel positions change with pan and zoom.
        // Since shadow is not checked, the line is drawn on both the shadow and the normal pass.
        buildPath(projection, point, path);
        canvas.drawPath(path, paint);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        boolean result = false;
        // Returns true to consume a tap that hits the line. Any other tap goes to the base class.
        if(isPointCloseToTheTrajectory(point, mapView)){
            if(isChecked()){
                uncheck();
            } else {
                check();
            }
            result = true;
        } else {
            result = super.onTap(point, mapView);
        }
        return result;
    }
}
