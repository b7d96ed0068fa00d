package com.ixtabex.poi.android.data.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import com.ixtabex.poi.android.AppFixture;
import com.ixtabex.poi.android.Utils;
import com.ixtabex.poi.android.provider.POIJsonData;

import standin.BackendServer;

/** A POI's RSS feed, read as the POI screen reads it: the feed's address from the JSON provider, then the feed. */
@RunWith(RobolectricTestRunner.class)
public class RssXmlPullParserTest {

    @Test
    public void itemsOfAnRss2Feed() throws Exception {
        AppFixture.loadedOrganization("oak");
        Cursor c = AppFixture.context().getContentResolver()
                .query(Uri.withAppendedPath(POIJsonData.Rss.CONTENT_URI, "101"), null, null, null, null);
        // One row is expected; the move is not checked.
        c.moveToFirst();
        RSSFeed feed = new RssXmlPullParser(c.getString(c.getColumnIndex(POIJsonData.Rss.CODE))).processDocument();

        assertEquals(2, feed.getItemcount());
        RSSItem first = feed.getItem(0);
        assertEquals("Spring menu", first.getTitle());
        assertEquals("http://oak.trailguide.example/news/spring-menu", first.getLink());
        assertEquals("Rhubarb tart and fresh lemonade are back.", first.getDescription());
        assertEquals("Menu", first.getCategory());
        // The pubDate stays the feed's text, not a parsed date.
        assertEquals("Mon, 14 Mar 2011 09:00:00 GMT", first.getPubdate());
        RSSItem second = feed.getItem(1);
        assertEquals("Terrace open again", second.getTitle());
        assertEquals("http://oak.trailguide.example/news/terrace", second.getLink());
        assertEquals("News", second.getCategory());
    }

    /** A feed address may carry a query, and a stream another fetch left open does not stop the feed. */
    @Test
    public void feedWithAQueryWhileAnotherStreamIsOpen() throws Exception {
        BackendServer.start();
        // This stream stays open through the whole parse and is closed in the finally.
        InputStream open = Utils.Net.getInputStream("http://oak.trailguide.example/logo.png");
        try {
            assertEquals(2, new RssXmlPullParser("http://oak.trailguide.example/rss/101.xml?lang=en").processDocument().getItemcount());
        } finally {
            open.close();
        }
    }

    /**
     * What is not XML (here an image) is unparsable, which the POI screen shows as an empty feed; a feed that
     * can't be fetched fails otherwise, which the screen reports as an error.
     */
    @Test
    public void unparsableOrUnreachableFeed() throws Exception {
        BackendServer.start();
        try {
            // An image fails as XmlPullParserException, not IOException.
            new RssXmlPullParser("http://oak.trailguide.example/logo.png").processDocument();
            fail("an image was read as a feed");
        } catch (XmlPullParserException expected) {
        }
        BackendServer.stop();
        try {
            new RssXmlPullParser("http://oak.trailguide.example/rss/101.xml").processDocument();
            fail("a feed was read with the back end down");
        } catch (XmlPullParserException e) {
            fail("an unreachable feed was taken for an unparsable one");
        } catch (IOException expected) {
        } finally {
            // Restarted so later tests have a back end.
            BackendServer.start();
        }
    }
}
