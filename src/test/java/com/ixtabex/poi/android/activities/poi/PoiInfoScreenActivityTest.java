/*
 * Robolectric tests of the POI info screen, opened by tapping a POI's marker and then its tooltip
 * on the map. The screen lists sections as Item rows, and opening one loads its content into its
 * own layout, tracked by the item's state (LOADING, then DONE). The helpers open the screen, read
 * the section list, open a section by its title resource and wait for its rows. The tests then
 * check started intents, HTML loaded into web views, the shared preferences that remember the
 * visited POI, back-key navigation, and what happens while the BackendServer is stopped,
 * restarting it in finally. The last test registers a content provider that answers contact-detail
 * queries with an address alone.
 */
package com.ixtabex.poi.android.activities.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.google.android.maps.GeoPoint;
import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.activities.Launcher;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.provider.JsonObjectCursor;
import com.ixtabex.poi.android.provider.POIJsonData;
import com.ixtabex.poi.android.provider.POIJsonDataProvider;
import com.ixtabex.poi.android.view.PoiMapView;
import com.melmelio.oppad.R;

import standin.BackendServer;
import standin.Host;

/** The POI info screen, opened from a POI's tooltip on the map, and its sections (tabs). */
@RunWith(RobolectricTestRunner.class)
public class PoiInfoScreenActivityTest {

    /**
     * Base of the URLs that the tests expect in loaded pages, photo addresses and started intents.
     */
    private static final String OAK = "http://oak.trailguide.example";

    /** Taps the POI's marker on the map, then its tooltip, as the user opens a POI's info screen. */
    static PoiInfoScreenActivity open(MapScreenActivity map, double lat, double lng) {
        PoiMapView mapView = map.getMapView();
        // The position is converted to E6 degrees (52.0905 gives 52090500) and then to screen
        // pixels through the map's current projection.
        Point p = mapView.getProjection().toPixels(new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)), null);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, placed 5 pixels above the
        // POI's point. The tooltip is then clicked, and the info screen it starts is picked up.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        map.findViewById(R.id.tooltip).performClick();
        PoiInfoScreenActivity info = AppFixture.next(PoiInfoScreenActivity.class);
        assertTrue("no sections listed", Host.waitFor(() -> info.getListView().getChildCount() > 0, 5000));
        return info;
    }

    static PoiInfoScreenActivity open101() throws Exception {
        // The POI at 52.0905, 4.9510 is Mill House Cafe, whose photo and audio file names start
        // with 101.
        return open(AppFixture.openMap("oak"), 52.0905, 4.9510);
    }

    /** The section names as the list rows show them. */
    static List<String> sections(PoiInfoScreenActivity info) {
        ListView list = info.getListView();
        List<String> names = new ArrayList<>();
        // Rows are built through the adapter for every position rather than read from laid-out
        // children, so rows that are off screen are counted too. Each row adds all of its texts.
        for (int i = 0; i < list.getCount(); i++) {
            names.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        return names;
    }

    /** Taps the section's row; returns the section. */
    static Item openSection(PoiInfoScreenActivity info, int titleRes) {
        ListView list = info.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Item item = (Item) list.getItemAtPosition(i);
            if (item.stringRes == titleRes) {
                // The adapter position is turned into a child index by subtracting the first
                // visible position, and the position doubles as the item id.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return item;
            }
        }
        // fail always throws, and the return after it only satisfies the compiler.
        fail("no section " + info.getString(titleRes));
        return null;
    }

    /** The rows of a list in the open section, once it has them. */
    static ListView rows(Item item, int listId, int count) {
        // Waits for the section to finish loading, then for its list in the section's layout to
        // lay out at least count rows.
        assertTrue("section not shown", Host.waitFor(() -> item.getState() == Item.DONE, AppFixture.TIMEOUT));
        ListView list = (ListView) item.getLayout().findViewById(listId);
        assertTrue("rows not shown", Host.waitFor(() -> list.getChildCount() >= count, 5000));
        return list;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    static ShadowWebView web(Item item, int id) {
        // The shadow records what was loaded into the section's WebView, so tests can read the
        // HTML and the base URL passed to loadDataWithBaseURL.
        return shadowOf((WebView) item.getLayout().findViewById(id));
    }

    @Test
    public void theSectionsFollowThePoiFlags() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        PoiInfoScreenActivity info = open(map, 52.0905, 4.9510);
        // Before any section is opened, the title shows the POI name and "Location".
        assertEquals(Arrays.asList("Mill House Cafe", "Location"), Host.texts(info.findViewById(R.id.title)));
        // The cafe offers all seven sections, while the monument below lists only two, so the list
        // follows each POI's flags.
        assertEquals(Arrays.asList("Contact details", "Information", "Photos", "Audio", "Reviews", "Offers", "News"),
                sections(info));
        SharedPreferences prefs = info.getSharedPreferences("com.ixtabex.android.poi.commonPrefs", Context.MODE_PRIVATE);
        // Opening the screen stores the POI's position as strings. Double's string form drops the
        // trailing zero, so 4.9510 is stored as "4.951".
        assertEquals("52.0905", prefs.getString("visited_poi_lat", null));
        assertEquals("4.951", prefs.getString("visited_poi_lng", null));

        info = open(map, 52.0750, 4.9400);
        assertEquals(Arrays.asList("Old Oak Monument", "Location"), Host.texts(info.findViewById(R.id.title)));
        assertEquals(Arrays.asList("Contact details", "Information"), sections(info));
    }

    @Test
    public void contactsShowOnTheMapDialAndOpenTheWebsite() throws Exception {
        MapScreenActivity map = AppFixture.openMap("oak");
        PoiInfoScreenActivity info = open(map, 52.0905, 4.9510);
        Item contacts = openSection(info, R.string.location_contacts_title);
        // Opening a section replaces the second title text with the section's name.
        assertEquals(Arrays.asList("Mill House Cafe", "Contact details"), Host.texts(info.findViewById(R.id.title)));
        ListView list = rows(contacts, R.id.contacts_items_list, 3);
        assertEquals(Arrays.asList("Mill Lane 1, Oakdale", "+31 30 555 0101", "www.millhouse-cafe.example"),
                Host.texts(list));

        list.getChildAt(1).performClick();
        Intent dial = Host.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone row starts a dial intent, and its tel: URI keeps the number's spaces.
        assertEquals(Uri.parse("tel:+31 30 555 0101"), dial.getData());
        list.getChildAt(2).performClick();
        Intent web = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.millhouse-cafe.example"), web.getData());

        // The address starts the app again without the splash screen; the map opens on the POI.
        list.getChildAt(0).performClick();
        Intent again = Host.nextStarted();
        assertEquals(Launcher.class.getName(), again.getComponent().getClassName());
        assertFalse(again.getBooleanExtra("showSplashScreen", true));
        SharedPreferences prefs = info.getSharedPreferences("com.ixtabex.android.poi.commonPrefs", Context.MODE_PRIVATE);
        // The address row sets visited_poi_enabled, which the relaunched map uses to open on the
        // stored POI.
        assertTrue(prefs.getBoolean("visited_poi_enabled", false));
        Host.launch(again);
        MapScreenActivity shown = AppFixture.next(MapScreenActivity.class);
        // The relaunched map centres on the stored position in E6 degrees (52.0905 gives 52090500)
        // at the maximum zoom.
        assertEquals(52090500, shown.getMapView().getMapCenter().getLatitudeE6());
        assertEquals(4951000, shown.getMapView().getMapCenter().getLongitudeE6());
        assertEquals(shown.getMapView().getMaxZoomLevel(), shown.getMapView().getZoomLevel());
        // The stored position is removed once used, so a later start does not jump to it again.
        assertFalse("visited POI kept for the next start", prefs.contains("visited_poi_lat"));

        // A POI without phone or web address lists its address only.
        info = open(map, 52.0750, 4.9400);
        // Old Oak Monument has no phone or web address, so only one row is expected.
        list = rows(openSection(info, R.string.location_contacts_title), R.id.contacts_items_list, 1);
        assertEquals(Arrays.asList("Oak Street 12, Oakdale"), Host.texts(list));

        // A web address with its own secure scheme opens as it is.
        info = open(map, 52.0650, 4.9300);
        list = rows(openSection(info, R.string.location_contacts_title), R.id.contacts_items_list, 3);
        list.getChildAt(2).performClick();
        assertEquals(Uri.parse("https://www.riverside-oakdale.example"), Host.nextStarted().getData());
    }

    /** A section closed while it loads stays out of sight when another is opened, and shows when opened again. */
    @Test
    public void aSectionClosedWhileItLoadsShowsOnlyWhenOpenedAgain() throws Exception {
        PoiInfoScreenActivity info = open(AppFixture.openMap("oak"), 52.0650, 4.9300);
        Item general = openSection(info, R.string.location_info_title);
        // Back closes the Information section while it is still loading, before Contact details is
        // opened.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Item contacts = openSection(info, R.string.location_contacts_title);
        rows(contacts, R.id.contacts_items_list, 3);
        // When the Information section's load ends, its layout stays hidden because Contact
        // details is the section open.
        assertTrue(Host.waitFor(() -> general.getState() != Item.LOADING, AppFixture.TIMEOUT));
        assertEquals(View.GONE, general.getLayout().getVisibility());
        assertEquals(View.VISIBLE, contacts.getLayout().getVisibility());

        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        openSection(info, R.string.location_info_title);
        assertTrue(Host.waitFor(() -> general.getState() == Item.DONE, AppFixture.TIMEOUT));
        assertEquals(View.VISIBLE, general.getLayout().getVisibility());
        LinearLayout gallery = (LinearLayout) general.getLayout().findViewById(R.id.gallery_categories);
        // Opened again, the section shows the loaded content, including the two category icons in
        // the gallery's first row.
        assertEquals(2, ((LinearLayout) gallery.getChildAt(0)).getChildCount());
    }

    @Test
    public void generalInfoShowsTheDescriptionAndTheCategoriesGallery() throws Exception {
        PoiInfoScreenActivity info = open(AppFixture.openMap("oak"), 52.0650, 4.9300);
        Item item = openSection(info, R.string.location_info_title);
        assertTrue(Host.waitFor(() -> item.getState() == Item.DONE, AppFixture.TIMEOUT));
        ShadowWebView.LoadDataWithBaseURL page = web(item, R.id.html_description).getLastLoadDataWithBaseURL();
        assertEquals("<p>Fish and seasonal dishes by the river.</p>", page.data);
        // The description is loaded with the mobile path under the organization's address as its
        // base, so relative links in it resolve there.
        assertEquals(OAK + "/mobile/", page.baseUrl);

        // 107 is in categories 2 (its main one) and 1: one icon each; a tap lists the categories.
        LinearLayout gallery = (LinearLayout) item.getLayout().findViewById(R.id.gallery_categories);
        LinearLayout row = (LinearLayout) gallery.getChildAt(0);
        assertEquals(2, row.getChildCount());
        // Tapping the second icon swaps the description (main_info) for a list of the POI's
        // categories.
        row.getChildAt(1).performClick();
        ListView categories = (ListView) item.getLayout().findViewById(R.id.categories_detailed_description);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, item.getLayout().findViewById(R.id.main_info).getVisibility());
        assertTrue(Host.waitFor(() -> categories.getChildCount() == 2, 5000));
        assertEquals(Arrays.asList("Cafes", "Restaurants"), Host.texts(categories));

        // Back returns to the description, then to the list of sections.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, item.getLayout().findViewById(R.id.main_info).getVisibility());
        // The second back returns to the section list and does not finish the activity.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, info.getListView().getVisibility());
        assertFalse(info.isFinishing());
    }

    @Test
    public void photosListThePoiPhotos() throws Exception {
        PoiInfoScreenActivity info = open101();
        Item item = openSection(info, R.string.location_photos_title);
        assertTrue(Host.waitFor(() -> item.getState() == Item.DONE, AppFixture.TIMEOUT));
        Gallery gallery = (Gallery) item.getLayout().findViewById(R.id.gallery);
        assertEquals(2, gallery.getCount());
        // Only the start is compared because the photo URLs carry a query string after the file
        // name.
        assertTrue(((String) gallery.getItemAtPosition(0)).startsWith(OAK + "/content/photos/101-1.png?"));
        assertTrue(((String) gallery.getItemAtPosition(1)).startsWith(OAK + "/content/photos/101-2.png?"));
        // The first photo is loaded into the large view. (Robolectric's ViewAnimator shadow keeps its own
        // displayed child apart from the one ImageSwitcher fills, so any of its images is looked at.)
        ImageSwitcher switcher = (ImageSwitcher) item.getLayout().findViewById(R.id.photo_switcher);
        assertTrue("photo not shown", Host.waitFor(() -> ((ImageView) switcher.getChildAt(0)).getDrawable() != null
                || ((ImageView) switcher.getChildAt(1)).getDrawable() != null, AppFixture.TIMEOUT));
    }

    @Test
    public void audioListsTheTitlesAndPlaysOne() throws Exception {
        PoiInfoScreenActivity info = open101();
        ListView list = rows(openSection(info, R.string.location_audio_title), R.id.audio_list, 1);
        assertEquals(Arrays.asList("Mill House audio tour"), Host.texts(list));
        click(list, 0);
        Intent play = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(OAK + "/audio/101-tour.wav"), play.getData());
        assertEquals("audio/*", play.getType());

        // With no app that plays audio, the user is told so.
        shadowOf(info.getApplication()).checkActivities(true);
        click(list, 0);
        assertEquals(info.getString(R.string.file_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewsListThenShowAFullReview() throws Exception {
        PoiInfoScreenActivity info = open101();
        Item item = openSection(info, R.string.location_reviews_title);
        // Each review row shows a title and then its text, so index 2 is the title of the second
        // review.
        ListView list = rows(item, R.id.stories_list, 2);
        List<String> texts = Host.texts(list);
        assertEquals("Best apple pie in the valley", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).startsWith("We walked the valley loop"));
        assertEquals("Nice terrace", texts.get(2));

        // Tapping a review hides the list and shows the full review, with the title first and then
        // a line starting "Posted on".
        click(list, 0);
        View detail = item.getLayout().findViewById(R.id.detailed_review);
        assertTrue(Host.waitFor(() -> detail.getVisibility() == View.VISIBLE, AppFixture.TIMEOUT));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Best apple pie in the valley", Host.texts(item.getLayout().findViewById(R.id.post_title)).get(0));
        assertTrue(Host.texts(detail).get(1).startsWith("Posted on 2011-"));
        ShadowWebView.LoadDataWithBaseURL page = web(item, R.id.review_description).getLastLoadDataWithBaseURL();
        // The review HTML uses the organization's address as its base, so the image's relative src
        // resolves against it.
        assertEquals(OAK, page.baseUrl);
        // The full text, its image sized for the screen.
        assertTrue(page.data, page.data.contains("src=\"/content/img/review-5001.png?height=200&width=260\""));
        assertTrue(page.data, page.data.endsWith("but it is worth it.</p>"));

        // Back leaves the review and shows the list again, without closing the section.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void adsShowTheOffer() throws Exception {
        PoiInfoScreenActivity info = open101();
        Item item = openSection(info, R.string.location_ads_title);
        assertTrue(Host.waitFor(() -> item.getState() == Item.DONE, AppFixture.TIMEOUT));
        ShadowWebView.LoadDataWithBaseURL page = web(item, R.id.balloonContent).getLastLoadDataWithBaseURL();
        // The offer's HTML is loaded unchanged, with the organization's address as its base.
        assertEquals("<p><b>Weekday offer</b></p><p>10% off coffee and cake from Monday to Friday.</p>", page.data);
        assertEquals(OAK, page.baseUrl);
    }

    @Test
    public void rssListsTheFeedAndOpensAnItem() throws Exception {
        PoiInfoScreenActivity info = open101();
        ListView list = rows(openSection(info, R.string.location_rss_title), R.id.rss_items_list, 2);
        List<String> texts = Host.texts(list);
        // Each news row shows a title and then a description, so index 3 is the second item's
        // title.
        assertEquals("Spring menu", texts.get(0));
        assertEquals("Rhubarb tart and fresh lemonade are back.", texts.get(1));
        assertEquals("Terrace open again", texts.get(3));
        // Position 1 is the second item, "Terrace open again", which opens its link in a view
        // intent.
        click(list, 1);
        Intent site = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse(OAK + "/news/terrace"), site.getData());
    }

    @Test
    public void aSectionWhoseRequestFailsShowsTheErrorAndClosesThenLoadsOnTheNextTap() throws Exception {
        PoiInfoScreenActivity info = open101();
        BackendServer.stop();
        try {
            for (int title : new int[] {R.string.location_contacts_title, R.string.location_reviews_title}) {
                // The dialog shown before is kept so that nextDialog returns the error dialog for
                // this request.
                Dialog before = ShadowDialog.getLatestDialog();
                openSection(info, title);
                AlertDialog error = (AlertDialog) AppFixture.nextDialog(before);
                assertEquals(info.getString(R.string.server_is_not_available), shadowOf(error).getMessage());
                error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                assertTrue(Host.waitFor(() -> !error.isShowing(), 5000));
                // Confirming the error closes the section: the list shows again, the container
                // becomes INVISIBLE and the title returns to "Location".
                assertEquals(View.VISIBLE, info.getListView().getVisibility());
                assertEquals(View.INVISIBLE, info.findViewById(R.id.container).getVisibility());
                assertEquals(Arrays.asList("Mill House Cafe", "Location"), Host.texts(info.findViewById(R.id.title)));
            }
        } finally {
            BackendServer.start();
        }
        // Once the server is back, the same section loads on the next tap, so the failure is not
        // kept.
        ListView list = rows(openSection(info, R.string.location_contacts_title), R.id.contacts_items_list, 3);
        assertEquals("Mill Lane 1, Oakdale", Host.texts(list).get(0));
    }

    /** Stand-in for a back end whose contact details leave out the keys it has no value for. */
    public static class SparseContactsProvider extends POIJsonDataProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries for any other entity go to the normal provider, so only the contact-detail
            // data changes.
            if (!uri.getPathSegments().get(0).equals(POIJsonData.PoiContactDetails.ENTITY_NAME)) {
                return super.query(uri, projection, selection, args, sortOrder);
            }
            try {
                // The cursor's single JSON object has an address and no phone or web key.
                return new JsonObjectCursor(new JSONObject().put("address", "Oak Street 12, Oakdale"));
            } catch (Exception e) {
                // JSONObject.put declares the checked JSONException, which query cannot throw, so
                // it is wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void contactDetailsWithoutAColumnSkipItsRow() throws Exception {
        JsonObjectCursor cursor = new JsonObjectCursor(new JSONObject().put("address", "x"));
        // The cursor's columns are the object's keys: "address" is column 0, and an absent key
        // makes getColumnIndexOrThrow throw IllegalArgumentException.
        assertEquals(0, cursor.getColumnIndexOrThrow("address"));
        try {
            cursor.getColumnIndexOrThrow("phone");
            fail("a missing column has an index");
        } catch (IllegalArgumentException expected) {
        }

        PoiInfoScreenActivity info = open101();
        // The provider is registered for the JSON data authority after the screen is open, so only
        // queries made from then on, such as the contact details, reach it.
        Robolectric.setupContentProvider(SparseContactsProvider.class, POIJsonData.AUTHORITY);
        // With only an address in the data, the screen lists that single row and skips the phone
        // and web rows.
        ListView list = rows(openSection(info, R.string.location_contacts_title), R.id.contacts_items_list, 1);
        assertEquals(Arrays.asList("Oak Street 12, Oakdale"), Host.texts(list));
    }
}
