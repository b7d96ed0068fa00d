/*
 * Map screen that shows points of interest for the current organization and the chosen categories.
 * onCreate builds the map view, its overlay manager, the location service and the top buttons. It
 * then picks a start position and loads the categories. The PoisUpdater reloads points when map
 * motion ends or categories change, and calls back the start and finish methods that toggle the
 * shroud and the POI list button. Map center, zoom and category ids are saved in SharedPreferences
 * named by the organization code on pause and read back at start. Saved locations are content
 * provider rows that the user lists, adds, edits and deletes through managed dialogs.
 */
package com.ixtabex.poi.android.activities.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.melmelio.oppad.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.ixtabex.poi.android.BackgroundTask;
import com.ixtabex.poi.android.activities.OrganizationListActivity;
import com.ixtabex.poi.android.activities.favorite.FavoritesActivity;
import com.ixtabex.poi.android.activities.map.overlay.GPSMarkerOverlay;
import com.ixtabex.poi.android.activities.map.overlay.OverlayManager;
import com.ixtabex.poi.android.activities.map.overlay.TrajectoryOverlay;
import com.ixtabex.poi.android.activities.poilist.PoiListActivity;
import com.ixtabex.poi.android.adapters.ListAdapterWithHeader;
import com.ixtabex.poi.android.adapters.ListItemPlus;
import com.ixtabex.poi.android.data.organizations.OrganizationDriver;
import com.ixtabex.poi.android.data.service.FilteredRectanglesAndPlacemarksRequestParameters;
import com.ixtabex.poi.android.dialogs.CategorySelectDialog;
import com.ixtabex.poi.android.dialogs.EditLocationDialog;
import com.ixtabex.poi.android.dialogs.LocationAddDialog;
import com.ixtabex.poi.android.provider.POIData;
import com.ixtabex.poi.android.view.PoiMapView;
import com.ixtabex.poi.android.view.SearchBarView;
import com.ixtabex.poi.android.view.TooltipView;
import com.ixtabex.poi.android.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MapScreenActivity extends MapActivity {
    protected static final String TAG = "MapScreenActivity";
    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * refreshes it before every show.
     */
    public static final int DIALOG_PLEASE_WAIT_KEY = 0;
    private static final int DIALOG_SELECT_CATEGORY = 1;
    private static final int DIALOG_LOCATIONS = 2;
    protected static final int DIALOG_ADD_LOCATION = 3;
    public static final int DIALOG_EDIT_LOCATION = 4;
    /**
     * Item ids for the saved-location context menu, kept apart from the dialog and request ids.
     */
    public static final int EDIT_LOCATION = Menu.FIRST;
    public static final int REMOVE_LOCATION = Menu.FIRST + 1;
    private static final String DEFAULT_CATEGORIES = "";
    private static final String SHARED_PREFERENCE_KEY_CATEGORIES = "categories";
    private static final String SHARED_PREFERENCE_KEY_MAP_CENTER_LATITUDE = "map_center_latitude";
    private static final String SHARED_PREFERENCE_KEY_MAP_CENTER_LONGITUDE = "map_center_longitude";
    private static final String SHARED_PREFERENCE_KEY_MAP_ZOOM_LEVEL = "map_zoom_level";
    /**
     * Request code for the favorites activity; its value matches DIALOG_ADD_LOCATION, but request
     * codes and dialog ids are separate id spaces.
     */
    private static final int REQUEST_FAVORITE = 3;
    public static HashMap<String, Integer> poisCounts = new HashMap<>();
    private MyLocationService myLocationService;
    private PoisUpdater poiUpdater;
    /*default start position*/
    private static final double DEFAULT_EAST = 5;
    /**
     * Each of these replaces one side of the organization's bounding box when that side is stored
     * as 0.
     */
    private static final double DEFAULT_WEST = 4.9;
    private static final double DEFAULT_NORTH = 52.14;
    private static final double DEFAULT_SOUTH = 52.02;
    /**
     * Category id string restored from preferences (empty by default), handed to the updater, the
     * POI list and the category dialog.
     */
    private String categoriesFks;
    private PoiMapView mapView;
    private RelativeLayout buttons;
    private SearchBarView searchBarView;
    private View shroud;
    /**
     * Set from the context menu just before the edit dialog is shown, then read in onPrepareDialog
     * to tell the dialog which row to edit.
     */
    public long currentLocationId;
    /**
     * Marker for the device position; null while location tracking is off, and replaced rather
     * than moved when the position changes.
     */
    GPSMarkerOverlay myLocationOverlay;

    /**
     * Builds the saved-locations list. A fixed "add location" item sits at position 0, so every
     * cursor row is shown one position lower than its index.
     */
    private Dialog createLocationsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.locations_title).create();
        ListView lv = new ListView(this);
        // Rows are later read by column index: 0 as id, 2 as longitude E6, 3 as latitude E6 and 4
        // as zoom, so the provider's column order must keep that layout.
        final Cursor cursor = managedQuery(POIData.Location.CONTENT_URI, null, null, null, null);
        startManagingCursor(cursor);
        ListAdapterWithHeader adapter = new ListAdapterWithHeader(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor, new String[]{"name"}, new int[]{android.R.id.text1}), new ListItemPlus(this, R.string.location_add));
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Position 0 is the header item, not a cursor row.
                if (position == 0) {
                    MapScreenActivity.this.showDialog(DIALOG_ADD_LOCATION);
                } else {
                    // Undoes the header offset, so a tap on position 3 reads cursor row 2.
                    cursor.moveToPosition(position - 1);
                    MapController mapController = MapScreenActivity.this.getMapView().getController();
                    mapController.setZoom(cursor.getInt(4));
                    mapController.setCenter(new GeoPoint(cursor.getInt(3), cursor.getInt(2)));
                    dialog.dismiss();
                }
            }
        });

        lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                int position = info.position;
                if (position == 0) {
                    MenuItem i = menu.add(0, 0, 0, R.string.location_add);
                    i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            MapScreenActivity.this.showDialog(DIALOG_ADD_LOCATION);
                            return false;
                        }
                    });
                } else {
                    // Same header offset as in the click handler; the cursor stays on this row,
                    // and the menu item handlers below read its id from it.
                    position--;
                    cursor.moveToPosition(position);
                    menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex("name")));
                    MenuItem i = menu.add(0, EDIT_LOCATION, 0, R.string.location_edit);
                    i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The id must be stored before showDialog, because onPrepareDialog
                            // copies it into the reused EditLocationDialog.
                            MapScreenActivity.this.currentLocationId = cursor.getLong(0);
                            MapScreenActivity.this.showDialog(DIALOG_EDIT_LOCATION);
                            return false;
                        }
                    });
                    i = menu.add(0, REMOVE_LOCATION, 0, R.string.location_delete);
                    i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Deletes the row the cursor was moved to when the menu opened, then
                            // requeries so the list drops the deleted entry.
                            getContentResolver().delete(ContentUris.withAppendedId(POIData.Location.CONTENT_URI, cursor.getInt(0)), null, null);
                            cursor.requery();
                            return true;
                        }
                    });
                }
            }
        });

        // Zero padding lets the list fill the dialog body.
        dialog.setView(lv, 0, 0, 0, 0);
        return dialog;
    }

    /**
     * Takes the map view from the layout, links it to the tooltip view and reloads points each
     * time an inertial map movement finishes.
     */
    private PoiMapView createMapView() {
        PoiMapView mapView = (PoiMapView) findViewById(R.id.poiMapView);
        mapView.setRelatedTooltip((TooltipView) findViewById(R.id.tooltip));
        mapView.setOnFinishInertialMapMotionHandler(new Runnable() {
            @Override
            public void run() {
                getPoiUpdater().run();
            }
        });
        return mapView;
    }

    /**
     * Wires the location service to the map. Turning it off removes the marker and resets the
     * button icon. Turning it on lights the icon. A position change recenters the map and redraws
     * the marker.
     */
    private MyLocationService createMyLocationService() {
        final MyLocationService ret = new MyLocationService(this);
        ret.setOnOffListener(new Runnable() {
            @Override
            public void run() {
                // The field is nulled after removal so later code knows no marker is shown.
                getMapView().getOverlayManager().removePermanentOverlay(myLocationOverlay);
                myLocationOverlay = null;
                ((ImageButton) findViewById(R.id.mylocation)).setImageResource(R.drawable.ic_27_mylocation);
            }
        });
        ret.setOnOnListener(new Runnable() {
            @Override
            public void run() {
                ((ImageButton) findViewById(R.id.mylocation)).setImageResource(R.drawable.ic_27_mylocation_on);
            }
        });
        ret.setOnChangeLocationListener(new Runnable() {
            @Override
            public void run() {
                MapScreenActivity app = MapScreenActivity.this;
                PoiMapView mapView = app.getMapView();
                try {
                    GeoPoint myLastLocation = ret.getLocation();
                    if (myLastLocation != null) {
                        mapView.getController().setCenter(myLastLocation);
                        // Zooms to two levels below the map's maximum, close enough to show the
                        // surroundings of the device.
                        mapView.getController().setZoom(mapView.getMaxZoomLevel() - 2);
                        refreshMyLocationMarker(app, myLastLocation);
                        ((ImageButton) findViewById(R.id.mylocation)).setImageResource(R.drawable.ic_27_mylocation_on);
                    } else {
                        Toast.makeText(app, R.string.location_my_not_found, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(app, R.string.location_device_disabled, Toast.LENGTH_LONG).show();
                }
            }
        });


        return ret;
    }

    /**
     * Currently only chooses the start position; it must run before initCategories, which clears
     * the visited-poi keys that the start position logic reads.
     */
    private void doIntentRelatedStuff() {
        setupStartLocation();
    }

    /**
     * Restores the category ids. On a return from a visited POI, that is when either coordinate
     * key exists, it clears the visited-poi keys and shows no dialog. Otherwise it runs the
     * updater's whiteOneExecution in the task's doInBackground step and opens the category dialog
     * in onPostExecute.
     */
    private void initCategories() {
        SharedPreferences prefs = this.getSharedPreferences(OrganizationDriver.getCurrent().getCode(), MODE_PRIVATE);
        setCategoriesFks(prefs.getString(SHARED_PREFERENCE_KEY_CATEGORIES, DEFAULT_CATEGORIES));
        SharedPreferences p = this.getSharedPreferences("com.ixtabex.android.poi.commonPrefs", MODE_PRIVATE);
        String lng = p.getString("visited_poi_lng", null);
        String lat = p.getString("visited_poi_lat", null);
        // no category dialog when coming back from a visited poi
        if (lng != null || lat != null) {
            // All three visited-poi keys are removed together so the next launch does not jump
            // back to the same point.
            p.edit().remove("visited_poi_lat").remove("visited_poi_lng").remove("visited_poi_enabled").commit();
        } else {
            new BackgroundTask() {
                @Override
                protected int doInBackground() {
                    MapScreenActivity app = MapScreenActivity.this;
                    app.getPoiUpdater().whiteOneExecution();
                    return TaskResult.OK;
                }

                @Override
                protected void onPostExecute(int result) {
                    // Any exception from showDialog is swallowed, so a failure only means the
                    // dialog does not appear.
                    try {
                        MapScreenActivity.this.showDialog(DIALOG_SELECT_CATEGORY);
                    } catch (Exception e) {
                    }
                }
            }.run();
        }
    }

    /**
     * Hooks up the top bar: search, my-location toggle, save-location and POI list buttons, plus a
     * map touch handler that shows the bar again.
     */
    private void initTopButtons() {
        buttons = (RelativeLayout) findViewById(R.id.button_bar);

        searchBarView = (SearchBarView) findViewById(R.id.search_bar);
        searchBarView.setOnSearchClickListener(new SearchBarView.OnSearchClickListener() {
            @Override
            public void onSearchClickListener(String searchString) {
                searchPlace(searchString);
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBarView.showSearchPanel();
            }
        });
        findViewById(R.id.mylocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMyLocationService().toggle();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(DIALOG_ADD_LOCATION);
            }
        });
        findViewById(R.id.map_poi_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list request uses the visible map area and current categories; the list is
                // centered on the device position when tracking is on and on the map center
                // otherwise.
                FilteredRectanglesAndPlacemarksRequestParameters params = PoisUpdater.calculateParameters(getMapView(), getCategoriesIds());
                boolean myLocationEnabled = getMyLocationService().isEnabled();
                PoiListActivity.start(MapScreenActivity.this, params, myLocationEnabled, myLocationEnabled ? getMyLocationService().getLocation() : getMapView().getMapCenter());
            }
        });
        getMapView().setCustomOnTouchDownLister(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Each touch-down makes the bar visible and schedules its own hider. Because
                    // of the hider's shared count, only the hider from the last touch actually
                    // hides the bar, 3.2 seconds after that touch.
                    case MotionEvent.ACTION_DOWN: {
                        final View v = findViewById(R.id.button_bar);
                        v.setVisibility(View.VISIBLE);
                        Runnable task = new ButtonsBarHider(v);
                        // Created on the UI thread inside onTouch, so the delayed hider also runs
                        // on that thread and may change the view.
                        Handler handler = new Handler();
                        // hide the button bar again after a delay
                        handler.postDelayed(task, 3200);
                        return true;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Clears the checked state of all trajectory overlays before reloading points for the new
     * categories.
     */
    private void poiCategoriesChanged() {
        ArrayList trajectoryOverlays = (ArrayList) getMapView().getOverlayManager().getPermanentOverlays(TrajectoryOverlay.class);
        TrajectoryOverlay.uncheckAll(trajectoryOverlays);
        getPoiUpdater().run();
    }

    /**
     * Replaces the device-position marker in the permanent overlays instead of moving the old one.
     */
    private void refreshMyLocationMarker(MapScreenActivity app, GeoPoint myLastLocation) {
        OverlayManager overlayManager = app.getMapView().getOverlayManager();
        overlayManager.removePermanentOverlay(app.myLocationOverlay);
        app.myLocationOverlay = new GPSMarkerOverlay(app, myLastLocation);
        overlayManager.addPermanentOverlay(app.myLocationOverlay);
    }

    /**
     * Preferences are stored per organization code, so each organization keeps its own category
     * choice.
     */
    private void saveCategories() {
        String organizationCode = OrganizationDriver.getCurrent().getCode();
        SharedPreferences prefs = this.getSharedPreferences(organizationCode, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SHARED_PREFERENCE_KEY_CATEGORIES, getCategoriesIds());
        editor.commit();
    }

    /**
     * Stores the map center as integer E6 degrees plus the zoom level;
     * setupStartLocationFromLastPosition reads these keys back.
     */
    private void saveLastLocation() {
        String organizationCode = OrganizationDriver.getCurrent().getCode();
        SharedPreferences prefs = this.getSharedPreferences(organizationCode, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SHARED_PREFERENCE_KEY_MAP_CENTER_LONGITUDE, getMapView().getMapCenter().getLongitudeE6());
        editor.putInt(SHARED_PREFERENCE_KEY_MAP_CENTER_LATITUDE, getMapView().getMapCenter().getLatitudeE6());
        editor.putInt(SHARED_PREFERENCE_KEY_MAP_ZOOM_LEVEL, getMapView().getZoomLevel());
        editor.commit();
    }

    private void setMyLocationService(MyLocationService l) {
        this.myLocationService = l;
    }

    /**
     * Enables or disables the POI list button; it is disabled while an update runs and after a
     * failed update.
     */
    private void setPoiListOperationEnabledOnMap(boolean enabled) {
        findViewById(R.id.map_poi_list).setEnabled(enabled);
    }

    /**
     * Start position precedence: visited POI, then the last saved view, then the organization's
     * bounding box, then GPS. The first source that succeeds wins.
     */
    private void setupStartLocation() {
        if (setupStartLocationFromVisitedPoi())
            return;
        if (setupStartLocationFromLastPosition())
            return;
        if (setupStartLocationFromOrgDefLocation())
            return;
        setupStartLocationFromGPS();
    }

    /**
     * Last resort: with no known device position it only shows a toast and leaves the map where it
     * is; otherwise it centers at zoom 12 and adds the marker.
     */
    private void setupStartLocationFromGPS() {
        GeoPoint myLastLocation = getMyLocationService().getLocation();
        if (myLastLocation == null) {
            Toast.makeText(this, R.string.location_my_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        getMapView().getController().setCenter(myLastLocation);
        getMapView().getController().setZoom(12);
        myLocationOverlay = new GPSMarkerOverlay(this, myLastLocation);
        getMapView().getOverlayManager().addPermanentOverlay(myLocationOverlay);
    }

    private boolean setupStartLocationFromLastPosition() {
        SharedPreferences prefs = this.getSharedPreferences(OrganizationDriver.getCurrent().getCode(), MODE_PRIVATE);
        // -1 marks a missing key, so a stored value of -1 in any of the three also counts as
        // missing, and the next source is tried.
        int lat = prefs.getInt(SHARED_PREFERENCE_KEY_MAP_CENTER_LATITUDE, -1);
        int lng = prefs.getInt(SHARED_PREFERENCE_KEY_MAP_CENTER_LONGITUDE, -1);
        int zoom = prefs.getInt(SHARED_PREFERENCE_KEY_MAP_ZOOM_LEVEL, -1);
        if (lat == -1 || lng == -1 || zoom == -1)
            return false;
        getMapView().getController().setCenter(new GeoPoint(lat, lng));
        getMapView().getController().setZoom(zoom);
        return true;
    }

    /**
     * Centers the map on the organization's bounding box and zooms so the whole box is visible. It
     * fails only when no organization row matches the current code.
     */
    private boolean setupStartLocationFromOrgDefLocation() {
        String orgCode = OrganizationDriver.getCurrent().getCode();
        String[] columns = {"north", "west", "south", "east"};
        // The organization is looked up by its code, the same code that names the preferences
        // file.
        Cursor cursor = managedQuery(POIData.Organization.CONTENT_URI, columns, "code = ?", new String[]{orgCode}, null);
        startManagingCursor(cursor);
        if (!cursor.moveToFirst())
            return false;
        double east = (cursor.getDouble(cursor.getColumnIndex("east")));
        double west = (cursor.getDouble(cursor.getColumnIndex("west")));
        double north = (cursor.getDouble(cursor.getColumnIndex("north")));
        double south = (cursor.getDouble(cursor.getColumnIndex("south")));
        //the db does not contain values, it has 0 instead of null
        if (east == 0)
            east = DEFAULT_EAST;
        if (west == 0)
            west = DEFAULT_WEST;
        if (north == 0)
            north = DEFAULT_NORTH;
        if (south == 0)
            south = DEFAULT_SOUTH;

        // Center in E6. Example with the defaults: latitude (52.14+52.02)*1e6/2 = 52080000,
        // longitude (5+4.9)*1e6/2 = 4950000; boxes west of Greenwich or south of the equator keep
        // their negative signs.
        GeoPoint center = new GeoPoint((int) ((north + south) * 1000000) / 2, (int) ((east + west) * 1000000) / 2);
        getMapView().getController().setCenter(center);
        // Spans in E6 units; with the defaults this asks for 120000 of latitude by 100000 of
        // longitude.
        getMapView().getController().zoomToSpan((int) (Math.abs(north - south) * 1000000), (int) (Math.abs(east - west) * 1000000));
        return true;
    }

    /**
     * Jumps to a visited point at maximum zoom, but only when both coordinates are present and the
     * enabled flag is true. The keys are left in place here; initCategories removes them later.
     */
    private boolean setupStartLocationFromVisitedPoi() {
        SharedPreferences p = this.getSharedPreferences("com.ixtabex.android.poi.commonPrefs", MODE_PRIVATE);
        String lng = p.getString("visited_poi_lng", null);
        String lat = p.getString("visited_poi_lat", null);
        boolean enabled = p.getBoolean("visited_poi_enabled", false);
        if (lat == null || lng == null || !enabled)
            return false;

        // Coordinates are stored as decimal-degree strings and truncated to E6, so "52.08" becomes
        // 52080000; a non-numeric string makes Double.valueOf throw.
        int latitude = (int) (Double.valueOf(lat) * 1000000);
        int longitude = (int) (Double.valueOf(lng) * 1000000);

        getMapView().getController().setCenter(new GeoPoint(latitude, longitude));
        getMapView().getController().setZoom(getMapView().getMaxZoomLevel());
        return true;
    }

    public void cleanMap() {
        buttons.setVisibility(View.GONE);
    }

    /**
     * Called when a point update ends: hides the shroud and sets whether the POI list button may
     * be used.
     */
    public void finishPoisUpdateOperation(boolean poiListEnabled) {
        setShroudVisibility(false);
        setPoiListOperationEnabledOnMap(poiListEnabled);
    }

    /**
     * Shows the connection-problem toast and leaves the POI list button disabled.
     */
    public void finishPoisUpdateOperationWithError() {
        ViewUtils.getInternetProblemToast(this).show();
        finishPoisUpdateOperation(false);
    }

    public String getCategoriesIds() {
        return categoriesFks;
    }

    public PoiMapView getMapView() {
        return mapView;
    }

    public MyLocationService getMyLocationService() {
        return myLocationService;
    }

    public PoisUpdater getPoiUpdater() {
        return poiUpdater;
    }

    /**
     * Saves the current view under the given name; createLocationsDialog reads these values back
     * by column position.
     */
    public void insertLocation(String name) {
        PoiMapView mapView = getMapView();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("latitude", mapView.getMapCenter().getLatitudeE6());
        values.put("longitude", mapView.getMapCenter().getLongitudeE6());
        values.put("zoom", mapView.getZoomLevel());
        getContentResolver().insert(POIData.Location.CONTENT_URI, values);
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful favorites result is handled; it replaces the categories, saves them at
        // once and reloads the points.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_FAVORITE: {
                    setCategoriesFks(data.getStringExtra("categories_fks_string"));
                    saveCategories();
                    poiCategoriesChanged();
                    break;
                }
            }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A shown tooltip is hidden on configuration changes.
        poiUpdater.hideTooltip();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setContentView(R.layout.map_screen_activity);
        // The title bar progress indicator is requested but starts hidden.
        setProgressBarIndeterminateVisibility(false);
        poiUpdater = PoisUpdater.createJsonUpdater(this);
        shroud = findViewById(R.id.shroud);
        setMapView(createMapView());
        mapView.setOverlayManager(new OverlayManager(getMapView()));
        setMyLocationService(createMyLocationService());
        initTopButtons();
        doIntentRelatedStuff();
        initCategories();
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog ret = null;
        switch (dialogId) {
            case DIALOG_PLEASE_WAIT_KEY:
                ret = ViewUtils.createPleaseWaitDialog(this, getString(R.string.loading_pls_wait));
                break;
            case DIALOG_SELECT_CATEGORY: {
                ret = new CategorySelectDialog(MapScreenActivity.this, new CategorySelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(String categoryFks) {
                        setCategoriesFks(categoryFks);
                        poiCategoriesChanged();
                    }
                });
                break;
            }
            case DIALOG_LOCATIONS: {
                ret = createLocationsDialog();
                break;
            }
            case DIALOG_ADD_LOCATION: {
                ret = new LocationAddDialog(this);
                break;
            }
            case DIALOG_EDIT_LOCATION: {
                ret = new EditLocationDialog(this);
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.map_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu selection first hides the map tooltip.
        getMapView().relatedTooltip.setVisibility(View.INVISIBLE);
        switch (item.getItemId()) {
            case R.id.categoriesMenuItem: {
                showDialog(DIALOG_SELECT_CATEGORY);
                return true;
            }
            case R.id.favoritesMenuItem: {
                Intent intent = new Intent(this, FavoritesActivity.class);
                startActivityForResult(intent, REQUEST_FAVORITE);
                return true;
            }
            case R.id.locationsMenuItem: {
                showDialog(DIALOG_LOCATIONS);
                return true;
            }
            case R.id.menuLayersMenuItem: {
                startActivity(new Intent(this, OrganizationListActivity.class));
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Saving here means the view and categories survive whatever happens after the activity
        // leaves the foreground.
        saveLastLocation();
        saveCategories();
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_EDIT_LOCATION:
                ((EditLocationDialog) dialog).setCurrentId(currentLocationId);
                break;
            case DIALOG_SELECT_CATEGORY:
                ((CategorySelectDialog) dialog).setCategoriesFk(categoriesFks);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Makes the map clickable each time the activity returns to the foreground.
        getMapView().setClickable(true);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads the current organization's name on every start.
        updateTitle();
    }

    @Override
    protected void onStop() {

        // Location updates are stopped whenever the screen is no longer visible.
        getMyLocationService().stop();
        super.onStop();
    }

    /**
     * Disables the POI list button while points are being fetched.
     */
    public void prepareUpdatePoiListOnMap() {
        setPoiListOperationEnabledOnMap(false);
    }

    void searchPlace(String address) {
        // An empty query does nothing; otherwise the panel and soft keyboard are hidden before the
        // lookup starts.
        if (!"".contentEquals(address)) {
            searchBarView.hideSearchPanel();
            ViewUtils.hideSoftKeyBoard(findViewById(R.id.search_bar_edit));
            MapSearchProvider mapSearch = new MapSearchProvider(this);
            mapSearch.findLocationUsingHttp(address);
        }
    }

    public void setCategoriesFks(String categoriesFks) {
        this.categoriesFks = categoriesFks;
    }

    public void setMapView(PoiMapView mapView) {
        this.mapView = mapView;

    }

    public void setShroudVisibility(boolean show) {
        // INVISIBLE rather than GONE, so the shroud keeps its layout space while hidden.
        int visibility = (show) ? View.VISIBLE : View.INVISIBLE;
        shroud.setVisibility(visibility);
    }

    /**
     * Hides the top bar and covers the map with the shroud while an update runs;
     * finishPoisUpdateOperation removes the shroud.
     */
    public void startPoisUpdateOperation() {
        buttons.setVisibility(View.GONE);
        setShroudVisibility(true);
    }

    void updateTitle() {
        // Title is a fixed prefix, a space and the current organization's name.
        setTitle(getResources().getString(R.string.ontrack_with) + " " + OrganizationDriver.getCurrent().getName());
    }
}
