/*
 * Declares string constants naming the columns of an organization record; the nested interface
 * holds every constant and the outer class has no state or behaviour.
 */
package com.ixtabex.poi.android.provider;

public class POIForeignData {

    public static interface OrganizationColumns {
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String EAST = "east";
        public static final String NORTH = "north";
        public static final String WEST = "west";
        public static final String SOUTH = "south";
        public static final String HOST = "host";
        public static final String CODE = "code";
        /**
         * These two map to camel-case column names, unlike the lower-case names above.
         */
        public static final String LOGO_PATH = "mobileLogoPath";
        public static final String WELCOME_MESSAGE = "welcomeMessage";
    }


}
