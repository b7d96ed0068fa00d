/*
 * Holds a parsed feed: a title, a publication date and an ordered list of items. addItem is the
 * only way to add items, and it keeps itemcount equal to the list size; getItems hands out a
 * read-only view of that list.
 */
package com.ixtabex.poi.android.data.rss;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RSSFeed {
	private String title = null;
	private String pubdate = null;
	private int itemcount = 0;
	private List<RSSItem> itemlist;

	public RSSFeed() {
		itemlist = new LinkedList<RSSItem>();
	}

	/**
	 * Appends the item and returns the new count, so the first item added returns 1.
	 */
	public int addItem(RSSItem item) {
		itemlist.add(item);
		itemcount++;
		return itemcount;
	}

	public RSSItem getItem(int location) {
		return itemlist.get(location);
	}

	public int getItemcount() {
		return itemcount;
	}

	/**
	 * The view reflects later addItem calls, but callers cannot change the list through it.
	 */
	public List<RSSItem> getItems() {
		return Collections.unmodifiableList(itemlist);
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getTitle() {
		return title;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
