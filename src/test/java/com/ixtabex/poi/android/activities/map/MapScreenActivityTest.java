/*
 * Robolectric tests of the map screen against a backend with the sample organization "oak": where
 * the map opens, how its view and categories survive a restart, when POIs and clusters reload,
 * what taps on markers, routes, clusters and the tooltip start, when the button bar hides, the
 * parameters of a POI request and how failed loads are reported. A load is detected by the
 * PoisOverlay instance on the map changing: tests keep the earlier overlay and wait up to TIMEOUT
 * for a new one. Taps are built as down and up MotionEvents at pixels projected from coordinates,
 * then the main looper is idled. Most tests first dismiss the category dialog the map shows after
 * its first load.
 */
package com.ixtabex.poi.android.activities.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.activities.Launcher;
import com.ixtabex.poi.android.activities.map.overlay.PoisOverlay;
import com.ixtabex.poi.android.activities.map.overlay.TrajectoryOverlay;
import com.ixtabex.poi.android.activities.poi.PoiInfoScreenActivity;
import com.ixtabex.poi.android.data.service.FilteredRectanglesAndPlacemarksRequestParameters;
import com.ixtabex.poi.android.dialogs.CategorySelectDialog;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.view.PoiMapView;
import com.melmelio.oppad.R;

import standin.BackendServer;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MapScreenActivityTest {

    private static final long TIMEOUT = AppFixture.TIMEOUT;

    @Before
    public void forgetBarHidersOfEarlierTests() throws Exception {
        // Each test starts the app afresh, but the hiders' static count keeps the hiders that
        // earlier tests queued and Robolectric dropped unrun; a new process starts at 0.
        Field count = ButtonsBarHider.class.getDeclaredField("count");
        count.setAccessible(true);
        // The field is static, so null stands for the instance; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        count.setInt(null, 0);
    }

    @Test
    public void mapOpensOnTheOrganizationsBoxWithItsTitleAndThenTheCategoryDialog() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        PoiMapView view = map.getMapView();

        assertEquals("On track with Oak Valley Walks", map.getTitle().toString());
        // The centre is the middle of the box, in microdegrees: latitude (52.06 + 52.12) / 2 =
        // 52.09, longitude (4.92 + 5.02) / 2 = 4.97. A delta of 1 allows for rounding.
        assertEquals(52090000, view.getMapCenter().getLatitudeE6(), 1);
        assertEquals(4970000, view.getMapCenter().getLongitudeE6(), 1);
        // the whole box in view, as large as the zoom levels allow
        assertOnScreen(view, at(52.12, 4.92));
        assertOnScreen(view, at(52.06, 5.02));
        // The box is 0.06 degrees tall (60000 microdegrees) and 0.10 wide (100000). Each zoom
        // level out doubles both spans, so one span under twice the box's means no closer level
        // would still show the whole box.
        assertTrue(view.getLatitudeSpan() < 2 * 60000 || view.getLongitudeSpan() < 2 * 100000);
        // the dialog comes once the first load has put the POIs on the map
        assertTrue(ShadowDialog.getLatestDialog() instanceof CategorySelectDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, pois(view).size());
        // poisCounts is static and keyed by category id as a string; category 1 has 4 POIs in the
        // first load.
        assertEquals(Integer.valueOf(4), MapScreenActivity.poisCounts.get("1"));
    }

    /** A box west of Greenwich and south of the equator: the map opens on it, not on its mirror image. */
    @Test
    public void mapOpensOnABoxWestAndSouthOfZero() throws Exception {
        AppFixture.loadedOrganization("oak");
        ContentValues box = new ContentValues();
        box.put("north", -33.40);
        box.put("south", -33.50);
        box.put("west", -70.70);
        box.put("east", -70.60);
        // Moves oak's box to negative latitudes and longitudes in the content provider before the
        // Launcher opens the map.
        AppFixture.context().getContentResolver().update(POIData.Organization.CONTENT_URI, box, "code = ?", new String[] {"oak"});
        Robolectric.buildActivity(Launcher.class).setup();
        GeoPoint centre = AppFixture.next(MapScreenActivity.class).getMapView().getMapCenter();
        // The middle of the box: (-33.40 + -33.50) / 2 = -33.45 and (-70.70 + -70.60) / 2 =
        // -70.65, in microdegrees.
        assertEquals(-33450000, centre.getLatitudeE6(), 1);
        assertEquals(-70650000, centre.getLongitudeE6(), 1);
        // A dialog appears only after the first load, so any dialog proves the map loaded POIs for
        // this box.
        assertTrue("the map loads nothing", Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, TIMEOUT));
    }

    @Test
    public void viewAndCategoriesAreSavedOnPauseAndRestoredOnTheNextStart() throws Exception {
        AppFixture.loadedOrganization("oak");
        Robolectric.buildActivity(Launcher.class).setup();
        // The map is built from the intent the Launcher started, so it gets the Launcher's extras.
        ActivityController<MapScreenActivity> first = Robolectric.buildActivity(MapScreenActivity.class,
                started(MapScreenActivity.class)).setup();
        Dialog dialog = AppFixture.nextDialog(null);
        chooseCategory(dialog, "Outdoors", "Viewpoints");
        PoiMapView view = first.get().getMapView();
        view.getController().setCenter(at(52.1150, 5.0050));
        view.getController().setZoom(15);
        // Pausing saves the view and categories; destroying ends this instance before the Launcher
        // starts the next one.
        first.pause().stop().destroy();

        Robolectric.buildActivity(Launcher.class).setup();
        MapScreenActivity map = AppFixture.next(MapScreenActivity.class);
        assertEquals(52115000, map.getMapView().getMapCenter().getLatitudeE6());
        assertEquals(5005000, map.getMapView().getMapCenter().getLongitudeE6());
        assertEquals(15, map.getMapView().getZoomLevel());
        // 5 is the id of Viewpoints, the category chosen above.
        assertEquals("5", map.getCategoriesIds());
        // The restored map still shows a new category dialog, one newer than the first instance's.
        assertTrue(AppFixture.nextDialog(dialog) instanceof CategorySelectDialog);
    }

    @Test
    public void poisAndClustersLoadWhenTheMapSettlesAfterAMoveOrADrag() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        ShadowDialog.getLatestDialog().dismiss();
        PoiMapView view = map.getMapView();

        // a move by the app: to Mill House Cafe (101), close up
        PoisOverlay before = pois(view);
        view.getController().setCenter(at(52.0905, 4.9510));
        view.getController().setZoom(16);
        PoisOverlay near101 = reloaded(view, before);
        // Close up around 101 only one POI is in view, and the counts follow the view: 1 in
        // category 1, none in category 5.
        assertEquals(1, near101.size());
        assertEquals(Integer.valueOf(1), MapScreenActivity.poisCounts.get("1"));
        assertEquals(Integer.valueOf(0), MapScreenActivity.poisCounts.get("5"));

        // a drag by a finger that brings Hilltop Viewpoint (105) to the centre: no load while the
        // finger is down, one when it is lifted
        Point target = view.getProjection().toPixels(at(52.1150, 5.0050), null);
        // Moving the finger from the centre c to 2c - target shifts the map by c - target, which
        // brings the target to the centre. For example, a target at (cx + 100, cy - 50) makes the
        // finger end at (cx - 100, cy + 50).
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, down, MotionEvent.ACTION_MOVE, cx - 20, cy);
        touch(view, down, MotionEvent.ACTION_MOVE, 2 * cx - target.x, 2 * cy - target.y);
        // For 1200 ms with the finger still down the overlay must stay the same, so nothing
        // reloads mid-drag.
        assertFalse(Host.waitFor(() -> pois(view) != near101, 1200));
        touch(view, down, MotionEvent.ACTION_UP, 2 * cx - target.x, 2 * cy - target.y);
        PoisOverlay near105 = reloaded(view, near101);
        // A tolerance of 30 microdegrees allows for pixel rounding in the projection.
        assertEquals(52115000, view.getMapCenter().getLatitudeE6(), 30);
        assertEquals(5005000, view.getMapCenter().getLongitudeE6(), 30);
        assertEquals(1, near105.size());
        assertEquals(Integer.valueOf(1), MapScreenActivity.poisCounts.get("5"));
        assertEquals(Integer.valueOf(0), MapScreenActivity.poisCounts.get("1"));
    }

    @Test
    public void tappedPoiShowsItsTooltipAndRouteAndTheTooltipOpensItsInfo() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        ShadowDialog.getLatestDialog().dismiss();
        PoiMapView view = map.getMapView();

        // The marker of POI 106, a trail whose route is drawn after the tap.
        tapMarker(view, 52.0850, 4.9900);
        assertEquals(View.VISIBLE, view.relatedTooltip.getVisibility());
        assertEquals(List.of("Valley Loop Trail"), Host.texts(view.relatedTooltip));
        assertTrue("no route drawn", Host.waitFor(() -> route(view) != null, TIMEOUT));

        // Tapping through the window makes the tooltip receive the touch as it would from the
        // screen.
        tapView(map, view.relatedTooltip);
        Intent info = Host.nextStarted();
        assertEquals(PoiInfoScreenActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("106", info.getStringExtra("poiId"));
    }

    @Test
    public void tappedRouteIsSelectedAndTappedAgainUnselected() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        ShadowDialog.getLatestDialog().dismiss();
        PoiMapView view = map.getMapView();
        PoisOverlay before = pois(view);
        // Recentres and zooms so that the route's tapped leg is in view, and waits for that load
        // to finish before tapping.
        view.getController().setCenter(at(52.0900, 4.9900));
        view.getController().setZoom(15);
        reloaded(view, before);
        tapMarker(view, 52.0850, 4.9900);
        assertTrue("no route drawn", Host.waitFor(() -> route(view) != null, TIMEOUT));
        TrajectoryOverlay route = route(view);

        tapRoute(view);
        assertTrue(route.isChecked());
        // a selected route stays on the map through the next load
        view.getController().setCenter(at(52.0910, 4.9900));
        reloaded(view, pois(view));
        assertSame(route, route(view));

        tapRoute(view);
        assertFalse(route.isChecked());
        // Once unselected, the route is gone from the map after the next load.
        view.getController().setCenter(at(52.0900, 4.9900));
        reloaded(view, pois(view));
        assertEquals(null, route(view));
    }

    @Test
    public void tappedClusterZoomsInAndAtMaxZoomListsItsPoisOneOfWhichOpens() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        ShadowDialog.getLatestDialog().dismiss();
        PoiMapView view = map.getMapView();
        zoomIntoTheMuseumCluster(view);

        Dialog previous = ShadowDialog.getLatestDialog();
        // At maximum zoom a tap on the cluster opens a list of its POIs instead of zooming in.
        tapAt(view, 52.1000, 4.9700);
        AlertDialog list = (AlertDialog) AppFixture.nextDialog(previous);
        ListView rows = list.getListView();
        assertTrue("no POIs listed", Host.waitFor(() -> rows.getAdapter().getCount() == 2, TIMEOUT));
        // Ids come from the cursor's "id" column; the row order is not fixed, so the test checks
        // membership and finds 103 by index.
        List<String> ids = List.of(id(rows.getAdapter(), 0), id(rows.getAdapter(), 1));
        assertTrue(ids.toString(), ids.containsAll(List.of("102", "103")));
        int museumCafe = ids.indexOf("103");
        // performItemClick returns true only if a click listener handled the row.
        assertTrue(rows.performItemClick(rows.getAdapter().getView(museumCafe, null, rows), museumCafe, 0));

        // its flags come from the list's row: reviews only
        assertFlags(Host.nextStarted(), "103", false, true, false, false, false, false);
        SharedPreferences prefs = map.getSharedPreferences("com.ixtabex.android.poi.commonPrefs", Context.MODE_PRIVATE);
        // Opening the POI stores its coordinates as strings in the common preferences.
        assertEquals(52.1, Double.parseDouble(prefs.getString("visited_poi_lat", null)), 1e-9);
        assertEquals(4.97, Double.parseDouble(prefs.getString("visited_poi_lng", null)), 1e-9);
    }

    @Test
    public void clusterListThatFailsKeepsTheMapAndSaysSo() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        ShadowDialog.getLatestDialog().dismiss();
        PoiMapView view = map.getMapView();
        zoomIntoTheMuseumCluster(view);
        int toasts = ShadowToast.shownToastCount();

        // The server is stopped only around the tap, and the finally block restarts it even if the
        // tap throws, so later tests get it back.
        BackendServer.stop();
        try {
            tapAt(view, 52.1000, 4.9700);
        } finally {
            BackendServer.start();
        }
        // Exactly one new toast, with the connection-problem text, and the map stays open.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(map.getString(R.string.internet_connection_problem), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }

    /** Taps the cluster of Valley Museum (102) and Museum Cafe (103), which zooms in to the map's maximum. */
    private static void zoomIntoTheMuseumCluster(PoiMapView view) {
        int zoom = view.getZoomLevel();
        PoisOverlay before = pois(view);
        tapAt(view, 52.1000, 4.9700);
        // The tap zooms in at once; the load for the new zoom follows.
        assertTrue(view.getZoomLevel() > zoom);
        reloaded(view, before);
        assertEquals(view.getMaxZoomLevel(), view.getZoomLevel());
    }

    @Test
    public void touchShowsTheButtonBarWhichHidesAgainAfterADelay() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        ShadowDialog.getLatestDialog().dismiss();
        PoiMapView view = map.getMapView();
        View bar = map.findViewById(R.id.button_bar);
        assertEquals(View.GONE, bar.getVisibility());

        // A tap near the top middle of the map; the bar starts hidden and a touch shows it.
        tap(view, view.getWidth() / 2, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // idleFor moves the looper clock forward and runs the tasks that fall due, so the bar
        // hides between 3100 and 3200 ms after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void laterTouchPushesTheHideOfTheButtonBarBack() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        ShadowDialog.getLatestDialog().dismiss();
        View bar = map.findViewById(R.id.button_bar);

        PoiMapView view = map.getMapView();
        tap(view, view.getWidth() / 2, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tap(view, view.getWidth() / 2, 10);
        // At 3300 ms after the first tap (2300 after the second) the bar still shows, so the
        // second tap reset the delay; 1000 ms later it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void requestCoversTheVisibleMapWithSizesScaledToItsZoom() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        PoiMapView view = map.getMapView();
        int w = view.getWidth();
        int h = view.getHeight();
        // The test needs a portrait map; mapOrientation 2 stands for it.
        assertTrue(w + "x" + h, w > 0 && h > w);

        FilteredRectanglesAndPlacemarksRequestParameters p = PoisUpdater.calculateParameters(view, "3,4");
        // The bounds come from the projected corners: the top left gives the north and west edges,
        // the bottom right the south and east edges.
        GeoPoint northWest = view.getProjection().fromPixels(0, 0);
        GeoPoint southEast = view.getProjection().fromPixels(w, h);
        assertEquals(southEast.getLatitudeE6() / 1e6, p.minLat, 2e-6);
        assertEquals(northWest.getLongitudeE6() / 1e6, p.minLng, 2e-6);
        assertEquals(northWest.getLatitudeE6() / 1e6, p.maxLat, 2e-6);
        assertEquals(southEast.getLongitudeE6() / 1e6, p.maxLng, 2e-6);
        // Degrees of longitude per pixel of width. For example, a 480 px width spanning 0.48
        // degrees gives 0.001, so minDistance is 30 x 0.001 = 0.03 and minLngSide 100 x 0.001 =
        // 0.1.
        double degreesPerPixel = (southEast.getLongitudeE6() - northWest.getLongitudeE6()) / 1e6 / w;
        assertEquals(30 * degreesPerPixel, p.minDistance, 30e-6);
        assertEquals(100 * degreesPerPixel, p.minLngSide, 100e-6);
        assertEquals(2, p.mapOrientation);
        assertEquals(w, p.mapWidth);
        assertEquals(h, p.mapHeight);
        assertEquals("3,4", p.categoriesIDs);
        assertEquals("oak", p.orgCode);

        // the whole world: the cluster size is capped at 41 degrees
        view.getController().setZoom(1);
        // At zoom 1, 100 px covers far more than 41 degrees, so minLngSide is capped at 41.
        assertEquals(41, PoisUpdater.calculateParameters(view, "").minLngSide, 0);

        // a landscape map, wider than the world: all longitudes
        view.layout(0, 0, 600, 400);
        p = PoisUpdater.calculateParameters(view, "");
        assertEquals(1, p.mapOrientation);
        assertEquals(-180, p.minLng, 0);
        assertEquals(180, p.maxLng, 0);
    }

    @Test
    public void categoryChosenInTheDialogFiltersTheMapButNotTheCounts() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        PoiMapView view = map.getMapView();
        PoisOverlay before = pois(view);

        chooseCategory(ShadowDialog.getLatestDialog(), "Outdoors", "Viewpoints");
        assertEquals("5", map.getCategoriesIds());
        // Only the Viewpoints POI loads, yet category 1 still counts 4.
        assertEquals(1, reloaded(view, before).size());
        assertEquals(Integer.valueOf(4), MapScreenActivity.poisCounts.get("1"));
        tapMarker(view, 52.1150, 5.0050);
        assertEquals(List.of("Hilltop Viewpoint"), Host.texts(view.relatedTooltip));
    }

    @Test
    public void poiFlagsAndAdvertisementReachTheTooltipAndTheInfoScreen() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        ShadowDialog.getLatestDialog().dismiss();
        PoiMapView view = map.getMapView();

        tapMarker(view, 52.0905, 4.9510);
        // POI 101 carries an advertisement, whose title, text and link label follow its name in
        // the tooltip.
        assertEquals(List.of("Mill House Cafe", "Weekday offer", "10% off coffee and cake", "See the offer"),
                Host.texts(view.relatedTooltip));
        tapView(map, view.relatedTooltip);
        // Flag order: photo, reviews, offer, multi-category, rss, audio.
        assertFlags(Host.nextStarted(), "101", true, true, true, false, true, true);

        tapMarker(view, 52.0650, 4.9300);
        tapView(map, view.relatedTooltip);
        assertFlags(Host.nextStarted(), "107", false, false, true, true, false, false);

        tapMarker(view, 52.0750, 4.9400);
        assertEquals(List.of("Old Oak Monument"), Host.texts(view.relatedTooltip));
        tapView(map, view.relatedTooltip);
        assertFlags(Host.nextStarted(), "104", false, false, false, false, false, false);
    }

    @Test
    public void loadThatFailsKeepsTheMapAndSaysSo() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        ShadowDialog.getLatestDialog().dismiss();
        PoiMapView view = map.getMapView();
        View list = map.findViewById(R.id.map_poi_list);
        View shroud = map.findViewById(R.id.shroud);
        PoisOverlay before = pois(view);
        assertTrue(list.isEnabled());
        int toasts = ShadowToast.shownToastCount();

        BackendServer.stop();
        try {
            // Moving the map starts a load while the server is down.
            view.getController().setCenter(at(52.0905, 4.9510));
            assertTrue("no error shown", Host.waitFor(() -> ShadowToast.shownToastCount() > toasts, TIMEOUT));
            assertEquals(map.getString(R.string.internet_connection_problem), ShadowToast.getTextOfLatestToast());
            // The failed load leaves the old overlay in place, the list button disabled and the
            // shroud invisible.
            assertSame(before, pois(view));
            assertFalse(list.isEnabled());
            assertEquals(View.INVISIBLE, shroud.getVisibility());
        } finally {
            BackendServer.start();
        }
        // A new centre forces a load once the server is back; its success enables the list again.
        view.getController().setCenter(at(52.0900, 4.9700));
        reloaded(view, before);
        assertTrue(list.isEnabled());
    }

    @Test
    public void mapOpensOnAVisitedPoiBeforeTheSavedViewAndWithoutTheCategoryDialog() throws Exception {
        MapScreenActivity first = AppFixture.openMap("oak");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // what "show on map" of a POI's info leaves behind
        first.getSharedPreferences("com.ixtabex.android.poi.commonPrefs", Context.MODE_PRIVATE).edit()
                .putString("visited_poi_lat", "52.115").putString("visited_poi_lng", "5.005")
                .putBoolean("visited_poi_enabled", true).commit();
        // the saved view of a paused map
        first.getSharedPreferences("oak", Context.MODE_PRIVATE).edit().putInt("map_center_latitude", 52090000)
                .putInt("map_center_longitude", 4970000).putInt("map_zoom_level", 14).commit();

        Robolectric.buildActivity(Launcher.class).setup();
        MapScreenActivity map = AppFixture.next(MapScreenActivity.class);
        PoiMapView view = map.getMapView();
        // The visited POI beats the saved view, and the map zooms to its maximum on it.
        assertEquals(52115000, view.getMapCenter().getLatitudeE6());
        assertEquals(5005000, view.getMapCenter().getLongitudeE6());
        assertEquals(view.getMaxZoomLevel(), view.getZoomLevel());
        assertTrue("no load", Host.waitFor(() -> pois(view) != null && pois(view).size() == 1, TIMEOUT));
        // Waits 500 ms after the load to prove that no category dialog follows: the latest dialog
        // is still the first map's.
        Host.waitFor(() -> false, 500);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The enabled flag is removed after use, so the visited POI steers only this one start.
        assertFalse(map.getSharedPreferences("com.ixtabex.android.poi.commonPrefs", Context.MODE_PRIVATE)
                .contains("visited_poi_enabled"));
    }

    private static void assertFlags(Intent info, String id, boolean photo, boolean reviews, boolean offer,
            boolean multiCategory, boolean rss, boolean audio) {
        assertEquals(PoiInfoScreenActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(id, info.getStringExtra("poiId"));
        // Each default is the opposite of the expected value, so a missing extra fails the assert
        // instead of passing.
        assertEquals(id + " photo", photo, info.getBooleanExtra("hasPhoto", !photo));
        assertEquals(id + " reviews", reviews, info.getBooleanExtra("hasReviews", !reviews));
        assertEquals(id + " offer", offer, info.getBooleanExtra("hasOffer", !offer));
        assertEquals(id + " multi-category", multiCategory, info.getBooleanExtra("hasMultyCat", !multiCategory));
        assertEquals(id + " rss", rss, info.getBooleanExtra("hasRss", !rss));
        assertEquals(id + " audio", audio, info.getBooleanExtra("hasAudio", !audio));
    }

    private static GeoPoint at(double lat, double lng) {
        // Rounding rather than truncating keeps, for example, 4.97 at 4970000 instead of 4969999
        // from floating-point error.
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
    }

    private static void assertOnScreen(PoiMapView view, GeoPoint p) {
        Point px = view.getProjection().toPixels(p, null);
        // Edges count as on screen.
        assertTrue(px.toString(), px.x >= 0 && px.x <= view.getWidth() && px.y >= 0 && px.y <= view.getHeight());
    }

    private static Intent started(Class<?> cls) {
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] started = new Intent[1];
        assertTrue(Host.waitFor(() -> (started[0] = Host.nextStarted()) != null, TIMEOUT));
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static PoisOverlay pois(PoiMapView view) {
        // Iterates over a copy of the overlays, so changes made to the map's list during the loop
        // do not touch the iteration.
        for (Overlay overlay : new ArrayList<>(view.getOverlays())) {
            if (overlay instanceof PoisOverlay) {
                return (PoisOverlay) overlay;
            }
        }
        return null;
    }

    private static TrajectoryOverlay route(PoiMapView view) {
        for (Overlay overlay : new ArrayList<>(view.getOverlays())) {
            if (overlay instanceof TrajectoryOverlay) {
                return (TrajectoryOverlay) overlay;
            }
        }
        return null;
    }

    /** Waits for the POIs of a new load, after `before`. */
    private static PoisOverlay reloaded(PoiMapView view, PoisOverlay before) {
        // A null overlay between loads does not count; the new overlay must exist and differ from
        // before.
        assertTrue("no new load", Host.waitFor(() -> pois(view) != before && pois(view) != null, TIMEOUT));
        return pois(view);
    }

    private static void touch(View view, long downTime, int action, int x, int y) {
        // Both events of a gesture share its down time; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, int x, int y) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        // Idling runs what the touch posted on the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapAt(PoiMapView view, double lat, double lng) {
        Point p = view.getProjection().toPixels(at(lat, lng), null);
        tap(view, p.x, p.y);
    }

    /** Taps a marker, whose pin stands on its point, a little above that point. */
    private static void tapMarker(PoiMapView view, double lat, double lng) {
        Point p = view.getProjection().toPixels(at(lat, lng), null);
        // 8 px above the point lands on the pin instead of below it.
        tap(view, p.x, p.y - 8);
    }

    /** Taps the middle of the third leg of route 106, away from its marker. */
    private static void tapRoute(PoiMapView view) {
        // The two ends of the leg; their midpoint is what gets tapped.
        Point a = view.getProjection().toPixels(at(52.0920, 4.9970), null);
        Point b = view.getProjection().toPixels(at(52.0950, 4.9930), null);
        tap(view, (a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    /** Taps the middle of a view through the activity's window, as a finger on the screen. */
    private static void tapView(MapScreenActivity activity, View target) {
        // Idling first lets layout finish so the view's window location is current.
        shadowOf(Looper.getMainLooper()).idle();
        int[] where = new int[2];
        target.getLocationInWindow(where);
        tap(activity.getWindow().getDecorView(), where[0] + target.getWidth() / 2, where[1] + target.getHeight() / 2);
    }

    private static void chooseCategory(Dialog dialog, String group, String category) {
        click((ListView) dialog.findViewById(R.id.group_list_view), group);
        click((ListView) dialog.findViewById(R.id.category_list_view), category);
    }

    private static void click(ListView list, String name) {
        // Finds the row by the cursor's "name" column and clicks it; a missing name fails the
        // test.
        CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getCursor().moveToPosition(i);
            if (name.equals(adapter.getCursor().getString(adapter.getCursor().getColumnIndex("name")))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String id(ListAdapter adapter, int position) {
        android.database.Cursor cursor = ((CursorAdapter) adapter).getCursor();
        cursor.moveToPosition(position);
        // Returns the "id" column of the row at the position, as a string.
        return cursor.getString(cursor.getColumnIndex("id"));
    }
}
