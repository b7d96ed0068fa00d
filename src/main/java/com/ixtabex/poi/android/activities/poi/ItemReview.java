/*
 * Lists a point of interest's short reviews and opens one in a detail pane. onPrepare queries the
 * short reviews into cursor; onInitView binds its title and content columns to the list rows
 * through a ReviewAdapter. A row click reads the review id from that cursor on the UI thread and
 * starts FullReviewLoader, which queries the full review in the background, caches its cursor by
 * list position, and then fills the title, HTML body and posted-on date before swapping the list
 * for the detail pane. handleBack swaps back, and each onInitView empties the cache.
 */
package com.ixtabex.poi.android.activities.poi;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.adapters.ReviewAdapter;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.provider.JsonDataProviderRuntimeException;
import com.ixtabex.poi.android.provider.POIJsonData;
import com.ixtabex.poi.android.view.ViewUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemReview extends Item {

    private final String poiId;
    private Cursor cursor;
    
    /**
     * This map intended to keep cursors for review description loader {@link FullReviewLoader} 
     */
    HashMap<Integer, Cursor> loadedPositions = new HashMap<Integer, Cursor>();

    public ItemReview(String poiId) {
        super(R.layout.poi_reviews_content, R.drawable.info_list_icon_review, R.string.location_reviews_title);
        this.poiId = poiId;
    }

    /**
     * This method makes first element full canonical path for images from HTML
     */
    private static String replaceImgSrc(String content) {

        String result;
        
        // Example: `<img src="/content/a.png">` becomes `<img
        // src="/content/a.png?height=200&width=260">`; every match in the tag is replaced by the
        // first match plus that size query, and quoteReplacement keeps any $ or \ in the path
        // literal.
        Matcher m = Pattern.compile("(/content/[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)").matcher(content);
        if (m.find()) {
            // src attribute contains relative path
            result = m.replaceAll(Matcher.quoteReplacement(m.group() + "?height=200&width=260"));
        } else {
            result = content;
        }
        return result;
    }
    
    /**
     * Copies the text between img tags unchanged and passes each tag through replaceImgSrc.
     * Example: `a<img src="/content/x.jpg">b` becomes `a<img
     * src="/content/x.jpg?height=200&width=260">b`; empty input gives "".
     */
    public static String replaceImgTags(String content) {
        
        String result = "";
        
        // Non-greedy, so each match ends at the first '>' after "<img"; without DOTALL a tag split
        // across lines is not matched and is left as it is.
        Matcher m = Pattern.compile("<img.*?>").matcher(content);
        
        int lastEndIndex = 0;
        
        while (m.find())
        {
            int beginIndex = m.start();
            if (lastEndIndex < beginIndex) result += content.substring(lastEndIndex, beginIndex);
            result += replaceImgSrc(m.group());
            lastEndIndex= m.end();
        }
        
        // Appends whatever follows the last tag, or the whole string when there were no tags.
        if (lastEndIndex < content.length()) result += content.substring(lastEndIndex);
        
        return result;
    }


    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public boolean handleBack() {
        
        boolean result;

        // Consumes back only while the detail pane is showing and the item did not fail
        // preparation; otherwise returns false.
        if (state != NONE && getLayout().findViewById(R.id.detailed_review).getVisibility() == View.VISIBLE) {
            getLayout().findViewById(R.id.stories_list).setVisibility(View.VISIBLE);
            getLayout().findViewById(R.id.detailed_review).setVisibility(View.GONE);
            result = true;
        } else result = false;

        return result;
    }
    
    /**
     * Will load description in background and change UI {@link FullReviewLoader}
     */
    private class FullReviewLoader extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {

            // Runs off the UI thread; the review's id was read on the UI thread, so the cursor the
            // list adapter shares is not moved here.
            Cursor reviewCursor = null;

            // params[0] is the list position and params[1] the review id, as passed by the row
            // click listener.
            int position = (Integer) params[0];

            try {

                if (!loadedPositions.containsKey(position)) {

                    reviewCursor = ItemReview.this.getContext().getContentResolver()
                            .query(POIJsonData.Review.getFullReview((String) params[1]), null, null, null, null);

                    loadedPositions.put(position, reviewCursor);
                    
                } else {
                    reviewCursor = loadedPositions.get(position);
                }
                
                // The full review is read from the first row of its cursor; cached cursors are
                // rewound here before each reuse.
                reviewCursor.moveToFirst();
                
            } catch (JsonDataProviderRuntimeException e) {
                itemHandler.post(errorDialogRunnable);
                // A null result still lets onPostExecute switch to the detail pane, just without
                // filling it.
                return null;
            }

            return reviewCursor;
        }

        @Override
        protected void onPostExecute(Object result) {

            // The instanceof test also rejects null, so the first check adds nothing beyond it.
            if (result != null && result instanceof Cursor) {
                Cursor c = (Cursor) result;
                ((TextView) getLayout().findViewById(R.id.post_title)).setText(c.getString(c.getColumnIndex("title")));
                
                String content = ItemReview.replaceImgTags(c.getString(c.getColumnIndex("content")));
                
                final WebView wv = (WebView) getLayout().findViewById(R.id.review_description);
                // The organization host is the base URL, so relative links left in the HTML
                // resolve against it.
                wv.loadDataWithBaseURL(OrganizationDriver.getCurrent().getHost(), content, "text/html", "utf-8", null);

                // The updated column is parsed as milliseconds since the epoch stored as text.
                Date date = new Date(Long.valueOf(c.getString(c.getColumnIndex("updated"))));
                
                ((TextView) getLayout().findViewById(R.id.posted_on)).setText(ViewUtils.getPostedOnTitle(date, getContext()));
            }

            getLayout().findViewById(R.id.stories_list).setVisibility(View.GONE);
            getLayout().findViewById(R.id.detailed_review).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onInitView() {
        final ListView list = (ListView) getLayout().findViewById(R.id.stories_list);

        // Cached full reviews are keyed by position, so they are dropped whenever the list is
        // rebuilt.
        loadedPositions.clear();

        PoiInfoScreenActivity context = (PoiInfoScreenActivity) getContext();
        ListAdapter adapter = new ReviewAdapter(context, R.layout.review_list_item, getCursor(), new String[] { "title",
                "content" }, new int[] { R.id.title, R.id.short_content });
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Cursor c = getCursor();
                // Moves the shared cursor on the UI thread only to read the id; the background
                // task gets the id, not the cursor.
                c.moveToPosition(position);
                new FullReviewLoader().execute(position, c.getString(c.getColumnIndex("id")));
            }
        });

    }

    @Override
    protected int onPrepare() {
        int result;
        try {
            // INITIALIZED on success; NONE after posting the error dialog.
            setCursor(getContext().getContentResolver().query(POIJsonData.Review.getPoiShortReviews(poiId), null, null, null, null));
            result = INITIALIZED;
        } catch (JsonDataProviderRuntimeException e) {
            itemHandler.post(errorDialogRunnable);
            result = NONE;
        }

        return result;
    }
    
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

}
