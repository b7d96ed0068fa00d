/*
 * Supplies category icons and POI marker icons, read from app-private files named by a prefix, the
 * category code and the current organization's code, and cached in two static maps keyed by
 * category code. The ById variants first turn a category id into its code through the category
 * provider, and fall back to a bundled unknown-category asset when no row matches. The code-based
 * getters load a missing entry into the cache, and return that same default asset when the file
 * does not exist. flushIcons empties both caches, so every icon is read again on its next request.
 */
package com.ixtabex.poi.android.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.provider.POIData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CategoryIconsHolder {

    public static final String FILE_NAME_SEPARATOR = "_";
    public static final String CATEGORY_ICON_PREFIX = "category_icon";
    public static final String POI_ICON_PREFIX = "poi_icon";
    /**
     * Keyed by category code only, not by organization code, so icons cached under one
     * organization stay in use until flushIcons runs.
     */
    public static HashMap<String, Bitmap> categoryIcons = new HashMap<String, Bitmap>();
    public static HashMap<String, Drawable> poiMarkerIcons = new HashMap<String, Drawable>();

    public static void flushIcons() {
        categoryIcons.clear();
        poiMarkerIcons.clear();
    }

    public static String generateCategoryIconFileName(String categoryCode, String organizationCode) {
        // For category code cafe and organization code abc this gives category_icon_cafe_abc, the
        // name later passed to openFileInput.
        return CATEGORY_ICON_PREFIX + FILE_NAME_SEPARATOR + categoryCode + FILE_NAME_SEPARATOR + organizationCode;
    }

    public static String generatePoiIconFileName(String categoryCode, String organizationCode) {
        return POI_ICON_PREFIX + FILE_NAME_SEPARATOR + categoryCode + FILE_NAME_SEPARATOR + organizationCode;
    }

    private static String getCategoryDefaultIconFileName() {
        return "images/category_icons/category_icon_unknown.png";
    }

    public static Bitmap getCategoryIcon(Context context, String categoryCode){
        Bitmap categoryIcon = null;
        try {
            // A failed open throws before put, so a missing icon is never cached; its file is
            // tried again on each call, and each call decodes a fresh default.
            if (!categoryIcons.containsKey(categoryCode)) {
                loadCategoryIcon(context, categoryCode);
            }
            categoryIcon = categoryIcons.get(categoryCode);
        } catch (FileNotFoundException e) {
            categoryIcon = getDefaultCategoryIcon(context);
        }
        return categoryIcon;
    }

    public static Bitmap getCategoryIconById(Context context, String categoryId){
        String code = transformIdToCode(context, categoryId);
        return (code != null) ? getCategoryIcon(context, code) : getDefaultCategoryIcon(context);
    }

    public static BitmapDrawable getCategoryIconDrawable(Context context, String categoryCode){
        BitmapDrawable categoryIcon = null;
        try {
            if (!categoryIcons.containsKey(categoryCode)) {
                loadCategoryIcon(context, categoryCode);
            }
            // Each call wraps the cached Bitmap in a new BitmapDrawable, so callers share the
            // bitmap but not the drawable.
            categoryIcon = new BitmapDrawable(categoryIcons.get(categoryCode));
        } catch (FileNotFoundException e) {
            categoryIcon = getDefaultCategoryIconDrawable(context);
        }
        return categoryIcon;
    }

    public static BitmapDrawable getCategoryIconDrawableById(Context context, String categoryId){
        String code = transformIdToCode(context, categoryId);
        return (code != null) ? getCategoryIconDrawable(context, code) : getDefaultCategoryIconDrawable(context);
    }

    public static Bitmap getDefaultCategoryIcon(Context context) {
        Bitmap defaultIcon = null;
        try {
            // Decoded from the app's assets on every call and never cached; on an IOException the
            // stack trace is printed and null is returned.
            InputStream in = context.getAssets().open(getCategoryDefaultIconFileName());
            defaultIcon = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return defaultIcon;
    }

    public static BitmapDrawable getDefaultCategoryIconDrawable(Context context) {
        BitmapDrawable defaultIcon = null;
        try {
            InputStream in = context.getAssets().open(getCategoryDefaultIconFileName());
            defaultIcon = new BitmapDrawable(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return defaultIcon;
    }

    public static Drawable getDefaultCategoryPoiIcon(Context context) {
        Drawable defaultIcon = null;
        try {
            // The marker default comes from a different asset folder than the category default,
            // though under the same file name.
            InputStream in = context.getAssets().open("images/poi_marker_icons/category_icon_unknown.png");
            defaultIcon = Drawable.createFromStream(in, null);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return defaultIcon;
    }

    public static Drawable getPoiMarkerIcon(Context context, String categoryCode) {
        Drawable poiMarkerIcon = null;
        try {
            if (!poiMarkerIcons.containsKey(categoryCode)) {
                loadPoiMarkerIcon(context, categoryCode);
            }
            poiMarkerIcon = poiMarkerIcons.get(categoryCode);
        } catch (FileNotFoundException e) {
            poiMarkerIcon = getDefaultCategoryPoiIcon(context);
        }
        return poiMarkerIcon;
    }

    public static Drawable getPoiMarkerIconById(Context context, String categoryId) {
        String code = transformIdToCode(context, categoryId);
        return (code != null) ? getPoiMarkerIcon(context, code) : getDefaultCategoryPoiIcon(context);
    }

    private static void loadCategoryIcon(Context context, String categoryCode) throws FileNotFoundException {
        String organizationCode = OrganizationDriver.getCurrent().getCode();

        // openFileInput throws FileNotFoundException when the file is absent; it propagates to the
        // getter, which then returns the default icon.
        FileInputStream fis = context.openFileInput(generateCategoryIconFileName(categoryCode, organizationCode));
        Bitmap b = BitmapFactory.decodeStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
        }
        // Stores whatever decodeStream returned, which is null for data it cannot decode, and that
        // null is then served from the cache.
        categoryIcons.put(categoryCode, b);
    }

    public static void loadPoiMarkerIcon(Context context, String categoryCode) throws FileNotFoundException {
        String organizationCode = OrganizationDriver.getCurrent().getCode();

        FileInputStream fis = context.openFileInput(generatePoiIconFileName(categoryCode, organizationCode));
        Drawable d = Drawable.createFromStream(fis, null);
        try {
            fis.close();
        } catch (IOException e) {
        }
        poiMarkerIcons.put(categoryCode, d);
    }

    /**
     * Returns the code column of the first category row whose id equals categoryId, or null when
     * no row matches.
     */
    private static String transformIdToCode(Context context, String categoryId){
        ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor =
                        contentResolver.query(POIData.Category.CONTENT_URI,
                                null,
                                "id= ?",
                                new String[]{ categoryId },
                                null);
        String categoryCode = null;
                if ( cursor.moveToFirst() ){
                    categoryCode = cursor.getString(cursor.getColumnIndex("code"));
                    cursor.close();
                }
                else{
                    cursor.close();
                    return null;
                }
        return categoryCode;
    }
}
