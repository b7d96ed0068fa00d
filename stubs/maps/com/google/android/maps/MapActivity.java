/*
 * Stand-in for the Google Maps v1 library (com.google.android.maps), which no registry serves.
 * MapActivity: the base Activity of a screen holding a MapView; it adds nothing to Activity and
 * sets no content.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
