/*
 * Holds the application's shared constants: preference file and key names, asset folder paths,
 * icon file names, date formats, a MIME type and encoding name, and pixel sizes. Localization
 * reads DEFAULT_LANGUAGE and LANGUAGE_KEY from here, and Utils.Str.parseDate falls back to
 * DATE_FORMAT_RSS_FEED with an English locale.
 */
package com.ixtabex.poi.android;

/** Набор свойств приложения. */
public class GlobalProperties {

    public static final String FLAG_SHOW_SPLASH_SCREEN = "showSplashScreen";
    
    /** Набор предпочтений приложения */
    public static final String PREFERENCES_COM_YUKON_ANDROID_POI_COMMON = "com.ixtabex.android.poi.commonPrefs";

    public static final String DEFAULT_ORG_CODE = "melmelio";

    /**
     * DEFAULT_LANGUAGE is both what Localization picks for a locale it doesn't match and what it
     * assumes when nothing is stored under LANGUAGE_KEY.
     */
    public static final String DEFAULT_LANGUAGE = "en";
    public static final String LANGUAGE_KEY = "language";

    /**
     * Both asset paths end in '/', so a file name can be appended directly.
     */
    public static final String ASSETS_PATH_TO_CATEGORY_ICONS = "images/category_icons/";
    public static final String ASSETS_PATH_TO_POI_MARKER_ICONS = "images/poi_marker_icons/";
        
    /** Параметры: предпочтительный размер изображения. */
    public static final String PARAMETERS_PREFERRED_IMAGE_SIZE = "?height=200&width=260";

    /** Формат представления даты: в базовом фэте фида*/
    public static final String DATE_FORMAT_RSS_FEED = "EEE, dd MMM yyyy HH:mm:ss z";

    /** Формат представления даты: "posted on". */
    public static final String DATE_FORMAT_POSTED_ON = "yyyy-M-d HH:mm";

    public static final String CATEGORY_DEFAULT_ICON_FILE_NAME = "category_icon_unknown.png";
    /**
     * Carries a {0} placeholder in MessageFormat style.
     */
    public static final String CATEGORY_ICON_FILE_PATTERN = "category_icon_{0}.png";
    
    public static final String MIME_TYPE_TEXT_HTML = "text/html";
    
    public static final String ENCODING_UTF_8 = "utf-8";

    /**
     * Pixel limits for placing markers on the map; not used.
     */
    public static final int MINIMAL_DISTANCE_BETWEEN_POIS_IN_PX = 30;
    public static final int MINIMAL_RECTANGLE_WIDTH_IN_PX = 100;
    
    /** Параметры предпочтительного размена изображения */
    public static final int IMAGE_PREFERRED_WIDTH = 320;
    /**
     * This 320 by 320 limit differs from the 260 wide by 200 high size in
     * PARAMETERS_PREFERRED_IMAGE_SIZE.
     */
    public static final int IMAGE_PREFERRED_HEIGHT = 320;
    
    public static final String PREF_VISITED_POI_ENABLED = "visited_poi_enabled";
    public static final String PREF_VISITED_POI_LAT = "visited_poi_lat";
    public static final String PREF_VISITED_POI_LNG = "visited_poi_lng";
    
    public static final String CATEGORIES_FK_LIST_SEPARATOR = ",";
}
