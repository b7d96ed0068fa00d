package com.ixtabex.poi.android.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melmelio.oppad.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.ixtabex.poi.android.TimedEvent;
import com.ixtabex.poi.android.Utils;
import com.ixtabex.poi.android.activities.map.overlay.OverlayManager;
import com.ixtabex.poi.android.activities.map.overlay.PoiOverlayItem;
import com.ixtabex.poi.android.activities.map.overlay.Trajectory;
import com.ixtabex.poi.android.activities.map.overlay.TrajectoryOverlay;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.service.cm.PoiPointCM;

import java.io.InputStream;
import java.net.URL;

/**
 * The map of the map screen: reports when the map has settled after a move, shows the tooltip of
 * a tapped POI and the route of a POI that has one.
 */
public class PoiMapView extends MapView {
    /** Quiet time after the last move before the map counts as settled. */
    private static final int MOTION_FINISH_DELAY = 500;
    /** The tooltip's bottom edge sits this far above the marker anchor, over the small icons. */
    private static final int TOOLTIP_OFFSET_Y = 60;

    public TooltipView relatedTooltip;
    public Drawable defaultPoiMarker;
    private OverlayManager overlayManager;
    private View.OnTouchListener customOnTouchDownListener;
    private Runnable onFinishInertialMapMotionHandler;
    private final Handler uiHandler = new Handler();
    private final TimedEvent motionFinishEvent;
    /** Centre and zoom seen at the last check; null until the first check after layout. */
    private GeoPoint lastCenter;
    private int lastZoom;
    private boolean moved;
    private boolean touchDown;

    public PoiMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultPoiMarker = context.getResources().getDrawable(R.drawable.poi_marker_default);
        int w = defaultPoiMarker.getIntrinsicWidth();
        int h = defaultPoiMarker.getIntrinsicHeight();
        // Bottom-centre bounds, as ItemizedOverlay.boundCenterBottom gives.
        defaultPoiMarker.setBounds(-w / 2, -h, w - w / 2, 0);
        motionFinishEvent = new TimedEvent(new Runnable() {
            public void run() {
                // TimedEvent calls back on its own thread.
                uiHandler.post(new Runnable() {
                    public void run() {
                        finishMotion();
                    }
                });
            }
        }, MOTION_FINISH_DELAY);
    }

    /**
     * Notes a change of centre or zoom and restarts the settle timer. Runs on every invalidate,
     * which the map calls whenever it moves (MapController or dragging), and on the first layout.
     */
    private void checkMotion() {
        // Before the first layout the map has no size yet (and during construction no fields).
        if (getWidth() == 0)
            return;
        GeoPoint center = getMapCenter();
        int zoom = getZoomLevel();
        // Microdegrees are compared exactly. An invalidate that only redraws, such as for
        // overlays, ends here and leaves the timer alone.
        if (lastCenter != null && lastZoom == zoom && lastCenter.getLatitudeE6() == center.getLatitudeE6()
                && lastCenter.getLongitudeE6() == center.getLongitudeE6())
            return;
        // The first check after layout always gets past this point, so one settle event follows
        // the first layout.
        lastCenter = center;
        lastZoom = zoom;
        // Stays true until finishMotion runs the handler.
        moved = true;
        // During a drag the timer is started once, when the finger is lifted.
        if (!touchDown)
            motionFinishEvent.check();
    }

    private void finishMotion() {
        // While a finger is down the drag is not over; lifting it restarts the timer.
        if (touchDown || !moved)
            return;
        // Cleared before the handler runs, so a handler that moves the map starts a new settle
        // cycle.
        moved = false;
        if (onFinishInertialMapMotionHandler != null)
            onFinishInertialMapMotionHandler.run();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The custom listener only watches: its result is ignored, so the map and its overlays
        // still get every event.
        if (customOnTouchDownListener != null)
            customOnTouchDownListener.onTouch(this, ev);
        // Set before super sees the event, so moves it causes do not start the timer.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            touchDown = true;
        boolean result = super.dispatchTouchEvent(ev);
        // Cleared only after super, so the drag's last move still finds the finger down; the timer
        // is then started once. Later inertial moves restart it through invalidate.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchDown = false;
            // A tap that did not move the map starts no timer.
            if (moved)
                motionFinishEvent.check();
        }
        return result;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // After super.invalidate, so the motion check follows every redraw request the map makes.
        checkMotion();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout makes the width non-zero, which lets checkMotion record the starting
        // centre.
        checkMotion();
    }

    public void setCustomOnTouchDownLister(View.OnTouchListener listener) {
        this.customOnTouchDownListener = listener;
    }

    public void setOnFinishInertialMapMotionHandler(Runnable handler) {
        this.onFinishInertialMapMotionHandler = handler;
    }

    public void setOverlayManager(OverlayManager overlayManager) {
        this.overlayManager = overlayManager;
    }

    public void setRelatedTooltip(TooltipView tooltip) {
        this.relatedTooltip = tooltip;
    }

    /**
     * Fills the tooltip with the item's POI and places it centred above the marker. The tooltip
     * shares its parent with the map, so the map's offset in that parent is added.
     */
    public void showTooltip(PoiOverlayItem item) {
        TooltipView tooltip = relatedTooltip;
        tooltip.setPoi(item.poiCM);
        // Pixel position relative to this map view.
        Point p = getProjection().toPixels(item.getPoint(), null);
        // At most as wide as the map, with unbounded height.
        tooltip.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The tooltip's parent must give it MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tooltip.getLayoutParams();
        // A fixed size keeps the parent from wrapping the text again next to its edge.
        lp.width = tooltip.getMeasuredWidth();
        lp.height = tooltip.getMeasuredHeight();
        // Example: map at (0, 50), marker at (200, 300), tooltip 160x80 gives left 0+200-80 = 120
        // and top 50+300-60-80 = 210.
        lp.leftMargin = getLeft() + p.x - lp.width / 2;
        lp.topMargin = getTop() + p.y - TOOLTIP_OFFSET_Y - lp.height;
        tooltip.setLayoutParams(lp);
        tooltip.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the POI's route (GPX at its layer link) off the UI thread and adds it to the map. A
     * route that cannot be loaded or has no points is not shown.
     */
    public void showTrajectory(PoiPointCM poi) {
        if (poi.hasRoute())
            new TrajectoryLoadTask().execute(poi.getLayerLink());
    }

    class TrajectoryLoadTask extends AsyncTask<String, Object, Trajectory> {
        @Override
        protected Trajectory doInBackground(String... links) {
            // One link per execute.
            String link = links[0];
            // Links without a scheme are paths on the organization's host.
            if (!Utils.Url.isExternal(link))
                link = OrganizationDriver.getCurrent().getHost() + link;
            try {
                InputStream stream = new URL(link).openStream();
                try {
                    return Trajectory.parseGPX(stream);
                } finally {
                    // Closed even when parsing throws.
                    stream.close();
                }
            } catch (Exception e) {
                // A bad link, a network error or a parse error all end here, and nothing is added.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Trajectory trajectory) {
            // TrajectoryOverlay cannot draw an empty trajectory.
            if (trajectory == null || trajectory.isEmpty())
                return;
            getOverlayManager().addOverlay(new TrajectoryOverlay(trajectory, getOverlayManager()));
            // Redraws with the new overlay. The centre is unchanged, so no settle event follows.
            invalidate();
        }
    }
}
