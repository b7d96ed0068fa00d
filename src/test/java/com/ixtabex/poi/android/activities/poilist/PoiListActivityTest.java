/*
 * Robolectric tests of the POI list opened from the map's list button. The helpers chain together:
 * pineMap opens the map, openList clicks the list button and takes the activity it started, rows
 * waits until rows are drawn, and row, arrow and ids read names, arrows and cursor ids from them.
 * The tests cover paging, distance and direction from a simulated GPS fix, failures while the back
 * end is stopped, and the distance and direction buckets of PoiLocationExtraInfo.
 */
package com.ixtabex.poi.android.activities.poilist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.activities.poi.PoiInfoScreenActivity;
import com.melmelio.oppad.R;

import standin.BackendServer;
import standin.Host;

/** The list of the POIs in the map's visible area, opened with the map's list button. */
@RunWith(RobolectricTestRunner.class)
public class PoiListActivityTest {

    /** The pine map at its start view (all 24 POIs visible), its first category dialog closed. */
    static MapScreenActivity pineMap() throws Exception {
        MapScreenActivity map = AppFixture.openMap("pine");
        ShadowDialog.getLatestDialog().cancel();
        return map;
    }

    /**
     * Fails at once if the list button is disabled; otherwise clicks it and returns the activity
     * that AppFixture.next takes as the one just started.
     */
    static PoiListActivity openList(MapScreenActivity map) {
        assertTrue(map.findViewById(R.id.map_poi_list).isEnabled());
        map.findViewById(R.id.map_poi_list).performClick();
        return AppFixture.next(PoiListActivity.class);
    }

    /**
     * Polls for up to 5000 ms until at least one row is drawn.
     */
    static ListView rows(PoiListActivity list) {
        ListView lv = list.getListView();
        assertTrue("no rows shown", Host.waitFor(() -> lv.getChildCount() > 0, 5000));
        return lv;
    }

    /** The position of the shown row naming the POI. */
    static int row(ListView lv, String name) {
        // Searches only the rows laid out now, matching each row's first text; a name that is off
        // screen throws AssertionError.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (Host.texts(lv.getChildAt(i)).get(0).equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns the resource id of the distance text's top compound drawable, which is index 1 of
     * left, top, right, bottom.
     */
    static int arrow(ListView lv, int position) {
        TextView distance = (TextView) lv.getChildAt(position).findViewById(R.id.distance);
        return shadowOf(distance.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * Reads every cursor row, shown or not; the set's size equals the row count only if no id
     * repeats across pages.
     */
    static Set<String> ids(ListView lv) {
        Set<String> ids = new HashSet<>();
        Cursor c = ((PoiListCursorAdapter) lv.getAdapter()).getCursor();
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            ids.add(c.getString(c.getColumnIndex("id")));
        }
        return ids;
    }

    @Test
    public void theListShowsTheVisibleAreasPoisTwentyThenTheRest() throws Exception {
        PoiListActivity list = openList(pineMap());
        ListView lv = rows(list);
        // Nearest to the map's centre first; no distance without my location.
        assertEquals(Arrays.asList("Badger Bank", "Ridge Path 13, Pine Ridge"), Host.texts(lv.getChildAt(0)));
        assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.distance).getVisibility());
        // Only the first page of 20 rows is loaded, though all 24 POIs are visible.
        assertEquals(20, lv.getCount());

        // Showing row 19, the last row of the first page, asks for the next page, which adds the
        // other 4 rows.
        lv.setSelection(19);
        assertTrue("next page not loaded", Host.waitFor(() -> lv.getCount() == 24, AppFixture.TIMEOUT));
        assertEquals(24, ids(lv).size());
        // With all POIs loaded, showing the new last row for 500 ms must fetch nothing more.
        lv.setSelection(23);
        Host.waitFor(() -> false, 500);
        assertEquals(24, lv.getCount());
    }

    @Test
    public void withMyLocationRowsShowDistanceAndDirectionAndATapOpensThePoi() throws Exception {
        MapScreenActivity map = pineMap();
        ShadowLocationManager locations = shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The wait checks that the map centre followed the fix: latitude 52.35 is 52350000 in E6
        // units.
        map.findViewById(R.id.mylocation).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.35);
        fix.setLongitude(4.88);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(fix);
        assertTrue(Host.waitFor(() -> map.getMapView().getMapCenter().getLatitudeE6() == 52350000, 5000));
        map.getMapView().getController().setZoom(10);

        ListView lv = rows(openList(map));
        // Badger Bank is where I am; its neighbours lie 2 km away on the four sides.
        assertEquals(Arrays.asList("Badger Bank", "Ridge Path 13, Pine Ridge", "1 m"), Host.texts(lv.getChildAt(0)));
        assertEquals(R.drawable.dir_north, arrow(lv, 0));
        // Names and expected arrows pair by index; rows are found by name, so their order is not
        // checked.
        String[] names = {"Cedar Flats", "Fern Glade", "Juniper Hill", "Pine Crest"};
        int[] arrows = {R.drawable.dir_north, R.drawable.dir_east, R.drawable.dir_south, R.drawable.dir_west};
        for (int i = 0; i < names.length; i++) {
            int position = row(lv, names[i]);
            assertEquals(names[i], "2 km", Host.texts(lv.getChildAt(position)).get(2));
            assertEquals(names[i], arrows[i], arrow(lv, position));
        }

        int tapped = row(lv, "Fern Glade");
        lv.performItemClick(lv.getChildAt(tapped), tapped, lv.getItemIdAtPosition(tapped));
        PoiInfoScreenActivity info = AppFixture.next(PoiInfoScreenActivity.class);
        assertEquals(Arrays.asList("Fern Glade", "Location"), Host.texts(info.findViewById(R.id.title)));
    }

    @Test
    public void aFailedFirstPageClosesTheListAFailedLaterPageKeepsTheRows() throws Exception {
        MapScreenActivity map = pineMap();
        // The back end is restarted in finally, so a failed open still leaves it running for the
        // later steps.
        BackendServer.stop();
        PoiListActivity list;
        try {
            list = openList(map);
        } finally {
            BackendServer.start();
        }
        // A first page that can't load finishes the list and shows the connection-problem toast.
        assertTrue(list.isFinishing());
        assertEquals(map.getString(R.string.internet_connection_problem), ShadowToast.getTextOfLatestToast());

        list = openList(map);
        ListView lv = rows(list);
        // The back end is stopped once the first page is shown, so only the next-page request
        // fails.
        BackendServer.stop();
        try {
            lv.setSelection(19);
            Host.waitFor(() -> false, 500);
        } finally {
            BackendServer.start();
        }
        assertEquals(20, lv.getCount());
        assertFalse(list.isFinishing());
        // Back on line, showing the last row again loads the rest.
        lv.setSelection(0);
        Host.waitFor(() -> false, 200);
        lv.setSelection(19);
        assertTrue("next page not loaded", Host.waitFor(() -> lv.getCount() == 24, AppFixture.TIMEOUT));
    }

    @Test
    public void distanceTextAndArrowFollowTheirBuckets() {
        // Below 1000 the text is whole metres, never under 1 (0.4 gives 1 m, 999.4 gives 999 m);
        // from 1000 it is whole kilometres (12345 gives 12 km); from 10,000,000 it is the capped
        // 9999+km.
        List<Object[]> distances = Arrays.asList(new Object[][] {
                {0.4, "1 m"}, {532.7, "533 m"}, {999.4, "999 m"}, {1000.0, "1 km"}, {12345.0, "12 km"},
                {9999000.0, "9999 km"}, {10000000.0, "9999+km"}});
        for (Object[] d : distances) {
            assertEquals(d[1], new PoiLocationExtraInfo((Double) d[0], 0).getFormattedDistance());
        }
        // Bearings in degrees and the arrow shown; each sector takes its upper bound.
        double[] degrees = {0, 22.5, 23, 67.5, 90, 135, 180, 225, 270, 315, 337.5, 350};
        // Sectors are 45° wide: 22.5 is still north and 23 is northeast, 337.5 is still northwest
        // and 350 is north again.
        int[] arrows = {R.drawable.dir_north, R.drawable.dir_north, R.drawable.dir_northeast, R.drawable.dir_northeast,
                R.drawable.dir_east, R.drawable.dir_southeast, R.drawable.dir_south, R.drawable.dir_southwest,
                R.drawable.dir_west, R.drawable.dir_northwest, R.drawable.dir_northwest, R.drawable.dir_north};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals(degrees[i] + "°", arrows[i],
                    new PoiLocationExtraInfo(0, Math.toRadians(degrees[i])).getDirectionImg());
        }
        // Seen on a heading, a POI 90° to its left is west of it, 90° to its right east, across north too.
        assertEquals(R.drawable.dir_west, new PoiLocationExtraInfo(0, Math.toRadians(10)).getDirectionImg(Math.toRadians(100)));
        // A bearing of 10° on a heading of 280° differs by -270°, which is the same as +90°, so
        // the arrow is east even though the two angles lie on either side of north.
        assertEquals(R.drawable.dir_east, new PoiLocationExtraInfo(0, Math.toRadians(10)).getDirectionImg(Math.toRadians(280)));
    }
}
