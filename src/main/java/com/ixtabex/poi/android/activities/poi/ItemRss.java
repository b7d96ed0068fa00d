/*
 * Shows a point of interest's RSS feed as a list whose rows open the item's link in a browser.
 * onPrepare reads the feed text from the first row's code column and parses it with
 * RssXmlPullParser into rssFeed. An XML parse failure still reports INITIALIZED and leaves rssFeed
 * as it was, so on a first prepare onInitView finds it null and shows the empty view; other
 * failures post the error dialog and report NONE. Each row shows the item's description and a
 * posted-on date built from its publication date.
 */
package com.ixtabex.poi.android.activities.poi;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.data.rss.RSSFeed;
import com.ixtabex.poi.android.data.rss.RSSItem;
import com.ixtabex.poi.android.data.rss.RssXmlPullParser;
import com.ixtabex.poi.android.provider.JsonDataProviderRuntimeException;
import com.ixtabex.poi.android.provider.POIJsonData;
import com.ixtabex.poi.android.view.ViewUtils;

import org.xmlpull.v1.XmlPullParserException;

/**
 * {@link Item} for RSS Feed
 */
public class ItemRss extends Item {

    private static final String TAG = ItemRss.class.getName();
    private final String poiId;
    private RSSFeed rssFeed;

    Runnable showProgresRunnable = new Runnable() {
        public void run() {
            showProgress();
        }
    };

    Runnable hideProgresRunnable = new Runnable() {
        public void run() {
            hideProgress();
        }
    };

    public ItemRss(String poiId) {
        super(R.layout.poi_rss_content, R.drawable.info_list_icon_rss, R.string.location_rss_title);
        this.poiId = poiId;
    }

    public RSSFeed getFeed() {
        return rssFeed;
    }

    @Override
    public boolean handleBack() {
        boolean result;
        // Consumes back only while the detailed pane is visible and the item did not fail
        // preparation, returning to the list.
        if (state != NONE && getLayout().findViewById(R.id.detailed_rss).getVisibility() == View.VISIBLE) {
            getLayout().findViewById(R.id.rss_items_list).setVisibility(View.VISIBLE);
            getLayout().findViewById(R.id.detailed_rss).setVisibility(View.GONE);
            result = true;
        } else
            result = false;
        return result;
    }

    @Override
    protected void onInitView() {
        if (rssFeed != null && rssFeed.getItemcount() > 0) {
            // The base ArrayAdapter fills R.id.title in each row; getView then adds the
            // description and date to the same recycled row.
            ArrayAdapter<RSSItem> adapter = new ArrayAdapter<RSSItem>(getContext(), R.layout.rss_list_item, R.id.title, rssFeed.getItems()) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View rowView = super.getView(position, convertView, parent);

                    RSSItem rssItem = getItem(position);

                    ((TextView) rowView.findViewById(R.id.rss_description)).setText(rssItem.getDescription());

                    ((TextView) rowView.findViewById(R.id.posted_on)).setText(ViewUtils.getPostedOnTitle(rssItem.getPubdate(), getContext()));

                    return rowView;
                }
            };

            ListView list = (ListView) getLayout().findViewById(R.id.rss_items_list);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String rssUrl = getFeed().getItem(position).getLink();

                    if (rssUrl.indexOf("http://") != 0 && rssUrl.indexOf("https://") != 0) {
                        rssUrl = "http://" + rssUrl;
                    }

                    // Make an intent to go to the website
                    Intent gotoSite = new Intent(Intent.ACTION_VIEW, Uri.parse(rssUrl));
                    getContext().startActivity(gotoSite);
                }
            });

        } else {
            // A null or empty feed hides the detail pane and shows the platform empty view instead
            // of the list.
            getLayout().findViewById(R.id.detailed_rss).setVisibility(View.GONE);
            getLayout().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int onPrepare() {

        int result;

        try {
            Cursor c = getContext().getContentResolver()
                    .query(Uri.withAppendedPath(POIJsonData.Rss.CONTENT_URI, poiId), null, null, null, null);
            // Only the first row is read; its code column holds the whole feed document, and the
            // cursor is closed before parsing.
            c.moveToFirst();
            String code = c.getString(c.getColumnIndex("code"));
            c.close();

            RssXmlPullParser p = new RssXmlPullParser(code);

            try {
                rssFeed = p.processDocument();
                // A successful parse may still yield a feed with no items, which onInitView treats
                // like a missing feed.
                result = INITIALIZED;
            } catch (XmlPullParserException e) {
                // An unparsable feed is not reported as an error.
                result = INITIALIZED;
            } catch (Exception e) {
                // Some other error occurred, display it to the user.
                e.printStackTrace();
                // Non-parse failures also report NONE so the item is not shown as ready.
                itemHandler.post(errorDialogRunnable);
                result = NONE;
            }
            
        } catch (JsonDataProviderRuntimeException e) {
            itemHandler.post(errorDialogRunnable);
            result = NONE;
        }

        return result;
    }

}
