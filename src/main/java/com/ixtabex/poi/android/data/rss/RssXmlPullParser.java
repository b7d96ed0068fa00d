/*
 * Downloads the feed at the given address and turns its XML into an RSSFeed by walking pull-parser
 * events. processDocument drives the loop. Each start tag sets currentstate to say which field the
 * next text belongs to. A text event stores that text on the current item and resets the state.
 * Each closing item tag appends the current item to the feed. The parser, feed, current item and
 * state are instance fields shared by these methods and rebuilt on each processDocument call.
 */
package com.ixtabex.poi.android.data.rss;

import com.ixtabex.poi.android.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RssXmlPullParser {

	private static final String TAG = RssXmlPullParser.class.getName();
	/**
	 * Nesting depth, raised on each start tag and lowered on each end tag.
	 */
	int depth = 0;

	boolean bFoundChannel = false;

	private final String source;

	static final int RSS_TITLE = 1;

	static final int RSS_LINK = 2;

	static final int RSS_DESCRIPTION = 3;

	static final int RSS_CATEGORY = 4;

	static final int RSS_PUBDATE = 5;

	/**
	 * 0 means the next text is ignored; otherwise it is one of the RSS_ constants naming the item
	 * field that the text fills.
	 */
	int currentstate = 0;

	private RSSFeed feed;
	private RSSItem item;
	private XmlPullParser xpp;

	/**
	 * Filled by getTextCharacters with the start offset and the length of the current text.
	 */
	int[] holderForStartAndLength = new int[2];

	public RssXmlPullParser(final String source) {
		this.source = source;
	}

	/**
	 * Network errors are thrown on, so the caller sees why the feed could not be read.
	 */
	private InputStream getInputStreamForRSS(final String adress) throws IOException {
		return Utils.Net.getStreamFromBufferedHttpEntity(adress);
	}

	/**
	 * Copies only the slice that the parser reports, because the returned array may hold more than
	 * the current text.
	 */
	private String getText(final XmlPullParser xpp) {

		final char[] ca = xpp.getTextCharacters(holderForStartAndLength);
		final int start = holderForStartAndLength[0];
		final int length = holderForStartAndLength[1];

		return new String(ca, start, length);

	}

	private void processEndElement(final XmlPullParser xpp) {

		final String name = xpp.getName();

		depth--;

		if (name.equals("item"))
			feed.addItem(item);

	}

	private void processStartElement(final XmlPullParser xpp) {

		final String name = xpp.getName();

		depth++;

		// The first chain handles feed-level tags. An image tag copies the title and date that
		// were read into the current item. Before any item tag, that is the placeholder item from
		// processDocument, so the channel's own title and pubDate become the feed's.
		if ("channel".equals(name)) { // RSS feed found
			currentstate = 0;
		} else if ("image".equals(name)) {
			feed.setTitle(item.getTitle());
			feed.setPubdate(item.getPubdate());
		}

		// The second chain is independent of the first. item starts a fresh RSSItem without
		// touching the state, the five field tags arm the state, and every other tag, including
		// channel and image, sets it to 0.
		if ("item".equals(name)) {
			item = new RSSItem();
		} else if ("title".equals(name)) {
			currentstate = RSS_TITLE;
		} else if ("description".equals(name)) {
			currentstate = RSS_DESCRIPTION;
		} else if ("link".equals(name)) {
			currentstate = RSS_LINK;
		} else if ("category".equals(name)) {
			currentstate = RSS_CATEGORY;
		} else if ("pubDate".equals(name)) {
			currentstate = RSS_PUBDATE;
		} else {
			currentstate = 0;
		}

	}

	/**
	 * A null charset keeps the raw text. Otherwise the text is URL-decoded, falling back to the
	 * raw text if the charset is unsupported. processDocument always passes null.
	 */
	private void processText(final XmlPullParser xpp, final String charset) {
		final String text = getText(xpp);
		if (charset == null) {
			readRSSSection(text);
		} else {
			try {
				readRSSSection(URLDecoder.decode(text, charset));
			} catch (final UnsupportedEncodingException e) {
				readRSSSection(text);
			}
		}
	}

	private void readRSSSection(final String str) {

		// Each case resets the state to 0, so only the first text event after a field tag is
		// stored. Whitespace or text before the next recognised tag is dropped.
		switch (currentstate) {
		case RSS_TITLE:
			item.setTitle(str);
			currentstate = 0;
			break;
		case RSS_LINK:
			item.setLink(str);
			currentstate = 0;
			break;
		case RSS_DESCRIPTION:
			item.setDescription(str);
			currentstate = 0;
			break;
		case RSS_CATEGORY:
			item.setCategory(str);
			currentstate = 0;
			break;
		case RSS_PUBDATE:
			item.setPubdate(str);
			currentstate = 0;
			break;
		}

	}

	/**
	 * Network failures and malformed XML propagate to the caller, and no partial feed is returned.
	 */
	public RSSFeed processDocument() throws XmlPullParserException, IOException {

		int eventType;
		// create a new instance of the Parser
		final XmlPullParserFactory xppf = XmlPullParserFactory.newInstance(
				System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);

		// With namespaces on, getName returns local names, so a prefixed tag such as x:title
		// matches "title".
		xppf.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);

		xpp = xppf.newPullParser();

		// access the response from the server
		xpp.setInput(getInputStreamForRSS(source), null);

		// create a new element to hold the data
		feed = new RSSFeed();

		// Placeholder item so that channel-level title and pubDate text has somewhere to go before
		// the first item tag.
		item = new RSSItem();

		eventType = xpp.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {

			case XmlPullParser.START_TAG:
				processStartElement(xpp);
				break;
			case XmlPullParser.END_TAG:
				processEndElement(xpp);
				break;
			case XmlPullParser.TEXT:
				processText(xpp, null);
				break;

			default:
				break;
			}
			// next() merges adjacent text into a single TEXT event and reports no comments or
			// processing instructions.
			eventType = xpp.next();
		}

		return feed;

	}

}
