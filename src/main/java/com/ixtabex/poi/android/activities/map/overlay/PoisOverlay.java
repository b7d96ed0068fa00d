/*
 * Shows POI markers on a map, each drawn with its category icon, and builds a parallel list of
 * small badge items (multi-category, advertisement, route) that setPois hands back to the caller.
 * setPois rebuilds mItemList and that badge list, then calls populate so the base class reads the
 * items back through size and createItem. A tap on a marker collects it and every marker within
 * NEAREST_RADIUS pixels of it into a TouchedPoiList. Repeated taps on the same marker step through
 * that group, showing each poi's tooltip and trajectory on the PoiMapView. A press on the map
 * hides the tooltip, and mItemList doubles as the lock around item access.
 */
package com.ixtabex.poi.android.activities.map.overlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.melmelio.oppad.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.ixtabex.poi.android.adapters.CategoryIconsHolder;
import com.ixtabex.poi.android.data.service.cm.PoiPointCM;
import com.ixtabex.poi.android.view.PoiMapView;
import com.ixtabex.poi.android.view.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class PoisOverlay extends ItemizedOverlay<PoiOverlayItem> {

    private TouchedPoiList touchedPois;
    private final ArrayList<PoiOverlayItem> mItemList = new ArrayList<PoiOverlayItem>();
    /**
     * One badge item per poi, at the same geo point as its marker. setPois clears and refills this
     * same list instance and returns it, so a caller holding it sees its contents replaced on the
     * next call.
     */
    private ArrayList<OverlayItem> notShadowedOverlayParts = new ArrayList<OverlayItem>(); // small icons
    private final PoiMapView map;
    private final Context ctx;
    static final int MARKER_WIDTH = 36;
    static final int MARKER_HEIGHT = 48;
    
    /*
     * Coordinates of the small icons relative to the main marker position.
     */
    static final int SUB_ICON_WIDTH = 25;
    static final int SUB_ICON_HEIGHT = 25;    
    // if only one small icon
    static final int pmOneOnlyPositionX = 2;
    static final int pmOneOnlyPositionY = -56;
	/**
	 * Spans (2,-56) to (27,-31).
	 */
	static final Rect pmOneOnlyBounds = new Rect(pmOneOnlyPositionX, pmOneOnlyPositionY, pmOneOnlyPositionX
			+ SUB_ICON_WIDTH, pmOneOnlyPositionY + SUB_ICON_HEIGHT);
    // if two small icons (top left)
    static final int pmLeftTopX = pmOneOnlyPositionX - 28;
    static final int pmLeftTopY = pmOneOnlyPositionY;

    /**
     * pmLeftTopX is 2 - 28 = -26, so the route badge spans (-26,-56) to (-1,-31) and ends just
     * left of where the single badge starts at x = 2.
     */
    static final Rect pmLeftTopBounds = new Rect(pmLeftTopX, pmLeftTopY, pmLeftTopX
			+ SUB_ICON_WIDTH, pmLeftTopY + SUB_ICON_HEIGHT);
    
    // if two small icons (top)
	static final int pmMcPositionX = 0;
	static final int pmMcPositionY = pmOneOnlyPositionY - 3;
	/**
	 * Spans (0,-59) to (25,-34), 2 pixels left of and 3 above the single-badge position.
	 */
	static final Rect pmMcBounds = new Rect(pmMcPositionX, pmMcPositionY, pmMcPositionX
			+ SUB_ICON_WIDTH, pmMcPositionY + SUB_ICON_HEIGHT);
    
    static final int pmAdsPositionX = pmOneOnlyPositionX + 3;
    static final int pmAdsPositionY = pmOneOnlyPositionY + 3;
    
    /**
     * Spans (5,-53) to (30,-28), 3 pixels right of and 3 below the single-badge position, so when
     * both badges show they overlap diagonally.
     */
    static final Rect pmAdsBounds = new Rect(pmAdsPositionX, pmAdsPositionY, pmAdsPositionX
            + SUB_ICON_WIDTH, pmAdsPositionY + SUB_ICON_HEIGHT);
    
    /**
     * Bounds are set once in the constructor, and the same instances are added to every badge
     * LayerDrawable built by createSmallMarkers.
     */
    private final Drawable pmMc;
    private final Drawable pmAds;
    private final Drawable pmMcBoth;
    private final Drawable pmAdsBoth;
    private final Drawable pmRoute;
    
    /**
     * Used in selection of the nearest pois.
     */
    private static final double NEAREST_RADIUS = 20;

    /**
     * Round-robin cursor over a group of pois that lie close together on screen. Equality compares
     * the lists element by element and in order, which lets onTap tell whether a tap hit the same
     * group as before.
     */
    static class TouchedPoiList {
        private LinkedList<PoiOverlayItem> list = new LinkedList<PoiOverlayItem>();
        private ListIterator<PoiOverlayItem> iterator;

        public TouchedPoiList(LinkedList<PoiOverlayItem> list) {
            this.list = list;
            this.iterator = list.listIterator();
        }

        @Override
        public boolean equals(Object o) {
            return ((TouchedPoiList)o).list.equals(list);
        }

        /**
         * Wraps to the start after the last element, so for [A, B, C] successive calls return A,
         * B, C, A. It returns null only when the list is empty.
         */
        public PoiOverlayItem next() {
            final PoiOverlayItem result;            
            if (iterator.hasNext()){
                result = iterator.next();
            } else {
                iterator = list.listIterator();
                if (iterator.hasNext()){
                    result = iterator.next();
                } else {
                    result = null;
                }
            }
            return result; 
        }
    }
    
    /**
     * Each multi-category and advertisement icon is loaded twice because a Drawable instance holds
     * one set of bounds, and the single-badge and two-badge layouts need different ones. The
     * closing setPois with an empty list runs populate before the map first uses the overlay.
     */
    public PoisOverlay(PoiMapView map, Drawable overlayDrawable){
        super(overlayDrawable);
        this.map = map;
        ctx = map.getContext();
        pmMc = ctx.getResources().getDrawable(R.drawable.multi_category_icon);
        ViewUtils.measureDrawable(pmMc);  
        pmMc.setBounds(pmOneOnlyBounds);
        pmAds = ctx.getResources().getDrawable(R.drawable.ads_icon);
        ViewUtils.measureDrawable(pmAds);  
        pmAds.setBounds(pmOneOnlyBounds);
        pmMcBoth = ctx.getResources().getDrawable(R.drawable.multi_category_icon);
        ViewUtils.measureDrawable(pmMcBoth);
        pmMcBoth.setBounds(pmMcBounds);
        pmAdsBoth = ctx.getResources().getDrawable(R.drawable.ads_icon);
        ViewUtils.measureDrawable(pmAdsBoth);
        pmAdsBoth.setBounds(pmAdsBounds);
        pmRoute = ctx.getResources().getDrawable(R.drawable.route_icon);
        ViewUtils.measureDrawable(pmRoute);
        pmRoute.setBounds(pmLeftTopBounds);
        setPois(new ArrayList<PoiPointCM>());
    }
    
    /**
     * A poi with neither an advert nor several categories gets no category badge. One with both
     * gets pmMcBoth then pmAdsBoth, and because LayerDrawable draws layers in order, the ads icon
     * lands on top. A poi with no flags and no route yields a LayerDrawable with no layers, which
     * draws nothing.
     */
    private Drawable createSmallMarkers(PoiPointCM poi){
    	ArrayList<Drawable> layers = new ArrayList<Drawable>();
		final boolean hasAdvert = poi.advertisementTooltipCM != null;
		final boolean hasMultiCategory = poi.hasMultyCategory();
		if (!hasAdvert && hasMultiCategory) {
            // multi-category only case
			layers.add(pmMc);
		} else {
			if (hasAdvert && !hasMultiCategory) {
                // adv only case
				layers.add(pmAds);
			} else {
				if (hasAdvert && hasMultiCategory) {
                    // multi-category + adv case
					layers.add(pmMcBoth);
					layers.add(pmAdsBoth);
				}
			}
		}
		if (poi.hasRoute()) {
			layers.add(pmRoute);
		}
		return new LayerDrawable(layers.toArray(new Drawable[layers.size()]));
    }
    
    /**
     * Searches for the nearest poi points
     * 
     * @param p a click position
     * @return a nearest pois
     */
    private TouchedPoiList findNearest(PoiOverlayItem p){
        List<PoiOverlayItem> pois = mItemList;
        final LinkedList<PoiOverlayItem> nearest = new LinkedList<PoiOverlayItem>();
        // The tapped item goes first, so the group's order, and therefore its equality, depends on
        // which marker was tapped. The reference check keeps p from being added twice.
        nearest.add(p);
        for(PoiOverlayItem poi : pois){
            if(poi!=p && isPoiItemNear(p, poi)){
                nearest.add(poi);
            }
        }
        return new TouchedPoiList(nearest);
    }
    
    /***
     * Decides whether two pois are near enough, so that a user sees with the
     * poi icons not each other but the same icon.
     * 
     * @param p1
     *            the first poi for checking
     * @param p2
     *            the second poi for checking
     * @return whether two pois are located near enough on a map compared to a
     *         distance between two pixels of a selected zoom layer
     */
    private boolean isPoiItemNear(PoiOverlayItem p1, PoiOverlayItem p2) {
        // Compares screen pixel distance at the current zoom. For example, points at (100,100) and
        // (112,116) are sqrt(144 + 256) = 20 apart and count as near, because the limit is
        // inclusive.
        final Projection projection = map.getProjection();
        final Point pp1 = projection.toPixels(p1.getPoint(), null);
        final Point pp2 = projection.toPixels(p2.getPoint(), null);
        final int x1 = pp1.x;
        final int y1 = pp1.y;
        final int x2 = pp2.x;
        final int y2 = pp2.y;
        return (Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) <= NEAREST_RADIUS);
    }
    
    private void onSelectPoiMarker(PoiOverlayItem selectedPoi){
        map.showTooltip(selectedPoi);
        map.showTrajectory(selectedPoi.poiCM);
    }

    private void setTouchedPois(TouchedPoiList tapped) {
        this.touchedPois = tapped;
    }

    @Override
    protected PoiOverlayItem createItem(int i) {
        // The base class calls this from populate for each index below size.
        synchronized (mItemList) {
            return mItemList.get(i);
        }
    }

    public TouchedPoiList getTouchedPois(){
        return touchedPois;
    }

    public void hideTooltip() {
        synchronized (mItemList) {
        	map.relatedTooltip.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onTap(int index) {
        synchronized (mItemList) {            
            final PoiOverlayItem p = mItemList.get(index);
            final TouchedPoiList newTouched = findNearest(p);
            final TouchedPoiList oldTouched = getTouchedPois();
            // An equal group keeps the old list and its iterator position, so the next call
            // advances. If group [A, B] comes from tapping A, the first tap shows A, the second B,
            // the third A again. Tapping B instead builds [B, A], which is not equal, so it starts
            // fresh at B.
            if((oldTouched == null) || !oldTouched.equals(newTouched)){
                setTouchedPois(newTouched);
            }
           
            // Never null here, because findNearest always puts the tapped item in the group.
            onSelectPoiMarker(getTouchedPois().next());
            return true;
        }        
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView view){
        switch(e.getAction()){
        case MotionEvent.ACTION_DOWN:
            // Any press hides the tooltip. The event still goes on to the base class, so normal
            // map handling continues.
            map.relatedTooltip.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        return super.onTouchEvent(e, view);
    }

    /**
     * Sets markers to display on the map
     * 
     * @param pois
     *            list of pois to display
     * @return ArrayList<OverlayItem> a list of small icon overlay items
     */
    public synchronized ArrayList<OverlayItem> setPois(List<PoiPointCM> pois) {
        final ArrayList<OverlayItem> resList = notShadowedOverlayParts;
        resList.clear();
        synchronized (mItemList) {
            final ArrayList<PoiOverlayItem> list = mItemList;
            list.clear();
                for (PoiPointCM poi : pois) {
                    final PoiOverlayItem item = new PoiOverlayItem(poi);
                    // boundCenterBottom places the icon's bottom centre on the poi's point.
                    item.setMarker(boundCenterBottom(CategoryIconsHolder.getPoiMarkerIconById(ctx, poi.mainCategoryId)));
                    list.add(item);
                    // Title and snippet are empty, because this item only carries the badge
                    // drawable at the poi's point.
                    OverlayItem part = new OverlayItem(item.getPoint(), "", "");
                    part.setMarker(createSmallMarkers(poi));
                    resList.add(part);
                }
        }
        // Without populate the base class keeps its previous items. Calling it makes it re-read
        // them through size and createItem.
        populate();
        return resList;
    }   

    @Override
    public int size() {
        synchronized (mItemList) {
            return mItemList.size();
        }
    }

}
