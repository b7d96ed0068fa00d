/*
 * Robolectric tests that drive the favorites screen as a user would: open it from the map's menu,
 * add, rename, give categories to and delete favorites through dialogs, then pick one and check
 * that its category ids reach the map. openFavorites stores the map and the for-result request in
 * fields, and the first test later uses them to hand the screen's result back to that map. The
 * helpers follow one pattern: act on a view or dialog, then wait through Host.waitFor until the
 * dialog closes or the list has refreshed, so the next step sees the new state.
 */
package com.ixtabex.poi.android.activities.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.maps.Overlay;
import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.activities.map.overlay.PoisOverlay;
import com.ixtabex.poi.android.dialogs.CategoryMultiSelectDialog;
import com.melmelio.oppad.R;

import standin.Host;

/** The map's Favorites menu: named sets of categories, one of which is applied to the map. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    /**
     * Set by openFavorites; the test reads them later to deliver the favorites' result to this
     * same map and to watch its overlays reload.
     */
    private MapScreenActivity map;
    private ShadowActivity.IntentForResult request;

    /** Opens the favorites from the map's menu, as the user does. */
    private FavoritesActivity openFavorites() throws Exception {
        map = AppFixture.openMap("oak");
        shadowOf(map).clickMenuItem(R.id.favoritesMenuItem);
        request = shadowOf(map).getNextStartedActivityForResult();
        // The menu item must have started FavoritesActivity; the screen is then built from that
        // very intent, so whatever extras the map put in reach it.
        assertEquals(FavoritesActivity.class.getName(), request.intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its list is filled
        // before the test reads it.
        return Robolectric.buildActivity(FavoritesActivity.class, request.intent).setup().get();
    }

    private static List<String> rows(FavoritesActivity favorites) {
        // A condition that never holds makes waitFor run its full 100 ms, which gives the list
        // time to refresh; the returned false is ignored.
        Host.waitFor(() -> false, 100);
        return Host.texts(favorites.getListView());
    }

    private static void click(ListView list, int position) {
        // getChildAt indexes the visible children, so a position here matches the adapter position
        // only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Types the name into the name dialog that is showing and confirms it. */
    private static void enterName(String name) {
        // Assumes the latest dialog is an AlertDialog whose custom view is the EditText itself;
        // any other layout makes the casts fail.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting until the dialog is gone keeps the next step from finding this dialog as the
        // latest one.
        Host.waitFor(() -> !dialog.isShowing(), 5000);
    }

    /** Long-presses the row and picks the context menu entry. */
    private static void longPress(FavoritesActivity favorites, int position, int entry) {
        // The dialog showing before the press lets nextDialog pick out the context menu as the
        // newer one. The tests use entry 0 to rename, 1 to set categories and 2 to delete.
        Dialog before = ShadowDialog.getLatestDialog();
        favorites.getListView().getChildAt(position).performLongClick();
        AlertDialog menu = (AlertDialog) AppFixture.nextDialog(before);
        shadowOf(menu).clickOnItem(entry);
        Host.waitFor(() -> !menu.isShowing(), 5000);
    }

    private static void back(Dialog dialog) {
        // Back is sent as a down then an up event, as a key press arrives from the device.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static PoisOverlay pois(MapScreenActivity map) {
        // Returns the first POI overlay, or null if there is none; tests tell a reload by a new
        // overlay instance.
        for (Overlay overlay : map.getMapView().getOverlays()) {
            if (overlay instanceof PoisOverlay) {
                return (PoisOverlay) overlay;
            }
        }
        return null;
    }

    @Test
    public void aFavoriteIsAddedRenamedGivenCategoriesAndAppliedToTheMap() throws Exception {
        FavoritesActivity favorites = openFavorites();
        assertEquals(Arrays.asList("Add favorite"), rows(favorites));
        click(favorites.getListView(), 0);
        enterName("Coffee");
        assertEquals(Arrays.asList("Add favorite", "Coffee"), rows(favorites));

        longPress(favorites, 1, 0);
        enterName("Coffee stops");
        assertEquals(Arrays.asList("Add favorite", "Coffee stops"), rows(favorites));

        // Categories: in the group Food and drink, tick Cafes and Restaurants; Back twice closes and saves.
        longPress(favorites, 1, 1);
        CategoryMultiSelectDialog dialog = (CategoryMultiSelectDialog) ShadowDialog.getLatestDialog();
        ListView groups = (ListView) dialog.findViewById(R.id.group_list_view);
        // The group list fills asynchronously, so the test waits for all three groups before
        // reading their texts.
        assertTrue(Host.waitFor(() -> groups.getChildCount() == 3, 5000));
        assertEquals(Arrays.asList("Food and drink", "Sights", "Outdoors"), Host.texts(groups));
        click(groups, 0);
        ListView categories = (ListView) dialog.findViewById(R.id.category_list_view);
        assertTrue(Host.waitFor(() -> categories.getChildCount() == 2, 5000));
        // Ticks both categories of the group, Cafes then Restaurants.
        click(categories, 0);
        click(categories, 1);
        back(dialog);
        back(dialog);
        assertTrue(Host.waitFor(() -> !dialog.isShowing(), 5000));

        // The overlay in place now; a reload replaces it with a new instance.
        PoisOverlay before = pois(map);
        click(favorites.getListView(), 1);
        // Picking a favorite ends the screen at once with RESULT_OK and the favorite's category
        // ids as a comma-separated string.
        assertTrue(favorites.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(favorites).getResultCode());
        Intent result = shadowOf(favorites).getResultIntent();
        assertEquals("1,2", result.getStringExtra("categories_fks_string"));

        // Robolectric does not route the result back by itself, so it is delivered to the map with
        // the original request intent.
        shadowOf(map).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("1,2", map.getCategoriesIds());
        assertEquals("1,2", map.getSharedPreferences("oak", Context.MODE_PRIVATE).getString("categories", null));
        assertTrue("POIs not reloaded", Host.waitFor(() -> pois(map) != before, AppFixture.TIMEOUT));
        // Cafes and restaurants only: 101, 103 (no longer clustered with the museum 102), 107 and 108.
        assertEquals(6, before.size());
        assertEquals(4, pois(map).size());
    }

    @Test
    public void aFavoriteIsDeletedAndATakenNameIsRefused() throws Exception {
        FavoritesActivity favorites = openFavorites();
        click(favorites.getListView(), 0);
        enterName("Coffee");
        click(favorites.getListView(), 0);
        enterName("Walks");
        assertEquals(Arrays.asList("Add favorite", "Coffee", "Walks"), rows(favorites));

        // A new favorite with a taken name, and a favorite renamed to one, are refused.
        for (int[] action : new int[][] {{0, -1}, {2, 0}}) {
            if (action[1] < 0) {
                click(favorites.getListView(), action[0]);
            } else {
                longPress(favorites, action[0], action[1]);
            }
            enterName("Coffee");
            // The refusal is a new AlertDialog that stays showing with the name_already_used
            // message.
            AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue("taken name not refused", refused.isShowing());
            assertEquals(favorites.getString(R.string.name_already_used, "Coffee"), shadowOf(refused).getMessage());
            // Confirming the refusal leaves the list as it was: no favorite is added or renamed.
            refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(Arrays.asList("Add favorite", "Coffee", "Walks"), rows(favorites));
        }

        // Entry 2 of Coffee's context menu deletes it, leaving only Walks.
        longPress(favorites, 1, 2);
        assertEquals(Arrays.asList("Add favorite", "Walks"), rows(favorites));
    }
}
