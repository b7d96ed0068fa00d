/*
 * Robolectric tests that drive the map screen through its own views and menus and then check the
 * map centre and zoom, its overlays, toasts, dialogs and the Location rows of the content
 * provider. Every test starts from map("oak"), which cancels the dialog that opens with the map,
 * so clicks reach the map screen. Many checks wait for their condition because search, location
 * fixes and list rows arrive after the click that asks for them. Tests that stop the BackendServer
 * restart it in a finally block, so later tests still find it running.
 */
package com.ixtabex.poi.android.activities.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.activities.map.overlay.GPSMarkerOverlay;
import com.ixtabex.poi.android.activities.map.overlay.PoiOverlayItem;
import com.ixtabex.poi.android.activities.map.overlay.PoisOverlay;
import com.ixtabex.poi.android.dialogs.CategorySelectDialog;
import com.ixtabex.poi.android.dialogs.EditLocationDialog;
import com.ixtabex.poi.android.dialogs.LocationAddDialog;
import com.ixtabex.poi.android.provider.POIData;
import com.melmelio.oppad.R;

import standin.BackendServer;
import standin.Host;

/** The map screen's tools: place search, my location, saved locations and the category filter. */
@RunWith(RobolectricTestRunner.class)
public class MapToolsTest {

    /** The map of the organization, its first category dialog closed. */
    static MapScreenActivity map(String code) throws Exception {
        MapScreenActivity map = AppFixture.openMap(code);
        // Cancelling, rather than picking a category, leaves the map showing the six POIs that the
        // category test expects before it filters.
        ShadowDialog.getLatestDialog().cancel();
        return map;
    }

    /**
     * The search button must first reveal the bar, and the assertion stops the test there if it
     * does not. The text, which may be empty, is then submitted with the bar's own search button,
     * and each caller checks the outcome.
     */
    static void search(MapScreenActivity map, String text) {
        map.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.search_bar).getVisibility());
        ((EditText) map.findViewById(R.id.search_bar_edit)).setText(text);
        map.findViewById(R.id.search_bar_search).performClick();
    }

    /** Whether the map's centre is the position, to a microdegree or two (degrees are truncated to E6). */
    static boolean centeredOn(MapScreenActivity map, double lat, double lng) {
        GeoPoint center = map.getMapView().getMapCenter();
        // lat * 1e6 is a double that may fall just short of the whole number (52.0905 gives about
        // 52090500), so the tolerance of 2 accepts an E6 centre of 52090499 or 52090501 and
        // rejects 52090497.
        return Math.abs(center.getLatitudeE6() - lat * 1e6) <= 2 && Math.abs(center.getLongitudeE6() - lng * 1e6) <= 2;
    }

    static void clickRow(ListView list, int position) {
        // performItemClick needs the row's view, so the test waits until the list has a child at
        // that index. The position is also used as the child index, which holds only while the
        // list is not scrolled.
        assertTrue("rows not shown", Host.waitFor(() -> list.getChildCount() > position, 5000));
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Returns the index of the first laid-out child whose texts contain the text. If none matches,
     * the AssertionError lists every row's texts to show what was there.
     */
    static int rowOf(ListView list, String text) {
        assertTrue("rows not shown", Host.waitFor(() -> list.getChildCount() > 0, 5000));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + Host.texts(list));
    }

    static long gpsMarkers(MapScreenActivity map) {
        // Counts GPSMarkerOverlay instances among all overlays, so a second fix can be checked to
        // move the mark rather than add a second one.
        return map.getMapView().getOverlays().stream().filter(o -> o instanceof GPSMarkerOverlay).count();
    }

    /** The names of the single POI markers on the map. */
    static Set<String> poiNames(MapScreenActivity map) {
        Set<String> names = new HashSet<>();
        // Iterating a copy keeps the loop unaffected if the map's overlay list changes while the
        // names are read, for example during repeated polling in Host.waitFor.
        for (Overlay overlay : new ArrayList<>(map.getMapView().getOverlays())) {
            if (overlay instanceof PoisOverlay) {
                PoisOverlay pois = (PoisOverlay) overlay;
                for (int i = 0; i < pois.size(); i++) {
                    // createItem is reached by reflection because the test cannot call it
                    // directly. Only overlays that are PoisOverlay are read.
                    PoiOverlayItem item = ReflectionHelpers.callInstanceMethod(pois, "createItem",
                            ClassParameter.from(int.class, i));
                    names.add(item.poiCM.name);
                }
            }
        }
        return names;
    }

    static int icon(MapScreenActivity map) {
        // Gives the resource id that the button's drawable was created from, so tests compare it
        // with the on and off icons.
        return shadowOf(((ImageButton) map.findViewById(R.id.mylocation)).getDrawable()).getCreatedFromResId();
    }

    static ShadowLocationManager locations(MapScreenActivity map) {
        // The shadow lets tests enable or disable providers and inject locations into the
        // activity's LocationManager.
        return shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE));
    }

    static void fix(MapScreenActivity map, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall time and the elapsed realtime are set because the platform treats a
        // Location without them as incomplete.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix goes to the registered listeners, and the test then waits until the map has
        // moved to it, which also proves the fix was used.
        locations(map).simulateLocation(location);
        assertTrue("fix not shown", Host.waitFor(() -> centeredOn(map, lat, lng), 5000));
    }

    static List<String> savedNames(Context context) {
        List<String> names = new ArrayList<>();
        // A null projection returns every column, and the rows come back in the provider's default
        // order. Callers compare that order directly.
        Cursor c = context.getContentResolver().query(POIData.Location.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return names;
    }

    /** Opens the save dialog and waits until its name field is shown. */
    static LocationAddDialog saveDialog(MapScreenActivity map) {
        map.findViewById(R.id.save).performClick();
        LocationAddDialog dialog = (LocationAddDialog) ShadowDialog.getLatestDialog();
        // The dialog's name field may become visible only after the dialog is shown, so typing
        // waits for it.
        assertTrue(Host.waitFor(() -> dialog.findViewById(R.id.locationName).getVisibility() == View.VISIBLE, 5000));
        return dialog;
    }

    @Test
    public void searchCentersOnOneResultListsSeveralAndSaysWhenNoneIsFound() throws Exception {
        MapScreenActivity map = map("oak");
        // A single match hides the search bar and centres the map on the result at two below the
        // maximum zoom.
        search(map, "Mill House");
        assertEquals(View.GONE, map.findViewById(R.id.search_bar).getVisibility());
        assertTrue("not centered on the result", Host.waitFor(() -> centeredOn(map, 52.0905, 4.9510), AppFixture.TIMEOUT));
        assertEquals(map.getMapView().getMaxZoomLevel() - 2, map.getMapView().getZoomLevel());

        // Two matches open a list dialog instead, titled locations_found_title, with one entry per
        // result as name and address.
        search(map, "cafe");
        AlertDialog found = (AlertDialog) AppFixture.nextDialog(ShadowDialog.getLatestDialog());
        assertEquals(map.getString(R.string.locations_found_title), shadowOf(found).getTitle());
        assertEquals(Arrays.asList("Mill House Cafe, Mill Lane 1, Oakdale", "Museum Cafe, Church Square 3, Oakdale"),
                Arrays.asList(shadowOf(found).getItems()).stream().map(CharSequence::toString).toList());
        // Item 1 is the second entry, Museum Cafe, so the map moves to 52.1000, 4.9700.
        shadowOf(found).clickOnItem(1);
        assertTrue(centeredOn(map, 52.1000, 4.9700));

        search(map, "nowhere");
        // No match gives a toast naming the text searched for, and any please-wait dialog is
        // closed, while the map stays on the last result.
        assertTrue(Host.waitFor(() -> ShadowToast.getLatestToast() != null, AppFixture.TIMEOUT));
        assertEquals("No location found for nowhere.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(centeredOn(map, 52.1000, 4.9700));

        // An empty search leaves the panel open and the map where it is.
        Dialog before = ShadowDialog.getLatestDialog();
        search(map, "");
        assertEquals(View.VISIBLE, map.findViewById(R.id.search_bar).getVisibility());
        assertTrue(before == ShadowDialog.getLatestDialog());
        // The single toast is the one from "nowhere", so the empty search added no toast and no
        // dialog.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aSearchWithoutConnectionSaysSo() throws Exception {
        MapScreenActivity map = map("oak");
        // The centre object is kept so that it can be compared by reference after the failed
        // search.
        GeoPoint start = map.getMapView().getMapCenter();
        BackendServer.stop();
        try {
            search(map, "Mill House");
            assertTrue(Host.waitFor(() -> ShadowToast.getLatestToast() != null, AppFixture.TIMEOUT));
        } finally {
            // Restarting in finally keeps the server available for later tests even if the wait
            // fails.
            BackendServer.start();
        }
        assertEquals(map.getString(R.string.internet_connection_problem), ShadowToast.getTextOfLatestToast());
        assertFalse("please-wait dialog left open", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(start == map.getMapView().getMapCenter());
    }

    @Test
    public void myLocationOnCentersOnTheFixAndMarksItOffRemovesTheMark() throws Exception {
        MapScreenActivity map = map("oak");
        // The GPS provider must be enabled before the click, or the button shows the
        // location_device_disabled toast and stays off, as the next test shows.
        locations(map).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.findViewById(R.id.mylocation).performClick();
        // The icon switches to the on state at the click, before any fix arrives.
        assertEquals(R.drawable.ic_27_mylocation_on, icon(map));
        fix(map, 52.1150, 5.0050);
        // The first fix centres the map at two below the maximum zoom and adds a single GPS
        // marker.
        assertEquals(map.getMapView().getMaxZoomLevel() - 2, map.getMapView().getZoomLevel());
        assertEquals(1, gpsMarkers(map));

        map.findViewById(R.id.mylocation).performClick();
        assertEquals(R.drawable.ic_27_mylocation, icon(map));
        assertEquals(0, gpsMarkers(map));
    }

    @Test
    public void aNewFixMovesTheOneMarkLeavingTheScreenOrNoProviderTurnsItOff() throws Exception {
        MapScreenActivity map = map("oak");
        ShadowLocationManager locations = locations(map);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.findViewById(R.id.mylocation).performClick();
        fix(map, 52.1150, 5.0050);
        // The next fix, as the service asks for them: 5 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fix(map, 52.0750, 4.9400);
        // Still one marker after a second fix at another place: the mark moved to the new
        // position.
        assertEquals(1, gpsMarkers(map));

        // Stopping the activity turns the service off, removes the mark and restores the off icon.
        map.onStop();
        assertFalse(map.getMyLocationService().isEnabled());
        assertEquals(0, gpsMarkers(map));
        assertEquals(R.drawable.ic_27_mylocation, icon(map));

        // With both the GPS and network providers disabled, the click only shows a toast and the
        // service stays off.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        map.findViewById(R.id.mylocation).performClick();
        assertEquals(map.getString(R.string.location_device_disabled), ShadowToast.getTextOfLatestToast());
        assertFalse(map.getMyLocationService().isEnabled());
        assertEquals(R.drawable.ic_27_mylocation, icon(map));
    }

    @Test
    public void saveStoresTheViewUnderANameATakenOrBlankNameIsRefused() throws Exception {
        MapScreenActivity map = map("oak");
        // The centre is set in E6 degrees (52100000 is 52.1°), and the saved row keeps exactly
        // these integers together with zoom 15.
        map.getMapView().getController().setCenter(new GeoPoint(52100000, 4970000));
        map.getMapView().getController().setZoom(15);
        LocationAddDialog dialog = saveDialog(map);
        ((EditText) dialog.findViewById(R.id.locationName)).setText("Museum square");
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        Cursor c = map.getContentResolver().query(POIData.Location.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Museum square", c.getString(c.getColumnIndex("name")));
        assertEquals(52100000, c.getInt(c.getColumnIndex("latitude")));
        assertEquals(4970000, c.getInt(c.getColumnIndex("longitude")));
        assertEquals(15, c.getInt(c.getColumnIndex("zoom")));
        assertFalse(c.moveToNext());
        c.close();

        // Saving a second time under the same name opens an alert, and the save dialog stays open
        // so that the name can be changed.
        dialog = saveDialog(map);
        ((EditText) dialog.findViewById(R.id.locationName)).setText("Museum square");
        dialog.findViewById(android.R.id.button1).performClick();
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The name Museum square is already in use. Please choose another name.",
                shadowOf(taken).getMessage());
        assertTrue(dialog.isShowing());

        taken.dismiss();
        ((EditText) dialog.findViewById(R.id.locationName)).setText("   ");
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(taken == ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("Museum square"), savedNames(map));
    }

    @Test
    public void aCategoryChosenFromTheMenuLeavesOnlyItsPoisOnTheMap() throws Exception {
        MapScreenActivity map = map("oak");
        // The six POIs shown with no category filter do not include Museum Cafe, which the test's
        // comment gives as clustered with Valley Museum.
        assertEquals(new HashSet<>(Arrays.asList("Mill House Cafe", "Old Oak Monument", "Hilltop Viewpoint",
                "Valley Loop Trail", "Riverside Restaurant", "Bakers Corner")), poiNames(map));
        shadowOf(map).clickMenuItem(R.id.categoriesMenuItem);
        CategorySelectDialog dialog = (CategorySelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView groups = (ListView) dialog.findViewById(R.id.group_list_view);
        // A group must be chosen first because it fills the category list. Choosing a category
        // then closes the dialog.
        clickRow(groups, rowOf(groups, "Food and drink"));
        ListView categories = (ListView) dialog.findViewById(R.id.category_list_view);
        clickRow(categories, rowOf(categories, "Cafes"));
        assertFalse(dialog.isShowing());
        // Museum Cafe, clustered with Valley Museum before, now stands alone.
        Set<String> cafes = new HashSet<>(Arrays.asList("Mill House Cafe", "Museum Cafe", "Riverside Restaurant",
                "Bakers Corner"));
        // The map reloads its POIs after the choice, so the test waits until the set matches. The
        // set is made of the POIs in the chosen category, not those named cafe.
        assertTrue("map POIs " + poiNames(map), Host.waitFor(() -> poiNames(map).equals(cafes), AppFixture.TIMEOUT));
        assertEquals("1", map.getCategoriesIds());
    }

    /** The locations dialog: row 0 is "Add location", saved locations follow by name. */
    static ListView locationsList(MapScreenActivity map) {
        shadowOf(map).clickMenuItem(R.id.locationsMenuItem);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(map.getString(R.string.locations_title), shadowOf(dialog).getTitle());
        // The dialog's list is found by walking its decor view, because the test holds only the
        // dialog.
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        assertTrue("rows not shown", Host.waitFor(() -> list.getChildCount() > 0, 5000));
        return list;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null if the tree has none.
     */
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the row and picks the context menu's item. */
    static void contextMenu(ListView list, int position, int titleRes) {
        assertTrue(Host.waitFor(() -> list.getChildCount() > position, 5000));
        // The dialog shown before is kept so that nextDialog returns the context menu opened after
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        list.showContextMenuForChild(list.getChildAt(position));
        AlertDialog menu = (AlertDialog) AppFixture.nextDialog(before);
        ListView items = menu.getListView();
        // The menu item is found by its title text from the list's context, not by its position.
        clickRow(items, rowOf(items, list.getContext().getString(titleRes)));
    }

    /**
     * Inserts a row straight through the content provider, with the position in E6 degrees,
     * without going through the save dialog.
     */
    static void addLocation(Context context, String name, int lat, int lng, int zoom) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("latitude", lat);
        values.put("longitude", lng);
        values.put("zoom", zoom);
        context.getContentResolver().insert(POIData.Location.CONTENT_URI, values);
    }

    @Test
    public void savedLocationsJumpEditAndDelete() throws Exception {
        MapScreenActivity map = map("oak");
        addLocation(map, "Alpha", 52100000, 4970000, 14);
        addLocation(map, "Bravo", 52075000, 4940000, 16);
        addLocation(map, "Charlie", 52115000, 5005000, 12);

        ListView list = locationsList(map);
        assertEquals(Arrays.asList("Add location", "Alpha", "Bravo", "Charlie"), Host.texts(list));
        // Row 2 is Bravo, because row 0 is "Add location", so the map moves to 52075000, 4940000
        // (52.0750, 4.9400) at its zoom of 16 and the dialog closes.
        clickRow(list, 2);
        assertTrue(centeredOn(map, 52.0750, 4.9400));
        assertEquals(16, map.getMapView().getZoomLevel());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        list = locationsList(map);
        // Row 3 is Charlie, and its context menu opens the edit dialog filled with the current
        // name.
        contextMenu(list, 3, R.string.location_edit);
        EditLocationDialog edit = (EditLocationDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) edit.findViewById(R.id.editText);
        assertEquals("Charlie", name.getText().toString());
        // Renaming to a name that another row already has is refused with the same alert as
        // saving, and the edit dialog stays open.
        name.setText("Bravo");
        edit.findViewById(android.R.id.button1).performClick();
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The name Bravo is already in use. Please choose another name.", shadowOf(taken).getMessage());
        assertTrue(edit.isShowing());
        taken.dismiss();
        // The surrounding spaces are trimmed, so the row is stored as "Hilltop".
        name.setText(" Hilltop ");
        edit.findViewById(android.R.id.button1).performClick();
        assertFalse(edit.isShowing());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Hilltop"), savedNames(map));

        list = locationsList(map);
        // Deleting row 1 removes Alpha from the provider and, once the list has refreshed, from
        // the open dialog's list.
        contextMenu(list, 1, R.string.location_delete);
        assertEquals(Arrays.asList("Bravo", "Hilltop"), savedNames(map));
        // list is reassigned above, so the lambda needs this effectively final copy.
        ListView shown = list;
        assertTrue(Host.waitFor(() -> Host.texts(shown).equals(Arrays.asList("Add location", "Bravo", "Hilltop")), 5000));

        // The first row adds a location.
        clickRow(list, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LocationAddDialog);
    }
}
