/*
 * Caches images by URL. getImageBitmap loads a bitmap on its first request and returns the cached
 * one afterwards. loadDrawable loads an image, resizes it to the preferred size, stores the
 * drawable and then runs an optional callback; getImageDrawable returns null until that has
 * happened for the URL.
 */
package com.ixtabex.poi.android.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixtabex.poi.android.GlobalProperties;
import com.ixtabex.poi.android.Utils;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {

    protected static final String TAG = "ImageLoader";

    HashMap<String, Bitmap> loadedBitmaps = new HashMap<String, Bitmap>();
    protected HashMap<String, Drawable> loadedDrawables= new HashMap<String, Drawable>();
    Executor executor = Executors.newSingleThreadExecutor();
    protected HashMap<String, Boolean> isLoadingDrawable = new HashMap<String, Boolean>();

    Bitmap getImageBitmap(final String url) {
        if (loadedBitmaps.containsKey(url))
            return loadedBitmaps.get(url);

        Runnable runnable = new Runnable() {
            public void run() {
                Bitmap b = Utils.Img.loadImage(url);
                loadedBitmaps.put(url, b);
            }
        };
        // The load runs on the calling thread, so this call blocks until the image is fetched; a
        // null result is cached too, because containsKey is then true.
        runnable.run();

        return loadedBitmaps.get(url);
    }

    public Drawable getImageDrawable(String url) {
        if(isDrawableLoaded(url)){
            return loadedDrawables.get(url);
        }
        else{
            return null;
        }
    }

    public boolean isDrawableLoaded(String url){
        return loadedDrawables.containsKey(url);
    }

    public boolean isDrawableStillLoad(String url){
        if( isLoadingDrawable.containsKey(url) ){
            // A URL that was never entered reads as not loading.
            return isLoadingDrawable.get(url);
        }
        else{
            return false;
        }
    }

    public void loadDrawable(final String url, Runnable runnable){
        Bitmap bmp = Utils.Img.loadImage(url);
        BitmapDrawable d = Utils.Img.resize(bmp, GlobalProperties.IMAGE_PREFERRED_WIDTH,
                GlobalProperties.IMAGE_PREFERRED_HEIGHT);
        // The URL is marked done and the drawable stored before the callback runs, so the callback
        // can get it through getImageDrawable.
        isLoadingDrawable.put(url, false);
        loadedDrawables.put(url, d);
        if (runnable != null) {
            runnable.run();
        }
    }

}
