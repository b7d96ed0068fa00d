/*
 * Each test brings the app to a starting state through AppFixture or chosen(), then starts the
 * launcher through start(). It waits for the dialogs and activities the app produces with
 * Host.waitFor, and checks what was stored by querying the content provider through column(). The
 * launcher field is shared between start(), the tests and tearDown. tearDown also starts the back
 * end again, because several tests stop it.
 */
package com.ixtabex.poi.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.GeoPoint;
import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.Localization;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.organizations.OrganizationListLoader;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.service.DataRefreshService;
import com.melmelio.oppad.R;

import standin.BackendServer;
import standin.Host;

/** The start (organization list, first choice, welcome and content load) and the switch through menu Layers. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The launcher built by the last start(). A test that destroys it itself sets it to null, so
     * tearDown does not destroy it twice.
     */
    private ActivityController<Launcher> launcher;

    @After
    public void tearDown() {
        if (launcher != null) {
            launcher.pause().stop().destroy();
        }
        // Runs after every test, so a test that stopped the back end does not leave it stopped.
        BackendServer.start();
    }

    @Test
    public void startDownloadsTheOrganizationList() {
        AppFixture.host();
        start();
        AppFixture.nextDialog(null);
        // With no code, column returns all organization rows in the order the cursor gives them.
        assertEquals(Arrays.asList("oak", "pine", "willow"), column(null, "code"));
        assertEquals(Arrays.asList("http://pine.trailguide.example"), column("pine", "host"));
        assertTrue("oak's logo not stored", context().getFileStreamPath("Organization_oak_logo").exists());
        // Only oak's logo file is expected on disk.
        assertFalse(context().getFileStreamPath("Organization_willow_logo").exists());
    }

    @Test
    public void startWithoutBackEndShowsOneErrorWhoseDismissalEndsTheApp() {
        AppFixture.host();
        // The back end is stopped after the service is bound, so only the list download fails.
        BackendServer.stop();
        // the back end is back 2 s after the error: the app, which gave up, does not download by itself
        Thread backEndBack = new Thread(() -> {
            try {
                while (ShadowDialog.getLatestDialog() == null) {
                    Thread.sleep(20);
                }
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupted wait ends the thread without starting the back end.
                return;
            }
            BackendServer.start();
        });
        // A daemon thread does not keep the JVM alive if the test ends while it still waits.
        backEndBack.setDaemon(true);
        backEndBack.start();
        start();
        AlertDialog error = (AlertDialog) AppFixture.nextDialog(null);
        assertEquals(context().getString(R.string.organizations_update_error), shadowOf(error).getMessage().toString());
        // Waits 4 s, which is past the back end's return about 2 s after the error, and expects
        // the first dialog to stay the only one.
        assertFalse("the download is repeated",
                Host.waitFor(() -> ShadowDialog.getShownDialogs().size() > 1, 4000));
        press(error, DialogInterface.BUTTON_POSITIVE, "OK");
        assertTrue(launcher.get().isFinishing());
        // Quitting leaves no organizations in the database.
        assertFalse(OrganizationDriver.isOrgsDataPresentInDB(context()));
    }

    @Test
    public void firstRunMakesTheTappedOrganizationCurrent() {
        AppFixture.host();
        start();
        AlertDialog organizations = (AlertDialog) AppFixture.nextDialog(null);
        ListView list = organizations.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's texts are joined with " / "; since no expected row contains that
            // separator, each row yields exactly one text.
            rows.add(String.join(" / ", Host.texts(list.getAdapter().getView(i, null, list))));
        }
        assertEquals(Arrays.asList("Walks, cafes and sights in Oak Valley",
                "Picnic spots, lakes and campsites on Pine Ridge", "Willow Creek Heritage"), rows);
        // Index 1 is the second row, which is pine in the order checked above.
        shadowOf(organizations).clickOnItem(1);
        Dialog welcome = AppFixture.nextDialog(organizations);
        assertEquals("pine", OrganizationDriver.getCurrent().getCode());
        // The choice is also stored in the default shared preferences, under the
        // current-organization key.
        assertEquals("pine", PreferenceManager.getDefaultSharedPreferences(context())
                .getString(OrganizationDriver.SHARED_PREFERENCE_KEY_CURRENT_ORGANIZATION, null));
        assertTrue(text(welcome, R.id.message).startsWith("Welcome to Pine Ridge"));
        // the content load this starts ends within the test
        assertContinueShown(welcome.findViewById(R.id.close));
    }

    @Test
    public void welcomeLoadsTheContentThenContinueOpensTheMap() {
        // The list is loaded and oak is chosen, but there is no content and no confirmed welcome,
        // so the launcher shows the welcome.
        chosen("oak");
        start();
        Dialog welcome = AppFixture.nextDialog(null);
        assertTrue(text(welcome, R.id.message).startsWith("Welcome to Oak Valley!"));
        View close = welcome.findViewById(R.id.close);
        assertContinueShown(close);
        // Oak's categories, sorted numerically by categoryIds.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), categoryIds());
        // The loaded flag is stored as the string "1".
        assertEquals(Arrays.asList("1"), column("oak", "is_loaded"));
        close.performClick();
        openedMap();
        assertTrue(launcher.get().isFinishing());
        // The confirmation is checked only after Continue has been clicked.
        assertEquals(Arrays.asList("1"), column("oak", "is_welcome_msg_comfirmed"));
    }

    @Test
    public void failedLoadOffersRetryWhichLoadsAgain() {
        chosen("oak");
        // The back end stops after chosen(), so the list is present but the content load fails.
        BackendServer.stop();
        start();
        Dialog welcome = AppFixture.nextDialog(null);
        AlertDialog failure = (AlertDialog) AppFixture.nextDialog(welcome);
        assertEquals(context().getString(R.string.internet_connection_problem), shadowOf(failure).getMessage().toString());
        assertEquals("Quit", failure.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Continue stays hidden while the content is missing.
        assertEquals(View.GONE, welcome.findViewById(R.id.close).getVisibility());
        assertEquals(Arrays.asList(), categoryIds());
        BackendServer.start();
        // The back end is started before Retry, so the second load can succeed.
        press(failure, DialogInterface.BUTTON_POSITIVE, "Retry");
        assertContinueShown(welcome.findViewById(R.id.close));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), categoryIds());
    }

    /**
     * What the first run did is not done again: a loaded organization opens the map even without the back end;
     * after a switch to Dutch the welcome stays confirmed and only the content is loaded (Quit when that fails).
     */
    @Test
    public void laterStartsSkipWhatIsDone() throws Exception {
        AppFixture.loadedOrganization("oak");
        BackendServer.stop();
        start();
        // With the content loaded, the launcher goes straight to the map without the back end.
        assertEquals(MapScreenActivity.class.getName(), started().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        OrganizationListLoader.sync(context(), null, null, null);
        // A sync that cannot reach the back end must keep the three stored organizations.
        assertEquals("an offline sync lost the organizations", 3, column(null, "code").size());

        // The Dutch list is synced while the back end is up, then the back end is stopped, so only
        // the content load fails.
        RuntimeEnvironment.setQualifiers("nl");
        BackendServer.start();
        Localization.init(context());
        OrganizationListLoader.sync(context(), null, null, null);
        BackendServer.stop();
        start();
        AlertDialog failure = (AlertDialog) AppFixture.nextDialog(null);
        // Exactly one dialog has been shown in this test, so no welcome appeared before the
        // failure.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(context().getString(R.string.internet_connection_problem), shadowOf(failure).getMessage().toString());
        press(failure, DialogInterface.BUTTON_NEGATIVE, "Quit");
        assertTrue(launcher.get().isFinishing());

        BackendServer.start();
        start();
        assertEquals(MapScreenActivity.class.getName(), started().getComponent().getClassName());
        // The latest dialog is still the failure dialog, so this start showed no new dialog.
        assertEquals(failure, ShadowDialog.getLatestDialog());
        assertEquals("Eikendal Wandelingen", OrganizationDriver.getCurrent().getName());
        // Looks up the name of the category with id 3, in the current language.
        assertEquals(Arrays.asList("Musea"), column(POIData.Category.CONTENT_URI, "id = ?", "3", "name"));
    }

    @Test
    public void layersSwitchesToTheTappedOrganization() throws Exception {
        MapScreenActivity oakMap = AppFixture.openMap("oak");
        shadowOf(oakMap).clickMenuItem(R.id.menuLayersMenuItem);
        OrganizationListActivity organizations = AppFixture.next(OrganizationListActivity.class);
        // One row for each of the three organizations.
        assertEquals(3, organizations.getListView().getCount());
        shadowOf(organizations.getListView()).performItemClick(1);
        assertEquals("pine", OrganizationDriver.getCurrent().getCode());
        WelcomeMessageActivity welcome = AppFixture.next(WelcomeMessageActivity.class);
        assertTrue(((TextView) welcome.findViewById(R.id.message)).getText().toString().startsWith("Welcome to Pine Ridge"));
        View close = welcome.findViewById(R.id.close);
        assertContinueShown(close);
        // The query has no selection, so only pine's categories remain in the table.
        assertEquals(Arrays.asList("21", "22", "23"), categoryIds());
        close.performClick();
        GeoPoint centre = openedMap().getMapView().getMapCenter();
        // Microdegree bounds: latitude between 52.3 and 52.4, longitude between 4.8 and 4.95.
        assertTrue(centre.getLatitudeE6() > 52300000 && centre.getLatitudeE6() < 52400000);
        assertTrue(centre.getLongitudeE6() > 4800000 && centre.getLongitudeE6() < 4950000);
        assertTrue(OrganizationDriver.getCurrent().isWelcomeMsgComfirmed());
    }

    /** The welcome screen of a switch offers Continue only once the content is there. */
    @Test
    public void switchContinuesOnlyToLoadedContent() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        // Stopped after oak is loaded, so only pine's content load fails.
        BackendServer.stop();
        WelcomeMessageActivity pine = switchTo(map, 1);
        String error = context().getString(R.string.server_connection_error_message);
        // Polls for the error toast, up to TIMEOUT.
        assertTrue("no error shown", Host.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), AppFixture.TIMEOUT));
        assertEquals(View.GONE, pine.findViewById(R.id.close).getVisibility());

        WelcomeMessageActivity oak = switchTo(map, 0);
        assertEquals("oak", OrganizationDriver.getCurrent().getCode());
        // Oak's content is already stored, so Continue shows even though the back end is down.
        assertEquals(View.VISIBLE, oak.findViewById(R.id.close).getVisibility());
        oak.findViewById(R.id.close).performClick();
        assertEquals(MapScreenActivity.class.getName(), started().getComponent().getClassName());
    }

    /** A welcome closed before the content service has connected closes without a crash. */
    @Test
    public void welcomeClosedBeforeTheServiceConnects() {
        chosen("oak");
        // Binding to the service is made to fail, so it never connects.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context(), DataRefreshService.class));
        start();
        AppFixture.nextDialog(null);
        launcher.pause().stop().destroy();
        // Already destroyed here; null keeps tearDown from destroying it again.
        launcher = null;
        // The test passes if creating and destroying this welcome screen throws nothing.
        Robolectric.buildActivity(WelcomeMessageActivity.class).setup().pause().stop().destroy();
    }

    /**
     * Opens Layers from the map, taps the row, and returns the welcome screen the app starts next.
     */
    private static WelcomeMessageActivity switchTo(MapScreenActivity map, int row) {
        shadowOf(map).clickMenuItem(R.id.menuLayersMenuItem);
        OrganizationListActivity organizations = AppFixture.next(OrganizationListActivity.class);
        shadowOf(organizations.getListView()).performItemClick(row);
        return AppFixture.next(WelcomeMessageActivity.class);
    }

    private static Context context() {
        return AppFixture.context();
    }

    /** The organization list downloaded and `code` chosen, as on a first run that stopped there. */
    private static void chosen(String code) {
        // Stops before the welcome is confirmed and before any content is loaded.
        AppFixture.host();
        Localization.init(context());
        OrganizationListLoader.sync(context(), null, null, null);
        try {
            OrganizationDriver.makeCurrent(context(), code);
        } catch (Exception e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher, as the system does; a previous one is ended first. */
    private void start() {
        // Ends the previous launcher first, so only one is alive at a time.
        if (launcher != null) {
            launcher.pause().stop().destroy();
        }
        launcher = Robolectric.buildActivity(Launcher.class).setup();
    }

    private static Intent started() {
        Intent[] started = new Intent[1];
        // The lambda saves the intent in an array, since a lambda cannot assign a local variable.
        assertTrue("nothing started", Host.waitFor(() -> (started[0] = Host.nextStarted()) != null, AppFixture.TIMEOUT));
        return started[0];
    }

    /** The map the app opened, once it has loaded its POIs. */
    private static MapScreenActivity openedMap() {
        // Remembers the latest dialog, so nextDialog waits for a newer one shown by the map.
        Dialog before = ShadowDialog.getLatestDialog();
        MapScreenActivity map = AppFixture.next(MapScreenActivity.class);
        AppFixture.nextDialog(before);
        return map;
    }

    private static void assertContinueShown(View close) {
        // Polls up to TIMEOUT for the button to become visible, then checks that its label is the
        // continue string.
        assertTrue("Continue not shown", Host.waitFor(() -> close.getVisibility() == View.VISIBLE, AppFixture.TIMEOUT));
        assertEquals(context().getString(R.string.button_continue_title), ((TextView) close).getText().toString());
    }

    private static void press(AlertDialog dialog, int which, String label) {
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // Runs the work the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> categoryIds() {
        List<String> ids = column(POIData.Category.CONTENT_URI, null, null, "id");
        // Numeric order; string order would put "21" before "3".
        ids.sort(Comparator.comparing(Integer::valueOf));
        return ids;
    }

    /** A column of the organization rows (of `code`, or all), in the current language. */
    private static List<String> column(String code, String name) {
        // A null code means no selection, so rows of every organization are returned.
        return column(POIData.Organization.CONTENT_URI, code == null ? null : "code = ?", code, name);
    }

    private static List<String> column(Uri uri, String selection, String arg, String name) {
        List<String> values = new ArrayList<>();
        // Uses at most one selection argument; an empty cursor gives an empty list.
        Cursor cursor = context().getContentResolver().query(uri, null, selection,
                arg == null ? null : new String[] {arg}, null);
        while (cursor.moveToNext()) {
            // Throws if the column is missing.
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }
}
