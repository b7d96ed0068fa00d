package com.ixtabex.poi.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract definitions for the POI content provider
 */
public final class POIData {
    /**
     * Must equal the authority the provider is declared with in the manifest, or these URIs will
     * not reach it.
     */
    public static final String AUTHORITY = "com.ixtabex.poi.android.provider";
    
    // This class cannot be instantiated
    private POIData() {}
    
    static final String CONTENT_URI_BASE = "content://" + AUTHORITY + "/";
    
    /**
     * Adds the "_id" column from BaseColumns plus ORG_CODE.
     */
    public interface BasePoiColumns extends BaseColumns{
        public static final String ORG_CODE = "org_code";
    }
    
    /**
     * Tables carrying this column default it to 'en' in their CREATE statements.
     */
    public interface LangColumn{
        public static final String LANGUAGE = "lang";
    }
    
    /**
     * Loader journal table columns
     */
    public interface JournalColumns {
        public static final String TYPE = "type";
        public static final String UPDATE_FINISH_TIME = "update_finish_time";
        public static final String IS_FINISHED = "is_finished";
        public static final String HOST = "host";        
        public static final String UPDATE_START_TIME = "update_start_time";
    }
    
    /**
     * Journal table allows to track states of data updates
     * 
     */
    public static final class Journal 
        implements JournalColumns, BasePoiColumns{

        // This class cannot be instantiated
        private Journal() {}
        
        /**
         * Path segment of CONTENT_URI; ENTITY_NAME_GFK extends it with "/bycode".
         */
        public static final String ENTITY_NAME = "journal";
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE 
                + ENTITY_NAME);
        
        /**
         * Sub path in Content uri used to select one record by its
         * group field (BasePoiColumns.ORG_CODE)
         */
        public static final String ENTITY_NAME_GFK = ENTITY_NAME 
            + "/bycode"; 

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * journal records.
         */
        public static final String CONTENT_TYPE = 
            "vnd.android.cursor.dir/vnd.yukon.journal";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * journal record.
         */
        public static final String CONTENT_ITEM_TYPE = 
            "vnd.android.cursor.item/vnd.yukon.journal";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = TYPE + " ASC";
        
        /**
         * SQL name of the table. It equals ENTITY_NAME but is used in queries rather than URIs.
         */
        public static final String TABLE_NAME = "journal";
        
        /**
         * TYPE and UPDATE_START_TIME are NOT NULL, so an insert must supply both; the other
         * columns may be left null. IS_FINISHED is stored as text, not integer.
         */
        public static final String TABLE_CREATE_SQL = 
                "create table " + TABLE_NAME + " ("
                + Journal._ID + " integer primary key autoincrement, "
                + ORG_CODE + " text,"
                + TYPE + " integer NOT NULL, "
                + UPDATE_FINISH_TIME + " integer, "
                + IS_FINISHED + " text, "
                + HOST + " text, "
                + UPDATE_START_TIME + " integer NOT NULL"
                + ");";
    }
    
    /**
     * Organization table columns
     */
    public interface OrganizationColumns extends POIForeignData.OrganizationColumns {
        /**
         * The constant name differs from its column name "update_time", so queries must go through
         * the constant.
         */
        public static final String LAST_UPDATE_TIME = "update_time";
        public static final String IS_LOADED = "is_loaded";
        public static final String IS_WELCOME_MSG_COMFIRMED = 
            "is_welcome_msg_comfirmed";
    }
    
    /**
     * Organization table represents list of organizations
     * 
     */
    public static final class Organization 
        implements OrganizationColumns, BaseColumns, LangColumn{

        // This class cannot be instantiated
        private Organization() {}
        
        public static final String ENTITY_NAME = "organization";
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE 
                + ENTITY_NAME);

        /**
         * Sub path in Content uri used to select records by their
         * organization code
         */
        public static final String ENTITY_NAME_GFK = ENTITY_NAME 
            + "/bycode"; 

        /**
         * Sub path in Content uri used to do not apply language filter.
         * Used as a signal to create selection SQL query.
         */
        public static final String NO_LANG_FILTER = "/nolang";

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * organizations.
         */
        public static final String CONTENT_TYPE = 
            "vnd.android.cursor.dir/vnd.yukon.organization";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * organizations.
         */
        public static final String CONTENT_ITEM_TYPE = 
            "vnd.android.cursor.item/vnd.yukon.organization";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = " lower(" 
                + "name" + ")" + " ASC";
        
        public static final String TABLE_NAME = "organization";
        
        /**
         * UNIQUE(code, lang) with ON CONFLICT ROLLBACK means the same code may exist once per
         * language. Inserting a second row with the same code and language rolls back the whole
         * enclosing transaction, not just the statement.
         */
        public static final String TABLE_CREATE_SQL = 
                "create table " + TABLE_NAME + " ("
                + Organization._ID + " integer primary key autoincrement, "
                + "code" + " text NOT NULL,"
                + LANGUAGE + " text NOT NULL DEFAULT '"
                    + "en" + "',"
                + "name" + " text NOT NULL, "
                + "mobileLogoPath" + " text,"
                + "description" + " text, "
                + "welcomeMessage" + " text NOT NULL,"
                + "host" + " text, "
                + "north" + " real, "
                + "west" + " real, "
                + "east" + " real, "
                + "south" + " real, "
                + LAST_UPDATE_TIME + " integer, "
                + IS_LOADED + " integer DEFAULT 0, "
                + IS_WELCOME_MSG_COMFIRMED + " integer DEFAULT 0, "
                + "UNIQUE (" + "code" + 
                    "," + LANGUAGE + ") ON CONFLICT ROLLBACK"
                + " );";
    }
    
    /**
     * Category table columns
     */
    public interface CategoryColumns {
        /**
         * Text id, separate from the "_id" primary key that BaseColumns supplies.
         */
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String CODE = "code";
        public static final String CATEGORY_GROUP_ID = "category_group_id";
        /**
         * Named "category_order" rather than "order", which is an SQL keyword and would need
         * quoting.
         */
        public static final String ORDER = "category_order";
    }
    
    /**
     * Category table represents POI category metadata
     * 
     */
    public static final class Category 
        implements CategoryColumns, BasePoiColumns, LangColumn{

        // This class cannot be instantiated
        private Category() {}
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE 
                + "category");
        
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * categories.
         */
        public static final String CONTENT_TYPE = 
            "vnd.android.cursor.dir/vnd.yukon.category";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * category.
         */
        public static final String CONTENT_ITEM_TYPE = 
            "vnd.android.cursor.item/vnd.yukon.category";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = ORDER + " ASC";
        
        public static final String TABLE_NAME = "category";
        
        public static final String BY_GROUP_ID_QUERY_MARKER = "/bygroupid";
        
        /**
         * Category ids are unique per organization code and language. A duplicate insert fails
         * with SQLite's default ABORT resolution, which undoes only that statement.
         */
        public static final String TABLE_CREATE_SQL = 
                "create table " + TABLE_NAME + " ("
                + Category._ID + " integer primary key autoincrement, "
                + ID + " text NOT NULL,"
                + LANGUAGE + " text NOT NULL DEFAULT '" 
                    + "en" + "',"                
                + NAME + " text NOT NULL,"
                + CODE + " text NOT NULL,"
                + CATEGORY_GROUP_ID + " text NOT NULL,"
                + Category.ORDER + " integer,"
                + ORG_CODE + " text NOT NULL,"
                + "UNIQUE (" 
                  + ID 
                  + "," + ORG_CODE + "," + LANGUAGE 
                  + ")"
                + ");";
    }
    
    /**
     * Category group table columns
     */
    public interface CategoryGroupColumn {
        public static final String ID = "id";
        public static final String NAME = "name";
        /**
         * Named "group_order" for the same reason as Category.ORDER: it avoids the keyword ORDER.
         */
        public static final String ORDER = "group_order";
    }
    
    /**
     * Category group table represents POI category groups metadata
     * 
     */
    public static final class CategoryGroup 
        implements CategoryGroupColumn, BasePoiColumns, LangColumn {

        // This class cannot be instantiated
        private CategoryGroup() {}
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE 
                + "category_group");
        
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * category groups.
         */
        public static final String CONTENT_TYPE = 
            "vnd.android.cursor.dir/vnd.yukon.categorygroup";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * category group.
         */
        public static final String CONTENT_ITEM_TYPE = 
            "vnd.android.cursor.item/vnd.yukon.categorygroup";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = ORDER + " ASC";
        
        public static final String TABLE_NAME = "category_group";
        
        /**
         * Same uniqueness rule as the category table: one row per id, organization code and
         * language.
         */
        public static final String TABLE_CREATE_SQL = 
                "create table " + TABLE_NAME + " ("
                + CategoryGroup._ID + " integer primary key autoincrement, "
                + ID + " text NOT NULL,"
                + LANGUAGE + " text NOT NULL DEFAULT '" 
                    + "en" + "',"
                + NAME + " text NOT NULL,"
                + ORDER + " integer,"
                + ORG_CODE + " text NOT NULL,"
                + "UNIQUE (" + ID + "," + ORG_CODE + "," + LANGUAGE + ")"
                + ");";
    }
    
    /**
     * Column names of the favorite table
     */
    public interface FavoriteColumns {       
        public static final String NAME = "name";
    }
    
    /**
     * Favorite table represents POI favorite objects
     * 
     */
    public static final class Favorite 
        implements FavoriteColumns, BasePoiColumns {

        // This class cannot be instantiated
        private Favorite() {}
        
        public static final String CATEGORY_MARKER = "/categories";
        
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE 
                + "favorites");
        
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * favorites.
         */
        public static final String CONTENT_TYPE = 
            "vnd.android.cursor.dir/vnd.yukon.favorites";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * favorite.
         */
        public static final String CONTENT_ITEM_TYPE = 
            "vnd.android.cursor.item/vnd.yukon.favorite";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = NAME + " ASC";
        
        public static final String TABLE_NAME = "favorites";
        
        /**
         * NAME is unique across the whole table, not per organization, so two organizations cannot
         * hold favorites with the same name.
         */
        public static final String TABLE_CREATE_SQL = 
                "create table " + TABLE_NAME + " ("
                + _ID + " integer primary key autoincrement, "
                + NAME + " text NOT NULL unique,"
                + ORG_CODE + " text NOT NULL"
                + ");";
    }
    
    /**
     * Column names of the location table
     */
    public interface LocationColumns {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String ZOOM = "zoom";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
    }
    
    /**
     * Location table represents named map locations
     * 
     */
    public static final class Location implements LocationColumns, BaseColumns {

        // This class cannot be instantiated
        private Location() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri
                .parse(CONTENT_URI_BASE + "location");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of
         * locations.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.yukon.locations";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
         * location.
         */
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.yukon.location";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = NAME + " ASC";

        public static final String TABLE_NAME = "location";

        /**
         * Coordinates and zoom are stored as integers, and the location name must be unique.
         */
        public static final String TABLE_CREATE_SQL =
                "create table " + TABLE_NAME + " ("
                        + _ID + " integer primary key autoincrement, "
                        + NAME + " text not null unique,"
                        + LONGITUDE + " integer not null,"
                        + LATITUDE + " integer not null,"
                        + ZOOM + " integer not null"
                        + ");";
    }
    
    /**
     * Table FavoriteCategoriesMappingTable is intended for mapping between 
     * favorites and categories
     * 
     */
    public static final class FavoriteCategoriesMappingTable {

        // This class cannot be instantiated
        private FavoriteCategoriesMappingTable() {}        

        public static final String TABLE_NAME = "favorite_category";
        
        public static final String FAVORITE_ID = "favorite_id";
        /**
         * Stored as text to match the text id column of the category table it joins to.
         */
        public static final String CATEGORU_ID = "category_id";
        
        /**
         * LEFT OUTER JOIN keeps every category, with null mapping columns when no favorite refers
         * to it. GLOB makes the stored category_id a case-sensitive pattern, so a mapping row of
         * '*' would match every category id.
         */
        public static final String CATEGORY_BY_FAVORITE_MAPPING = "category" +
                " LEFT OUTER JOIN " + 
                FavoriteCategoriesMappingTable.TABLE_NAME +
                " ON (" + 
                    POIData.Category.TABLE_NAME + "." + Category.ID +
                    " GLOB " + 
                    FavoriteCategoriesMappingTable.TABLE_NAME + "." +  
                        FavoriteCategoriesMappingTable.CATEGORU_ID +
                ")";
        
        /**
         * The composite key allows each favorite and category pair only once.
         */
        public static final String TABLE_CREATE_SQL = 
                "create table " + TABLE_NAME + " ("
                + FAVORITE_ID + " integer NOT NULL, "
                + CATEGORU_ID + " text NOT NULL, "
                + "PRIMARY KEY(" + FAVORITE_ID + ", " 
                    + CATEGORU_ID + ")" + 
                ");";
    }
}
