package com.drarera.app.tce.cartrouteapp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * While running, sends every location fix to the app's screens as a local broadcast with the
 * coordinates as String extras "extra_latitude" and "extra_longitude".
 */
public class LocationMonitoringService extends Service implements LocationListener {

    private static final String TAG = "LocationMonitoring";
    public static final String ACTION_LOCATION_BROADCAST = LocationMonitoringService.class.getName() + "LocationBroadcast";
    /**
     * Set by the screens that start and stop the service, so that they start it only once.
     */
    public static boolean mStartedService = false;

    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find the manager set and register nothing again, so each fix is
        // broadcast once however often the service is started.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // Updates at most every 10 s or 10 metres, from every provider the device has but the
                // passive one, which would hand on each fix of the others a second time.
                for (String provider : locationManager.getProviders(false)) {
                    if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                        // The last argument makes this service the listener, so every provider's
                        // fixes arrive in onLocationChanged.
                        locationManager.requestLocationUpdates(provider, 10000, 10, this);
                    }
                }
            } catch (SecurityException e) {
                // The manager stays set, so later start commands do not retry; the service keeps
                // running without fixes until it is stopped.
                Log.e(TAG, "Location permission not granted " + e);
            }
        }
        // START_STICKY has the system recreate the service after killing it, calling this again
        // with a null intent, which is not read here.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        // Receivers get both coordinates as strings and must parse them back to numbers.
        intent.putExtra("extra_latitude", String.valueOf(location.getLatitude()));
        intent.putExtra("extra_longitude", String.valueOf(location.getLongitude()));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // One call unregisters the listener from every provider. The manager is null when the
            // service is destroyed before any start command.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
