/*
 * Checks the JSON content provider at POIJsonData.AUTHORITY for organization oak, whose answers
 * come from BackendServer. POI info, contact details, short and full reviews, advertisements and
 * photo links come back as cursor rows. Unknown POIs or reviews, or a stopped back end, make query
 * throw JsonDataProviderRuntimeException.
 */
package com.ixtabex.poi.android.provider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixtabex.poi.android.AppFixture;

import standin.BackendServer;

/** A POI's details, read from the back end through the JSON provider (POIJsonDataProvider), for oak. */
@RunWith(RobolectricTestRunner.class)
public class POIJsonDataProviderTest {

    private static Cursor query(String path) {
        return AppFixture.context().getContentResolver().query(Uri.parse("content://" + POIJsonData.AUTHORITY + "/" + path),
                null, null, null, null);
    }

    /** The column's values, row by row. */
    private static List<String> column(Cursor c, String column) {
        List<String> values = new ArrayList<>();
        // The index is looked up before the loop, so a missing column throws even on an empty
        // cursor. Rows keep the cursor's order and the cursor is left open.
        int index = c.getColumnIndexOrThrow(column);
        while (c.moveToNext()) {
            values.add(c.getString(index));
        }
        return values;
    }

    @Test
    public void poiUrisAnswerFromTheBackEnd() throws Exception {
        AppFixture.loadedOrganization("oak");

        // Category ids come back as one comma-joined string in a single row.
        assertEquals(asList("3,4"), column(query("poiInfo/102"), POIJsonData.PoiInfo.CATEGORIES_IDS));

        Cursor contact = query("poiContactDetails/104");
        assertEquals(1, contact.getCount());
        assertTrue(contact.moveToFirst());
        assertEquals("Oak Street 12, Oakdale", contact.getString(contact.getColumnIndexOrThrow("address")));
        // A field the POI lacks comes back as a null column, not an empty string.
        assertTrue(contact.isNull(contact.getColumnIndexOrThrow("phone")));

        Cursor reviews = query("poi/101/review");
        assertEquals(asList("5001", "5002"), column(reviews, "id"));
        reviews.moveToFirst();
        String shortReview = reviews.getString(reviews.getColumnIndexOrThrow("content"));
        // Short reviews are plain text of at most 300 characters, starting with the review's
        // opening words.
        assertTrue(shortReview, shortReview.startsWith("We walked the valley loop") && shortReview.length() <= 300);

        Cursor review = query("review/5001");
        assertEquals(asList("Best apple pie in the valley"), column(review, "title"));
        review.moveToFirst();
        // The full review keeps its HTML, image tags included.
        assertTrue(review.getString(review.getColumnIndexOrThrow("content")).contains("<img src=\"/content/img/review-5001.png\""));

        Cursor ad = query("poi/101/advertisement");
        assertTrue(ad.moveToFirst());
        assertEquals(POIJsonData.Advertisement.BALLOON_CONTENT, ad.getColumnName(0));
        assertTrue(ad.getString(0).contains("Weekday offer"));

        assertEquals(asList("/content/photos/101-1.png", "/content/photos/101-2.png"),
                column(query("photo/101/bypoiid"), POIJsonData.Photo.PHOTO_LINK));
    }

    @Test
    public void failingRequestsBecomeJsonDataProviderRuntimeException() throws Exception {
        AppFixture.loadedOrganization("oak");
        // answers without the expected object: a POI or review the back end doesn't know
        for (String path : new String[] {"poiInfo/999", "poiContactDetails/999", "review/9999", "photo/999/bypoiid", "photo/p999/bypoiid"}) {
            try {
                query(path);
                fail(path + " answered");
            } catch (JsonDataProviderRuntimeException expected) {
            }
        }
        // the back end unreachable
        BackendServer.stop();
        try {
            query("poiInfo/101");
            fail("poiInfo answered with the back end down");
        } catch (JsonDataProviderRuntimeException expected) {
        } finally {
            // Restarted in finally, so later tests have a back end even if the assertion above
            // failed.
            BackendServer.start();
        }
        // The same provider answers again once the back end runs.
        assertEquals(1, query("poiInfo/101").getCount());
    }
}
