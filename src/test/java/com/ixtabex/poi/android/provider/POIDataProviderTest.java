/*
 * Tests the app's content provider through the ContentResolver under Robolectric: rows are limited
 * to the current organization and language, location and favorite names must be unique, item URIs
 * reach one row, and a favorite's categories are reached under its URI plus CATEGORY_MARKER. Every
 * test first calls AppFixture.loadedOrganization("oak"). Organization switches go through
 * OrganizationDriver.makeCurrent, and every read and write afterwards acts for that organization.
 */
package com.ixtabex.poi.android.provider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.Localization;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.organizations.OrganizationListLoader;
import com.ixtabex.poi.android.data.organizations.OrganizationUpdaterJson;

/** The app's own data (POIDataProvider, through the ContentResolver) after the organizations are loaded. */
@RunWith(RobolectricTestRunner.class)
public class POIDataProviderTest {

    /**
     * The ids oak has once loaded, in the order column() returns them. The sort is by text, so
     * this order only matches because every id is a single digit; "10" would sort before "2".
     */
    private static final List<String> OAK_CATEGORIES = asList("1", "2", "3", "4", "5", "6");

    private static ContentResolver resolver() {
        return AppFixture.context().getContentResolver();
    }

    /** Makes the organization current and loads its categories, as the app's sync does. */
    static void sync(String code) throws Exception {
        Context context = AppFixture.context();
        OrganizationDriver.makeCurrent(context, code);
        // Progress is ignored. A failed load calls fail() inside the callback, so the
        // AssertionError ends the test that asked for the sync.
        new OrganizationUpdaterJson(context).synchronizeCurrentOrganizationData(p -> { }, () -> fail(code + " not loaded"));
        OrganizationDriver.makeCurrent(context, code);
    }

    /** The column's values of the rows the URI answers, sorted. */
    public static List<String> column(Uri uri, String column, String selection, String... args) {
        // Null is passed when no arguments are given, so a selection without placeholders works,
        // and so does no selection at all.
        Cursor c = resolver().query(uri, null, selection, args.length == 0 ? null : args, null);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        c.close();
        // Sorting as text makes the assertions independent of the provider's row order.
        Collections.sort(values);
        return values;
    }

    /** The row id (_id) of the current organization's category. */
    static long categoryRow(String id) {
        // The id must name a category of the current organization, because the row is read without
        // checking what moveToFirst returned.
        Cursor c = resolver().query(POIData.Category.CONTENT_URI, null, "id = ?", new String[] {id}, null);
        c.moveToFirst();
        long row = c.getLong(c.getColumnIndexOrThrow("_id"));
        c.close();
        return row;
    }

    private static Uri byGroup(String groupId) {
        // The provider answers "<groupId>/bygroupid" with the categories of that group. Under
        // pine, oak's group 10 gives an empty list.
        return Uri.withAppendedPath(POIData.Category.CONTENT_URI, groupId + "/bygroupid");
    }

    public static Uri insert(Uri uri, String... keysAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in key/value pairs, and all values are stored as strings. An odd count
        // throws ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return resolver().insert(uri, values);
    }

    private static Uri insertLocation(String name) {
        // Every location gets the same coordinates and zoom, so two locations differ only in their
        // name, which is what the uniqueness test needs.
        return insert(POIData.Location.CONTENT_URI, "name", name, "latitude", "52090500", "longitude", "4951000", "zoom", "15");
    }

    private static Uri favorite(String name) {
        return insert(POIData.Favorite.CONTENT_URI, "name", name);
    }

    private static ContentValues name(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return values;
    }

    /**
     * Only SQLException counts as a refused name. If the write returns, fail() throws an
     * AssertionError, which is not caught here and so fails the test.
     */
    private static void assertTaken(Runnable write) {
        try {
            write.run();
            fail("a taken name was stored");
        } catch (SQLException expected) {
        }
    }

    private static Uri categoriesOf(Uri favorite) {
        // The favorite's item URI with the marker appended; appending a category's _id (not its id
        // column) to this gives one category link.
        return Uri.parse(favorite + POIData.Favorite.CATEGORY_MARKER);
    }

    private static void addCategory(Uri favorite, String categoryId) {
        // An empty ContentValues is inserted, because the URI alone names both the favorite and
        // the category row.
        resolver().insert(ContentUris.withAppendedId(categoriesOf(favorite), categoryRow(categoryId)), new ContentValues());
    }

    private static List<String> favoriteCategories(Uri favorite) {
        return column(categoriesOf(favorite), "id", "org_code = ?", OrganizationDriver.getCurrent().getCode());
    }

    @Test
    public void rowsOfAnotherOrganizationAreNeitherReturnedNorChanged() throws Exception {
        AppFixture.loadedOrganization("oak");
        favorite("Coffee");
        sync("pine");
        favorite("Lakes");

        assertEquals(asList("21", "22", "23"), column(POIData.Category.CONTENT_URI, "id", null));
        assertEquals(asList("30", "31"), column(POIData.CategoryGroup.CONTENT_URI, "id", null));
        assertEquals(asList("21", "22"), column(byGroup("30"), "id", null));
        assertEquals(asList(), column(byGroup("10"), "id", null));
        assertEquals(asList("Lakes"), column(POIData.Favorite.CONTENT_URI, "name", null));
        // GLOB '1' has no wildcards, so it matches only id "1", which exists only for oak. A count
        // of 0 shows that updates skip rows of another organization.
        assertEquals(0, resolver().update(POIData.Category.CONTENT_URI, name("Renamed"), "id GLOB '1'", null));
        assertEquals(0, resolver().delete(POIData.Category.CONTENT_URI, "id GLOB '2'", null));
        // Only pine's "Lakes" is deleted, even with no selection; oak's "Coffee" is checked below
        // as still present.
        assertEquals(1, resolver().delete(POIData.Favorite.CONTENT_URI, null, null));

        OrganizationDriver.makeCurrent(AppFixture.context(), "oak");
        assertEquals(OAK_CATEGORIES, column(POIData.Category.CONTENT_URI, "id", null));
        assertEquals(asList("Cafes"), column(POIData.Category.CONTENT_URI, "name", "id = ?", "1"));
        assertEquals(asList("Coffee"), column(POIData.Favorite.CONTENT_URI, "name", null));
    }

    @Test
    public void rowsOfAnotherLanguageAreNotReturned() throws Exception {
        AppFixture.loadedOrganization("oak");
        Context context = AppFixture.context();
        try {
            // the phone switched to Dutch: the app loads the organizations and the content again, in Dutch
            RuntimeEnvironment.setQualifiers("nl");
            Localization.init(context);
            // The organization list is fetched again in the new language before the oak content is
            // synced, just as the comment above describes.
            OrganizationListLoader.sync(context, null, null, () -> fail("organization list not downloaded"));
            sync("oak");
            assertEquals(asList("Dennenrug Routes", "Eikendal Wandelingen", "Wilgenbeek Erfgoed"),
                    column(POIData.Organization.CONTENT_URI, "name", null));
            assertEquals(asList("Eikendal Wandelingen", "Oak Valley Walks"),
                    column(Uri.withAppendedPath(POIData.Organization.CONTENT_URI, "/nolang"), "name", "code = ?", "oak"));
            assertEquals(asList("Bezienswaardigheden", "Buiten", "Eten en drinken"),
                    column(POIData.CategoryGroup.CONTENT_URI, "name", null));
            assertEquals(asList("Cafés", "Restaurants"), column(byGroup("10"), "name", null));
            // Six, not twelve: both languages' category rows exist, but only the Dutch ones are
            // returned.
            assertEquals(6, column(POIData.Category.CONTENT_URI, "name", null).size());
        } finally {
            // Restored in finally, so English holds even if a Dutch assertion failed. The checks
            // below then show the English rows come back unchanged.
            RuntimeEnvironment.setQualifiers("en");
            Localization.init(context);
        }
        assertEquals(asList("Oak Valley Walks", "Pine Ridge Trails", "Willow Creek Heritage"),
                column(POIData.Organization.CONTENT_URI, "name", null));
        assertEquals(asList("Cafes", "Restaurants"), column(byGroup("10"), "name", null));
        assertEquals(OAK_CATEGORIES, column(POIData.Category.CONTENT_URI, "id", null));
    }

    @Test
    public void takenNamesOfLocationsAndFavoritesFail() throws Exception {
        AppFixture.loadedOrganization("oak");
        insertLocation("Home");
        Uri work = insertLocation("Work");
        // Same name, same coordinates: the insert must fail on the name alone.
        assertTaken(() -> insertLocation("Home"));
        assertTaken(() -> resolver().update(work, name("Home"), null, null));
        assertEquals(asList("Home", "Work"), column(POIData.Location.CONTENT_URI, "name", null));

        favorite("Coffee");
        Uri walks = favorite("Walks");
        assertTaken(() -> favorite("Coffee"));
        assertTaken(() -> resolver().update(walks, name("Coffee"), null, null));
        assertEquals(asList("Coffee", "Walks"), column(POIData.Favorite.CONTENT_URI, "name", null));
    }

    @Test
    public void itemUrisReachOneRow() throws Exception {
        AppFixture.loadedOrganization("oak");
        // An item URI is CONTENT_URI plus the row's _id, so it answers exactly one category.
        assertEquals(asList("3"), column(ContentUris.withAppendedId(POIData.Category.CONTENT_URI, categoryRow("3")), "id", null));

        Uri home = insertLocation("Home");
        Uri work = insertLocation("Work");
        assertEquals(1, resolver().update(work, name("Office"), null, null));
        assertEquals(asList("Office"), column(work, "name", null));
        assertEquals(1, resolver().delete(home, null, null));
        assertEquals(asList("Office"), column(POIData.Location.CONTENT_URI, "name", null));

        Uri coffee = favorite("Coffee");
        Uri walks = favorite("Walks");
        assertEquals(1, resolver().update(walks, name("Hikes"), null, null));
        assertEquals(asList("Coffee"), column(coffee, "name", null));
        assertEquals(asList("Coffee", "Hikes"), column(POIData.Favorite.CONTENT_URI, "name", null));
    }

    @Test
    public void favoriteCategoriesAndDeletingAFavorite() throws Exception {
        AppFixture.loadedOrganization("oak");
        Uri coffee = favorite("Coffee");
        Uri sights = favorite("Sights");
        addCategory(coffee, "1");
        addCategory(coffee, "2");
        addCategory(sights, "3");
        addCategory(sights, "4");
        assertEquals(asList("1", "2"), favoriteCategories(coffee));
        assertEquals(asList("3", "4"), favoriteCategories(sights));

        // Deleting through the category's item URI removes only that link; link 1 stays.
        resolver().delete(ContentUris.withAppendedId(categoriesOf(coffee), categoryRow("2")), null, null);
        assertEquals(asList("1"), favoriteCategories(coffee));
        // a category whose id is text
        insert(POIData.Category.CONTENT_URI, "id", "kiosk", "name", "Kiosks", "code", "kiosk", "category_group_id", "10", "category_order", "3");
        addCategory(coffee, "kiosk");
        resolver().delete(ContentUris.withAppendedId(categoriesOf(coffee), categoryRow("kiosk")), null, null);
        assertEquals(asList("1"), favoriteCategories(coffee));
        // saving a favorite's categories clears them first
        resolver().delete(categoriesOf(sights), null, null);
        assertEquals(asList(), favoriteCategories(sights));
        assertEquals(asList("1"), favoriteCategories(coffee));

        addCategory(sights, "5");
        assertEquals(1, resolver().delete(coffee, null, null));
        assertEquals(asList("Sights"), column(POIData.Favorite.CONTENT_URI, "name", null));
        // Deleting the favorite also removed its category links, so the query finds none for
        // coffee.
        assertEquals(asList(), favoriteCategories(coffee));
        assertEquals(asList("5"), favoriteCategories(sights));
    }
}
