/*
 * Geocodes a typed address for the map screen and moves the map to the place found.
 * findLocationUsingHttp shows the activity's please-wait dialog and starts a FindLocationTask. The
 * task queries the service and parses the answer into two arrays of the same length, names and
 * points. Back on the UI thread, the task dismisses the dialog, then reports a failure or no
 * match, centres on a single result, or offers a list of results to pick from.
 */
package com.ixtabex.poi.android.activities.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melmelio.oppad.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.ixtabex.poi.android.Utils;
import com.ixtabex.poi.android.view.ViewUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds an address with the HTTP geocoding service and moves the map to it. The service answers
 * GET {GEOCODER_URL}?format=json&q=address with a JSON array of
 * {"display_name": ..., "lat": ..., "lon": ...}, empty when nothing matches.
 */
public class MapSearchProvider {
    /**
     * Base endpoint; the query parameters are appended in requestLocations.
     */
    private static final String GEOCODER_URL = "http://geocoder.trailguide.example/search";

    /**
     * Supplies the map view, the strings and the please-wait dialog.
     */
    private final MapScreenActivity activity;

    public MapSearchProvider(MapScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the please-wait dialog and searches off the UI thread; then centres the map on a single
     * result, lets the user pick one of several, or says that nothing was found.
     */
    public void findLocationUsingHttp(String address) {
        // The dialog is shown before the task starts, so onPostExecute always has one to try to
        // dismiss.
        activity.showDialog(MapScreenActivity.DIALOG_PLEASE_WAIT_KEY);
        new FindLocationTask(address).execute();
    }

    /**
     * Zooms to two levels below the map's maximum. For example, a maximum of 21 gives zoom 19.
     */
    private void moveTo(GeoPoint point) {
        MapController controller = activity.getMapView().getController();
        controller.setCenter(point);
        controller.setZoom(activity.getMapView().getMaxZoomLevel() - 2);
    }

    /**
     * names and points are written in doInBackground and read only in onPostExecute. AsyncTask
     * makes the background writes visible there.
     */
    class FindLocationTask extends AsyncTask<Object, Object, Boolean> {
        private final String address;
        private String[] names;
        private GeoPoint[] points;

        FindLocationTask(String address) {
            this.address = address;
        }

        private JSONArray requestLocations() throws IOException, JSONException {
            // appendQueryParameter encodes the address, so spaces and commas in it are passed
            // safely in the query.
            Uri uri = Uri.parse(GEOCODER_URL).buildUpon()
                    .appendQueryParameter("format", "json")
                    .appendQueryParameter("q", address)
                    .build();
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                // Any status other than 200 is thrown as an IOException, so it is reported as a
                // connection problem.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("Geocoder answered " + connection.getResponseCode());
                return new JSONArray(Utils.Str.convertStreamToString(connection.getInputStream(), "UTF-8"));
            } finally {
                // The connection is released whether the body was read or an exception was thrown.
                connection.disconnect();
            }
        }

        @Override
        protected Boolean doInBackground(Object... args) {
            // A failed request or an unreadable answer counts as a connection problem.
            try {
                JSONArray found = requestLocations();
                // Both arrays take the result count. An empty answer gives length 0 and still
                // counts as success.
                names = new String[found.length()];
                points = new GeoPoint[found.length()];
                for (int i = 0; i < found.length(); i++) {
                    JSONObject location = found.getJSONObject(i);
                    names[i] = location.getString("display_name");
                    // A result missing "lat", "lon" or "display_name" throws JSONException, which
                    // discards the whole answer.
                    points[i] = Utils.Geo.createGeoPoint(location.getDouble("lat"), location.getDouble("lon"));
                }
                return true;
            } catch (IOException e) {
                return false;
            } catch (JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                // dismissDialog throws IllegalArgumentException when the dialog was never shown
                // through showDialog.
                activity.dismissDialog(MapScreenActivity.DIALOG_PLEASE_WAIT_KEY);
            } catch (IllegalArgumentException e) {
                // the dialog is no longer shown
            }
            // A failure is checked first, because points is null when doInBackground returned
            // false.
            if (!success) {
                ViewUtils.getInternetProblemToast(activity).show();
            } else if (points.length == 0) {
                Toast.makeText(activity, activity.getString(R.string.address_not_found_message_param, address), Toast.LENGTH_LONG).show();
            } else if (points.length == 1) {
                moveTo(points[0]);
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.locations_found_title)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes names, and points is in the same order.
                                moveTo(points[which]);
                            }
                        })
                        .show();
            }
        }
    }
}
