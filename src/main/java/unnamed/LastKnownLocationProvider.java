package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers one location per request. If the cached location is still fresh for the current network
 * it is used; otherwise a live fix is requested from GPS or network, with a 30 s fallback.
 */
public final class LastKnownLocationProvider implements LocationProvider {
    public static final String TAG = LastKnownLocationProvider.class.getSimpleName();

    public final Context context;
    public boolean searching = false;

    public LastKnownLocationProvider(Context context) {
        this.context = context;
    }


    /**
     * True when time is less than referenceTime ms ago. For example, a fix 5 min old is within a
     * 10 min window.
     */
    public boolean isWithin(long time, long referenceTime) {
        return System.currentTimeMillis() - time < referenceTime;
    }


    @SuppressLint("MissingPermission")
    public void requestLocation(final LocationCallback callback) {
        final LocationManager locationManager =
                (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        assert locationManager != null;

        // Every delivery path below sets searching back to false.
        searching = true;

        // Restore the last stored location from shared preferences
        LocationPrefKey lastLocationKey = LocationPrefKey.LAST_LOCATION;
        String storedLocation = context.getSharedPreferences("gl_data_location", Context.MODE_PRIVATE)
                .getString(lastLocationKey.key, "");
        Location savedLocation;
        // An empty string means nothing is stored. Malformed JSON gives null, but a non-numeric
        // field throws NumberFormatException out of requestLocation.
        if (!storedLocation.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(storedLocation);
                savedLocation = new Location("Last location");
                savedLocation.setLatitude(Double.parseDouble(json.getString("lat")));
                savedLocation.setLongitude(Double.parseDouble(json.getString("lon")));
                savedLocation.setAccuracy(Float.parseFloat(json.getString("acc")));
                savedLocation.setAltitude(Float.parseFloat(json.getString("alt")));
                savedLocation.setSpeed(Float.parseFloat(json.getString("spd")));
                savedLocation.setBearing(Float.parseFloat(json.getString("dir")));
                savedLocation.setTime(LocationPrefKey.LAST_TIME_LOCATION_RECEIVED.pref.getLong(context));
            } catch (JSONException e) {
                e.printStackTrace();
                savedLocation = null;
            }
        } else {
            savedLocation = null;
        }

        // Held in a one-element array so the listener and the delayed task can read it from a
        // final variable.
        final Location[] lastLocation = {
                savedLocation
        };
        long lastLocationTime = LocationPrefKey.LAST_TIME_LOCATION_RECEIVED.pref.getLong(context);
        // A Handler built with no arguments binds to the calling thread's Looper, so this must run
        // on a thread that has one.
        final Handler handler = new Handler();
        LocationListenerBase locListener = new LocationListenerBase() {
            @Override
            public void onLocationChanged(Location location) {
                // The first fix ends the search: updates and the pending 30 s task are removed
                // before delivery. A null fix falls back to the saved location.
                try {
                    searching = false;
                    locationManager.removeUpdates(this);
                    handler.removeCallbacksAndMessages(null);
                    if (location != null) {
                        Log.e(TAG, "NOVA LOCALIZAÇÃO");
                        LocationPrefKey.LAST_TIME_LOCATION_RECEIVED.pref.storeLong(context, System.currentTimeMillis());
                        LocationPrefKey.LAST_LOCATION.saveLocation(context, location);

                    } else {
                        location = lastLocation[0];
                    }
                    callback.deliverLocation(location);
                } catch (Exception e) {
                    // Errors while delivering the location are ignored
                }

            }
        };
        try {
            final boolean gpsProviderEnabled =
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            final boolean networkProviderEnabled =
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // If location services are disabled or no providers are enabled, return immediately
            if (!gpsProviderEnabled && !networkProviderEnabled) {
                searching = false;
                callback.deliverLocation(null);
                return;
            }
            // If no fix arrives within 30 s, delivers the saved location captured now, or the
            // system last-known fix when none was saved.
            handler.postDelayed(() -> retryDelivery(
                    callback,
                    lastLocation[0],
                    locationManager,
                    handler,
                    locListener
            ), 30000);

            WifiInfoSnapshot wifiInfo = new WifiInfoSnapshot(context);
            String lastWifi = LocationPrefKey.LAST_WIFI.pref.getString(this.context);

            // Without active Wi-Fi, only the first Wi-Fi network found decides whether Wi-Fi
            // counts as connected.
            if (!NetworkState.isWifiActive(this.context)) {
                ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                assert connManager != null;
                boolean wifiConnected = false;
                for (Network network : connManager.getAllNetworks()) {
                    NetworkInfo netInfo = connManager.getNetworkInfo(network);
                    if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifiConnected = netInfo.isConnected();
                        break;
                    }
                }
                if (wifiConnected) {
                    Logger.debug(TAG, "unknown location: " + callback.getWifiTimeout());
                    // A connected Wi-Fi network uses a fixed window of 10 * 60 * 1000 = 600,000 ms
                    // rather than the callback's wifi timeout.
                    if (isWithin(lastLocationTime, 10 * 60 * 1000L)) {
                        deliverLocation(callback, lastLocation[0], locationManager, handler, locListener);
                        return;
                    } else {
                        // A stale cache clears LAST_WIFI before fresh updates are requested.
                        LocationPrefKey.LAST_WIFI.pref.storeString(context, "");
                    }
                } else {
                    Logger.debug(TAG, "4G timer location: " + callback.getMobileTimeout());
                    if (isWithin(lastLocationTime, callback.getMobileTimeout())) {
                        deliverLocation(callback, lastLocation[0], locationManager, handler, locListener);
                        return;
                    } else {
                        LocationPrefKey.LAST_WIFI.pref.storeString(context, "");
                    }
                }

            } else {
                Logger.debug(TAG, "wifi timer location: " + callback.getWifiTimeout());
                // On active Wi-Fi, the cache is used within the callback's wifi timeout on the same
                // SSID as LAST_WIFI. Otherwise the current SSID is recorded as LAST_WIFI.
                boolean withinWifiTimer = isWithin(lastLocationTime, callback.getWifiTimeout());
                boolean isCurrentWifiEqualsLastWifi = lastWifi != null &&
                        lastWifi.equalsIgnoreCase(wifiInfo.ssid);
                if (withinWifiTimer && isCurrentWifiEqualsLastWifi) {
                    deliverLocation(callback, lastLocation[0], locationManager, handler, locListener);
                    return;
                } else {
                    LocationPrefKey.LAST_WIFI.pref.storeString(context, wifiInfo.ssid);
                }
            }


            // Reached only when the cached location is stale. The 30 s fallback stays armed.
            requestUpdates(locationManager, locListener, gpsProviderEnabled, networkProviderEnabled);
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure goes through the listener with null, which delivers the saved location
            // and cancels the fallback.
            locListener.onLocationChanged((Location) null);
        }

    }


    private void retryDelivery(LocationCallback callback, Location lastLocation,
                               LocationManager locationManager,
                               Handler handler,
                               LocationListenerBase locListener) {
        deliverLocation(callback, lastLocation, locationManager, handler, locListener);
    }

    @SuppressLint("MissingPermission")
    public final void deliverLocation(LocationCallback callback, Location lastLocation,
                                 LocationManager locationManager,
                                 Handler handler,
                                 LocationListenerBase locListener) {
        // Get last know location from Shared reference
        if (lastLocation != null) {

            Logger.debug(TAG, "LOCATION DO SHARED_PREFERENCES");
            searching = false;
            locationManager.removeUpdates(locListener);
            handler.removeCallbacksAndMessages(null);
            callback.deliverLocation(lastLocation);

        } else {

            Logger.debug(TAG, "Sending last known location");

            Location result = null;

            Logger.debug(TAG, "Get last known location");

            boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            boolean gpsLocationRead = false;
            if (gpsProviderEnabled) {
                try {
                    result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // Only a fix counts, so the network provider is asked when GPS has none.
                    gpsLocationRead = result != null;
                } catch (Exception ex) {
                    Logger.debug(TAG, "GPS_PROVIDER - " + ex.getLocalizedMessage());
                }
            }

            // The network provider is only asked when the GPS provider gave no fix
            if (!gpsLocationRead) {
                if (networkProviderEnabled) {
                    try {
                        result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception ex) {
                        Logger.debug(TAG, "NETWORK_PROVIDER - " + ex.getLocalizedMessage());
                    }
                }
            }

            long lastLocationTime = LocationPrefKey.LAST_TIME_LOCATION_RECEIVED.pref.getLong(context);

            // A system fix takes the stored receive time whenever one exists (1 ms or more).
            if (result != null && lastLocationTime >= 1) {
                result.setTime(lastLocationTime);
            }

            searching = false;
            locationManager.removeUpdates(locListener);
            handler.removeCallbacksAndMessages(null);
            Log.e(TAG, "LAST KNOWN LOCATION FROM SYSTEM");
            // The result, possibly null, becomes the new stored last location.
            LocationPrefKey.LAST_LOCATION.saveLocation(context, result);

            callback.deliverLocation(result);
        }
    }

    /**
     * Request updates.
     *
     * @param locationManager        the location manager
     * @param locListener            the loc listener
     * @param gpsProviderEnabled     the gps provider enabled
     * @param networkProviderEnabled whether the network provider is enabled
     */
    @SuppressLint("MissingPermission")
    public final void requestUpdates(LocationManager locationManager,
                                LocationListenerBase locListener,
                                boolean gpsProviderEnabled,
                                boolean networkProviderEnabled
    ) {

        // GPS updates have no time or distance minimum. Network updates come at most every 1000
        // ms.
        if (gpsProviderEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
        }

        if (networkProviderEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locListener);
        }
    }

    /**
     * The type Location listener base.
     */
    public abstract static class LocationListenerBase implements LocationListener {
        /*
         * (non-Javadoc)
         *
         * @see
         * android.location.LocationListener#onStatusChanged(java.lang.String,
         * int, android.os.Bundle)
         */
        @Override
        public void onStatusChanged(final String provider, final int status,
                                    final Bundle extras) {
            Logger.debug(TAG, "onStatusChanged: " + provider);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.location.LocationListener#onProviderEnabled(java.lang.String)
         */
        @Override
        public void onProviderEnabled(final String provider) {
            Logger.debug(TAG, "onProviderEnabled: " + provider);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.location.LocationListener#onProviderDisabled(java.lang.String
         * )
         */
        @Override
        public void onProviderDisabled(final String provider) {
            Logger.debug(TAG, "onProviderDisabled: " + provider);
        }
    }
}
