/*
 * Robolectric tests of OrganizationUpdaterJson's sync of the current organization against the
 * running back end. Each test sets up rows through the content provider and files in app-private
 * storage. It then runs synchronizeCurrentOrganizationData once, with a progress callback and a
 * failure callback, and checks what the provider and the file system hold. One test covers
 * deleting what the back end no longer lists; the other stops the back end partway through the
 * sync.
 */
package com.ixtabex.poi.android.data.organizations;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.Localization;
import com.ixtabex.poi.android.adapters.CategoryIconsHolder;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.provider.POIDataProviderTest;

import standin.BackendServer;

/** The organization sync against the back end's update info. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationUpdaterJsonTest {

    /**
     * Returns the ids of the rows at the URI, in the order the provider helper returns them.
     */
    private static List<String> ids(Uri uri) {
        return POIDataProviderTest.column(uri, "id", null);
    }

    /**
     * Writes a one-byte file into app-private storage and returns its path, so the test can check
     * that the sync deletes it.
     */
    private static File icon(String name) throws Exception {
        FileOutputStream out = AppFixture.context().openFileOutput(name, Context.MODE_PRIVATE);
        out.write(1);
        out.close();
        return AppFixture.context().getFileStreamPath(name);
    }

    /** Categories and groups the back end no longer lists go, with their icons; other organizations' stay. */
    @Test
    public void syncDeletesCategoriesNoLongerListed() throws Exception {
        // Starts from oak already synced once, so categories 1 to 6 and their icons exist.
        AppFixture.loadedOrganization("oak");
        Context context = AppFixture.context();
        // Category 99 and group 98 belong to oak; category 97 carries org_code pine and must
        // survive oak's sync.
        POIDataProviderTest.insert(POIData.Category.CONTENT_URI, "id", "99", "name", "Kiosks", "code", "kiosk", "category_group_id", "98", "category_order", "3");
        POIDataProviderTest.insert(POIData.CategoryGroup.CONTENT_URI, "id", "98", "name", "Closed", "group_order", "4");
        POIDataProviderTest.insert(POIData.Category.CONTENT_URI, "id", "97", "name", "Boats", "code", "boat", "category_group_id", "30",
                "category_order", "4", "org_code", "pine");
        File kioskIcon = icon(CategoryIconsHolder.generateCategoryIconFileName("kiosk", "oak"));
        File kioskMarker = icon(CategoryIconsHolder.generatePoiIconFileName("kiosk", "oak"));
        File cafeIcon = context.getFileStreamPath(CategoryIconsHolder.generateCategoryIconFileName("cafe", "oak"));
        assertTrue("the first sync stored no icons", cafeIcon.isFile());
        assertEquals(asList("1", "2", "3", "4", "5", "6", "99"), ids(POIData.Category.CONTENT_URI));

        // Progress is ignored; a reported failure fails the test.
        new OrganizationUpdaterJson(context).synchronizeCurrentOrganizationData(p -> { }, () -> fail("sync failed"));

        assertEquals(asList("1", "2", "3", "4", "5", "6"), ids(POIData.Category.CONTENT_URI));
        assertEquals(asList("10", "11", "12"), ids(POIData.CategoryGroup.CONTENT_URI));
        assertFalse("the removed category's icon is kept", kioskIcon.exists());
        assertFalse("the removed category's marker is kept", kioskMarker.exists());
        assertTrue(cafeIcon.isFile());
        // Category rows are read for the current organization only, so pine must be made current
        // to see category 97.
        OrganizationDriver.makeCurrent(context, "pine");
        assertEquals(asList("97"), ids(POIData.Category.CONTENT_URI));
    }

    /** The back end lost once the categories are stored, before the icons come: the sync fails, nothing is marked loaded. */
    @Test
    public void syncThatLosesTheIconsFails() throws Exception {
        AppFixture.host();
        Context context = AppFixture.context();
        Localization.init(context);
        // The organization list is synced, but oak is made current without its data, so this sync
        // is its first.
        OrganizationListLoader.sync(context, null, null, null);
        OrganizationDriver.makeCurrent(context, "oak");
        // The observer fires on the first write to categories, so the back end goes down after the
        // categories are stored and before the icons are fetched.
        context.getContentResolver().registerContentObserver(POIData.Category.CONTENT_URI, false, new ContentObserver(null) {
            public void onChange(boolean selfChange) {
                BackendServer.stop();
            }
        });
        // A one-element array lets the lambda record the failure.
        boolean[] failed = {false};
        try {
            new OrganizationUpdaterJson(context).synchronizeCurrentOrganizationData(p -> { }, () -> failed[0] = true);
        } finally {
            BackendServer.start();
        }
        assertTrue("the sync reported no failure", failed[0]);
        assertFalse(context.getFileStreamPath(CategoryIconsHolder.generateCategoryIconFileName("cafe", "oak")).exists());
        OrganizationDriver.makeCurrent(context, "oak");
        assertFalse("marked loaded without its icons", OrganizationDriver.getCurrent().isLoaded());
    }
}
