/*
 * Dialog for adding a location at the map's current position, with its name field filled from a
 * reverse-geocoded address. On each start a FindGeoNamesTask swaps the field for a progress bar,
 * looks up addresses off the UI thread, then restores the field with the first address selected
 * and opens the keyboard. OK hands a non-blank name to the MapScreenActivity to insert. A
 * constraint violation keeps the dialog open behind a name-already-used alert.
 */
package com.ixtabex.poi.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.melmelio.oppad.R;
import com.ixtabex.poi.android.Utils;
import com.ixtabex.poi.android.activities.map.MapScreenActivity;
import com.ixtabex.poi.android.view.DialogFactory;
import com.ixtabex.poi.android.view.ViewUtils;

import java.io.IOException;
import java.util.List;

public class LocationAddDialog extends Dialog {

    ProgressBar progressBar;

    AutoCompleteTextView autocompleter;

    MapScreenActivity parentActitivy;

    public LocationAddDialog(Context context) {
        super(context, R.style.PoiDialog);
        // The context must be a MapScreenActivity; any other context fails this cast.
        parentActitivy = (MapScreenActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_add_current);
        setTitle(R.string.location_add);
        autocompleter = (AutoCompleteTextView) findViewById(R.id.locationName);

        findViewById(android.R.id.button1)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the blank check uses the trimmed text; the name is inserted as
                        // typed.
                        String locationName = autocompleter.getText().toString();
                        if (locationName.trim().contentEquals(""))
                            return;

                        try {
                            parentActitivy
                                    .insertLocation(locationName);
                            ViewUtils.hideSoftKeyBoard(autocompleter);
                            dismiss();
                        } catch (SQLiteConstraintException e) {
                            DialogFactory
                                    .createSimpleAlertDialog(
                                            getContext(),
                                            getContext().getString(
                                                    R.string.name_already_used,
                                                    locationName))
                                    .show();
                        }
                    }
                });

        findViewById(android.R.id.button2)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewUtils.hideSoftKeyBoard(autocompleter);
                        cancel();
                    }
                });

        progressBar = (ProgressBar) findViewById(R.id.locationProgress);
    }

    @Override
    protected void onStart() {
        (new FindGeoNamesTask()).execute();
    }

    class FindGeoNamesTask extends
            AsyncTask<Object, Object, String[]> {
        public String[] findGeonames() throws IOException {
            // Map coordinates are in millionths of a degree, so dividing by 1e6 gives degrees:
            // 55750000 becomes 55.75. At most 10 addresses are asked for.
            List<Address> foundAdresses = new Geocoder(parentActitivy)
                    .getFromLocation(parentActitivy.getMapView().getMapCenter()
                            .getLatitudeE6() / 1e6, 
                            parentActitivy.getMapView().getMapCenter()
                            .getLongitudeE6() / 1e6, 10);
            // One string per address: country, admin area, sub-admin area and feature name, joined
            // with the COMMA_SPACE separator.
            String result[] = new String[foundAdresses.size()];
            int i = 0;
            for (Address address : foundAdresses) {
                result[i++] = Utils.Str.join(Utils.Str.Separator.COMMA_SPACE,
                        address.getCountryName(), address.getAdminArea(),
                        address.getSubAdminArea(), address.getFeatureName());
            }

            return result;
        }

        @Override
        protected String[] doInBackground(Object... args) {
            String result[] = null;
            // An IOException leaves the result null, which onPostExecute treats the same as an
            // empty list.
            try {
                result = findGeonames();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the UI thread, so it can swap the progress bar back for the name field.
            progressBar.setVisibility(View.GONE);
            autocompleter.setVisibility(View.VISIBLE);
            autocompleter.requestFocusFromTouch();

            // Only the first address is used, as selected text; with no addresses the field is
            // left empty.
            if (result != null && result.length > 0) {
                autocompleter.setThreshold(0);
                autocompleter.setText(result[0]);
                autocompleter.selectAll();
            } else {
                autocompleter.setThreshold(0);
                autocompleter.setText("");
            }
            ViewUtils.showSoftKeyBoard(autocompleter);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setIndeterminate(false);
            progressBar.setIndeterminate(true);
            // The field stays hidden while the lookup runs and the progress bar is visible.
            autocompleter.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
