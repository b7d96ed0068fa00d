package com.ixtabex.poi.android.data.rss;

/**
 * One item of an RSS feed, filled by RssXmlPullParser. Values are trimmed; a missing link reads
 * as "".
 */
public class RSSItem {
    /**
     * Stays null until setTitle; toString turns a null title into "".
     */
    private String title = null;
    /**
     * Starts as "", unlike the other fields, so an item without a link still gives a non-null
     * link.
     */
    private String link = "";
    private String description = null;
    private String category = null;
    private String pubdate = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // The argument must not be null, since it is trimmed; the same holds for every setter
        // here.
        this.title = title.trim();
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link.trim();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description.trim();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category.trim();
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate.trim();
    }

    /**
     * The title, which the feed's list shows.
     */
    @Override
    public String toString() {
        return title == null ? "" : title;
    }
}
