package com.ixtabex.poi.android.activities.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.melmelio.oppad.R;
import com.google.android.maps.GeoPoint;
import com.ixtabex.poi.android.Utils;

/**
 * Tracks the device location through the platform's LocationManager while switched on. A plain
 * helper of the map screen, not an Android service. Its listeners run on the UI thread: toggle and
 * stop are called there, and the updates are delivered to that thread's looper.
 */
public class MyLocationService {
    /**
     * Both providers are requested when enabled; getLocation also compares them in this order.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /**
     * Updates come at most every 5000 ms and after at least 10 m of movement.
     */
    private static final long MIN_UPDATE_TIME = 5000;
    private static final float MIN_UPDATE_DISTANCE = 10;

    private final Context context;
    private final LocationManager locationManager;
    private final LocationListener locationListener;
    private boolean enabled;
    /** Newest fix received while switched on. */
    private Location lastFix;
    private Runnable onOffListener;
    private Runnable onOnListener;
    private Runnable onChangeLocationListener;

    public MyLocationService(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // lastFix is kept after stop, so getLocation can still use it.
                lastFix = location;
                if (onChangeLocationListener != null)
                    onChangeLocationListener.run();
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
    }

    /**
     * Newest known position: the last fix or the providers' last known locations, whichever is
     * newest, also while switched off; null when there is none or it cannot be read.
     */
    public GeoPoint getLocation() {
        Location newest = lastFix;
        for (String provider : PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Location.getTime is the fix time in milliseconds, so the most recent fix wins
                // whatever its provider.
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            } catch (RuntimeException e) {
                // provider missing or permission refused
            }
        }
        if (newest == null)
            return null;
        return Utils.Geo.createGeoPoint(newest.getLatitude(), newest.getLongitude());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setOnChangeLocationListener(Runnable listener) {
        this.onChangeLocationListener = listener;
    }

    public void setOnOffListener(Runnable listener) {
        this.onOffListener = listener;
    }

    public void setOnOnListener(Runnable listener) {
        this.onOnListener = listener;
    }

    /** Switches tracking off if it is on; safe to call at any time. */
    public void stop() {
        // The listener is removed before the flag is checked, so removal does not depend on the
        // flag.
        locationManager.removeUpdates(locationListener);
        // onOffListener runs only on a real change from on to off.
        if (enabled) {
            enabled = false;
            if (onOffListener != null)
                onOffListener.run();
        }
    }

    /**
     * Switches tracking on or off. Switching on requests updates from the enabled providers; with
     * none it says the location device is disabled and stays off.
     */
    public void toggle() {
        if (enabled) {
            stop();
            return;
        }
        // Tracking counts as on when at least one provider accepted the request.
        boolean requested = false;
        for (String provider : PROVIDERS) {
            // A provider that throws does not keep the other one from being requested.
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, locationListener);
                    requested = true;
                }
            } catch (RuntimeException e) {
                // provider missing or permission refused
            }
        }
        if (!requested) {
            Toast.makeText(context, R.string.location_device_disabled, Toast.LENGTH_LONG).show();
            return;
        }
        // The flag is set before onOnListener runs, so isEnabled is already true inside it.
        enabled = true;
        if (onOnListener != null)
            onOnListener.run();
    }
}
