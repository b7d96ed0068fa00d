/*
 * Shows a point of interest's photos as a thumbnail gallery above a fading full-size image
 * switcher. onPrepare queries the photo provider for this POI, records the current organization
 * host and wraps the cursor in a PhotoThumbnailsAdapter. onInitView then either wires up the
 * gallery or reveals the empty view, so onPrepare must have succeeded first. Selecting a thumbnail
 * moves the shared photo cursor, builds the full-size URL, and either shows a cached drawable or
 * shows progress while the ImageLoader fetches it. The load callback is posted back through a
 * Handler and swaps the image only if that thumbnail is still the selected one.
 */
package com.ixtabex.poi.android.activities.poi;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.GlobalProperties;
import com.ixtabex.poi.android.Utils;
import com.ixtabex.poi.android.adapters.ImageLoader;
import com.ixtabex.poi.android.adapters.PhotoThumbnailsAdapter;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.provider.JsonDataProviderRuntimeException;
import com.ixtabex.poi.android.provider.POIJsonData;

import java.text.MessageFormat;

public class ItemPhotos extends Item {
    
    /**
     * URL of the most recent selection; onShow checks it against the loader to restore the
     * progress indicator while that image is still loading.
     */
    protected String currentSelectedImageUrl;
    /**
     * Kept for the item's lifetime so a drawable fetched for one selection is found again by
     * isDrawableLoaded when the same photo is reselected.
     */
    final ImageLoader imageLoader = new ImageLoader();
    private PhotoThumbnailsAdapter photoThumbnailsAdapter;
    /**
     * Rows for this POI's photos, also read by the thumbnail adapter; selectImage moves it to the
     * selected position before reading photoLink.
     */
    Cursor photoCursor;
    /**
     * Prefix placed before photo links that Utils.Url.isExternal rejects.
     */
    String photoHost;
    private final String poiId;
    ViewGroup container;
    ViewGroup currentVisible;
    

    public ItemPhotos(String poiId) {
        super(R.layout.poi_photos_content, R.drawable.info_list_icon_photos, R.string.location_photos_title);
        this.poiId = poiId;
    }
    
    /**
     * Every view the switcher creates is an ImageView scaled with CENTER_INSIDE, so the whole
     * photo fits without cropping.
     */
    private void setupFactory(ImageSwitcher mSwitcher) {
        mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ImageView v = new ImageView(getContext());
                v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                return v;
            }
        });

    }
    
    void initPhotoTab() {
        final Context context = getContext();
        final View layout = getLayout();
        // Created on the calling UI thread so later loader callbacks can be posted back to it.
        final Handler handler = new Handler();

        final ImageSwitcher mSwitcher = (ImageSwitcher) layout.findViewById(R.id.photo_switcher);
        setupFactory(mSwitcher);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));

        final Gallery gallery = (Gallery) layout.findViewById(R.id.gallery);
        gallery.setAdapter(photoThumbnailsAdapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /**
             * If image url is not external then return formated server url
             */
            private String checkImageUrl(String url) {
                if (Utils.Url.isExternal(url))
                    return url;
                return MessageFormat.format("{0}{1}?width={2}&height={3}", photoHost, url,
                        GlobalProperties.IMAGE_PREFERRED_WIDTH, GlobalProperties.IMAGE_PREFERRED_HEIGHT);
            }

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PhotoThumbnailsAdapter adapter = (PhotoThumbnailsAdapter) gallery.getAdapter();
                // The adapter is told the selected position before the full image is requested.
                adapter.setSelected(position);
                selectImage(position);
            }

            private void selectImage(int position) {
                photoCursor.moveToPosition(position);
                final String url = checkImageUrl(photoCursor.getString(photoCursor.getColumnIndex("photoLink")));

                // Set before branching so onShow sees the pending URL even while it is still
                // loading.
                currentSelectedImageUrl = url;
                if (imageLoader.isDrawableLoaded(url)) {
                    setupImage(mSwitcher, url);
                } else if (imageLoader.isDrawableStillLoad(url)) {
                    showProgress();
                    mSwitcher.setImageDrawable(null);
                } else {
                    showProgress();
                    mSwitcher.setImageDrawable(null);
                    Runnable r = new Runnable() {
                        // Captures the position at request time so the callback can compare it
                        // with whatever is selected when the load ends.
                        private final int spos = position;

                        public int getSavedPos() {
                            return spos;
                        }

                        public void run() {
                            // Posting through the handler moves the image swap onto the UI thread,
                            // whichever thread calls run.
                            handler.post(new Runnable() {
                                public void run() {
                                    // Compares item ids rather than views, so a late result for a
                                    // thumbnail the user has since left is not shown.
                                    if (gallery.getItemIdAtPosition(getSavedPos()) == gallery.getSelectedItemId()) {
                                        setupImage(mSwitcher, url);
                                    }
                                }
                            });
                        }
                    };
                    imageLoader.loadDrawable(url, r);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onInitView() {
        // With zero photos the gallery is never wired and only the empty view is made visible.
        if (photoThumbnailsAdapter.getCount() > 0)
            initPhotoTab();
        else
            getLayout().findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    @Override
    protected int onPrepare() {
        Context context = getContext();
        int result;

        try {
            // With poiId "42" this queries the photo content URI followed by "/42/bypoiid".
            Uri uri = Uri.withAppendedPath(POIJsonData.Photo.CONTENT_URI, poiId + "/bypoiid");
            photoCursor = context.getContentResolver().query(uri, null, null, null, null);

            photoHost = OrganizationDriver.getCurrent().getHost();
            photoThumbnailsAdapter = new PhotoThumbnailsAdapter(context, photoCursor);

            // INITIALIZED marks successful preparation, NONE a failure already reported by the error
            // dialog.
            result = INITIALIZED;
        } catch (JsonDataProviderRuntimeException e) {
            // The error dialog is posted to itemHandler instead of being shown from here.
            itemHandler.post(errorDialogRunnable);
            result = NONE;
        }

        return result;
    }

    @Override
    protected void onShow() {
        if (imageLoader.isDrawableStillLoad(currentSelectedImageUrl))
            showProgress();
    }

    void setupImage(ImageSwitcher mSwitcher, String url) {
        // hideProgress follows the swap, so the indicator stays up until a drawable is actually
        // set.
        mSwitcher.setImageDrawable(imageLoader.getImageDrawable(url));
        hideProgress();
    }
}
