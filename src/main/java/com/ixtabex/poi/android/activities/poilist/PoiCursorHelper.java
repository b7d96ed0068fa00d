/*
 * Loads pages of points from the content provider and binds rows to list item views, keeping a
 * cache of distance and bearing per point id. loadRemoteData uses the current row count as the
 * offset, appends the new page to a CursorStackCursor, and marks loading finished when a page
 * comes back short. calculatePoisLocations then caches values for rows it has not seen yet, and
 * fillPoiData reads that cache while binding. setRequestParameters must be called before
 * loadRemoteData.
 */
package com.ixtabex.poi.android.activities.poilist;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.ixtabex.poi.android.adapters.CategoryIconsHolder;
import com.ixtabex.poi.android.provider.CursorStackCursor;
import com.ixtabex.poi.android.provider.JsonDataProviderRuntimeException;
import com.ixtabex.poi.android.provider.POIJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class PoiCursorHelper {

    protected static final byte DEFAULT_PORTION_SIZE = 20;

    private static final String TAG = "PoiCursorHelper";

    /**
     * Stored as a byte, so the page size can be at most 127.
     */
    private byte requestSize = DEFAULT_PORTION_SIZE;

    private PoiListRequestParameters requestParam;
    
    private boolean allDataLoaded = false;
    
    private boolean isLocationOn;
    
    private ArrayList<Double> userCoordinates;

    /** <b>id - PoiInfo</b> */
    private final HashMap<String, PoiLocationExtraInfo> poiLocationInfo = new HashMap<String, PoiLocationExtraInfo>();

    public PoiCursorHelper() {
    }

    public void setRequestParameters(PoiListRequestParameters requestParam) {
        this.requestParam = requestParam;
    }

    public void setRequestSize(byte requestSize) {
        this.requestSize = requestSize;
    }

    /**
     * The array must hold at least two values, latitude then longitude. A null array leaves the
     * earlier coordinates in place.
     */
    public void setUserCoordinates(double[] arrayCoord) {
        if (arrayCoord != null) {
            userCoordinates = new ArrayList<Double>();
            userCoordinates.add(arrayCoord[0]);
            userCoordinates.add(arrayCoord[1]);
        }
    }

    public void setLocationOn(boolean isLocationOn) {
        this.isLocationOn = isLocationOn;
    }

    /**
     * Does nothing until user coordinates have been set. The scan starts at the row whose index
     * equals the cache size, so after a first page of 20 rows is cached, a newly appended page is
     * read from row 20 on. Rows already cached are skipped by id.
     */
    public void calculatePoisLocations(final CursorStackCursor adapterCursor) {
        if (userCoordinates != null && adapterCursor != null) {
            CursorStackCursor cursor = new CursorStackCursor(adapterCursor);
            if (!cursor.moveToPosition(poiLocationInfo.size())) {
                // no data added to list
                return;
            }

            do {
                String id = cursor.getString(cursor
                        .getColumnIndex("id"));
                PoiLocationExtraInfo info = poiLocationInfo.get(id);
                if (info == null) {
                    // distanceBetween writes the distance into results[0] and the initial bearing,
                    // in degrees from -180 to 180, into results[1].
                    float[] results = new float[] { 0f, 0f, 0f };
                    Location.distanceBetween(userCoordinates.get(0),
                            userCoordinates.get(1), cursor.getDouble(cursor
                                    .getColumnIndex("latitude")), cursor
                                    .getDouble(cursor
                                            .getColumnIndex("longitude")),
                            results);

                    float dir = results.length > 1 ? results[1] : 0;
                    // Moves the bearing into 0 to 360: -90 becomes 270, which is 3π/2 radians and
                    // maps to the west arrow.
                    if (dir < 0) {
                        dir = 360 + dir;
                    }
                    // The distance shown is read from the cursor's distance column, not taken from
                    // the computed results[0].
                    info = new PoiLocationExtraInfo(cursor.getDouble(cursor
                            .getColumnIndex("distance")), Math
                            .toRadians(dir));

                    poiLocationInfo.put(id, info);
                }
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
    }

    public void fillPoiData(Context context,
            Cursor cursor, final PoiListItemView itemView, Set<Integer> visitedPois) {
        itemView.setPoiNameText(cursor.getString(cursor
                .getColumnIndex("name")));
        itemView.setAddressText(cursor.getString(cursor
                .getColumnIndex("address")));
        itemView.setPoiIconDrawable(CategoryIconsHolder
                .getCategoryIconDrawableById(context, cursor.getString(cursor
                        .getColumnIndex("mainCategoryId"))));
        
        // Visited state is matched by list position, not by point id.
        itemView.setVisited(visitedPois.contains(cursor.getPosition()));

        // The direction view is only filled when location is on and this row's id is already
        // cached.
        if (isUserHasLocation()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            PoiLocationExtraInfo info = poiLocationInfo.get(id);

            if (info != null) {
                TextView poiDirection = itemView.getPoiDirection();
                poiDirection
                        .setText(isLocationOn ? info.getFormattedDistance()
                                : "");
                poiDirection.setCompoundDrawablesWithIntrinsicBounds(0,
                        info.getDirectionImg(), 0, 0);
                poiDirection.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isAllDataLoaded() {
        return allDataLoaded;
    }

    public boolean isUserHasLocation() {
        return isLocationOn;
    }

    /**
     * The offset equals the rows already held, so after two pages of 20 the next request asks for
     * offset 40. A page of 7 rows against a size of 20 sets allDataLoaded. The provider exception
     * is rethrown with a new message. Any other exception, including a null cursor failing on
     * getCount, is swallowed and the earlier cursor is returned, which may be null on the first
     * load.
     */
    public CursorStackCursor loadRemoteData(Context context, CursorStackCursor adapterCursor)
            throws JsonDataProviderRuntimeException {
        try {
            // This writes into the shared request object, so it always holds the values of the
            // latest request.
            requestParam.offset = adapterCursor != null ? adapterCursor.getCount() : 0;
            requestParam.listSize = requestSize;
            final Cursor cursor = context.getContentResolver().query(
                    POIJsonData.Poi.CONTENT_URI, requestParam.getParametersNames(), null,
                    requestParam.getParametersValues(), null);
            if (cursor.getCount() < requestSize) {
                allDataLoaded = true;
            }

            if (adapterCursor == null) {
                adapterCursor = new CursorStackCursor(cursor);
            } else {
                adapterCursor.addItem(cursor);
            }
        } catch (JsonDataProviderRuntimeException e) {
            throw new JsonDataProviderRuntimeException(
                    "JSON provider exception on load poi list");
        } catch (Exception e) {
            // keep the data loaded so far
        }

        return adapterCursor;
    }

    public static class PoiListRequestParameters {

        public double minLat;
        public double minLng;
        public double maxLat;
        public double maxLng;

        public int listSize;

        public int offset;

        public String categoriesIDs;

        /**
         * Names and values are paired by index, with names sent as the projection and values as
         * the selection arguments, so the two arrays must keep the same order.
         */
        public final String[] parametersNames = new String[] { "minLat",
                "minLng", "maxLat", "maxLng", "listSize", "offset",
                "categoriesIds", "startLat", "startLng" };
        private final double startLat;
        private final double startLng;

        public PoiListRequestParameters(double minLat, double minLng,
                double maxLat, double maxLng, String categoriesIDs,
                double lat, double lng) {
            // Starts with the default page size of 20 and offset 0.
            this(minLat, minLng, maxLat, maxLng, categoriesIDs, DEFAULT_PORTION_SIZE, 0, lat, lng);
        }

        public PoiListRequestParameters(double minLat, double minLng,
                double maxLat, double maxLng, String categoriesIDs, int listSize,
                int offset, double lat, double lng) {
            super();
            this.minLat = minLat;
            this.minLng = minLng;
            this.maxLat = maxLat;
            this.maxLng = maxLng;
            this.listSize = listSize;
            this.offset = offset;
            this.categoriesIDs = categoriesIDs;
            this.startLat = lat;
            this.startLng = lng;
        }

        public String[] getParametersNames() {
            return parametersNames;
        }

        /**
         * String concatenation turns a null categoriesIDs into "null", and missing start
         * coordinates, which are passed as NaN, become "NaN".
         */
        public String[] getParametersValues() {
            return new String[] { minLat + "", minLng + "",
                    maxLat + "", maxLng + "", listSize + "", offset + "",
                    categoriesIDs + "", String.valueOf(startLat), String.valueOf(startLng)};
        }
    }

}
