/*
 * Item that shows a POI's advertisement HTML in a WebView. onPrepare queries the content provider
 * in the background and keeps the cursor. onInitView reads the HTML, closes the cursor and loads
 * it with the organization host as the base URL.
 */
package com.ixtabex.poi.android.activities.poi;

import android.database.Cursor;
import android.webkit.WebView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.provider.JsonDataProviderRuntimeException;
import com.ixtabex.poi.android.provider.POIJsonData;

public class ItemAds extends Item {
    private Cursor adsCursor;
    private final String poiId;

    public ItemAds(String poiId) {
        super(R.layout.poi_ads_content, R.drawable.info_list_icon_ads, R.string.location_ads_title);
        this.poiId = poiId;
    }

    @Override
    protected void onInitView() {
        // Uses column 0 of the first row. The cursor is closed right here, which is fine only
        // because DONE keeps onInitView from running twice.
        adsCursor.moveToFirst();
        String balloonContent = adsCursor.getString(0);
        adsCursor.close();

        WebView webView = (WebView) getLayout().findViewById(R.id.balloonContent);
        webView.loadDataWithBaseURL(OrganizationDriver.getCurrent().getHost(), balloonContent, null, "utf-8", null);
    }

    @Override
    protected int onPrepare() {
        int state;

        try {
            adsCursor = getContext().getContentResolver().query(POIJsonData.Advertisement.getPoiAdvertisementBaloonContent(poiId), null, null, null,
                    null);
            state = INITIALIZED;
        } catch (JsonDataProviderRuntimeException e) {
            // The error dialog must run on the UI thread, and NONE lets the next open retry.
            itemHandler.post(errorDialogRunnable);
            state = NONE;
        }

        return state;
    }
}
