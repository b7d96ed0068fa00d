package com.ixtabex.poi.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.GlobalProperties;
import com.ixtabex.poi.android.Utils;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Thumbnails of a POI's photos for a Gallery. It is made off the UI thread, so the constructor
 * makes no views and the handler uses the main Looper; thumbnails load on the ImageLoader's
 * executor and the gallery is refreshed on the UI thread when each one arrives.
 */
public class PhotoThumbnailsAdapter extends BaseAdapter {

    /**
     * These sizes are in pixels, not density-independent units.
     */
    private static final int THUMBNAIL_WIDTH = 130;
    private static final int THUMBNAIL_HEIGHT = 100;

    private final Context context;
    private final String[] urls;
    private final ImageLoader imageLoader = new ImageLoader();
    /**
     * The main Looper is used because the adapter is made off the UI thread; posts still run on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Loaded thumbnails by position, null for one that failed; used on the UI thread only.
     */
    private final HashMap<Integer, Bitmap> thumbnails = new HashMap<Integer, Bitmap>();
    /**
     * A position stays here after a failure, so a failed thumbnail is not retried and shows
     * cant_load.
     */
    private final HashSet<Integer> requested = new HashSet<Integer>();
    /**
     * Starts at 0, so the first photo is framed until setSelected is called.
     */
    private int selected;

    public PhotoThumbnailsAdapter(Context context, Cursor cursor) {
        this.context = context;
        String host = OrganizationDriver.getCurrent().getHost();
        urls = new String[cursor.getCount()];
        // The column is looked up only while a row exists: a cursor without rows has no columns.
        for (int i = 0; i < urls.length; i++) {
            cursor.moveToPosition(i);
            String link = cursor.getString(cursor.getColumnIndex("photoLink"));
            // A relative link becomes host + link + size parameters; "/p/1.jpg" becomes host +
            // "/p/1.jpg" + PARAMETERS_PREFERRED_IMAGE_SIZE.
            urls[i] = Utils.Url.isExternal(link)
                    ? link
                    : host + link + GlobalProperties.PARAMETERS_PREFERRED_IMAGE_SIZE;
        }
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new Gallery.LayoutParams(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The frame is set on every bind because a recycled view may carry another position's
        // frame.
        imageView.setBackgroundResource(
                position == selected ? R.drawable.active_photo_frame : R.drawable.photo_frame);

        // containsKey tells a failed thumbnail, stored as null, from one not yet loaded.
        if (thumbnails.containsKey(position)) {
            Bitmap bitmap = thumbnails.get(position);
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageResource(R.drawable.cant_load);
        } else {
            imageView.setImageResource(R.drawable.loading);
            // getView may bind a position many times before its thumbnail arrives; load starts
            // only one request.
            load(position);
        }
        return imageView;
    }

    /**
     * Starts loading the thumbnail of the position once.
     */
    private void load(final int position) {
        if (!requested.add(position))
            return;
        imageLoader.executor.execute(new Runnable() {
            public void run() {
                Bitmap bitmap;
                try {
                    // This runs on the executor's thread; thumbnails is only touched in the posted
                    // runnable.
                    bitmap = imageLoader.getImageBitmap(urls[position]);
                } catch (IllegalArgumentException e) {
                    // URI.create rejects a malformed link.
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    public void run() {
                        thumbnails.put(position, result);
                        // This rebinds the gallery so the loaded or failed image replaces the
                        // loading one.
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Marks the position whose photo is shown.
     */
    public void setSelected(int position) {
        selected = position;
        // Every view is rebound so that the old frame is cleared and the new one drawn.
        notifyDataSetChanged();
    }

}
