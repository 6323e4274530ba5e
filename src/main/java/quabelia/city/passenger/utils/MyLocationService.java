package quabelia.city.passenger.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Keeps the device's location fresh while a screen is open: connectAPI starts updates from the
 * location providers, stopLocationUpdates stops them, getLastBestLocation gives the newest fix.
 */
public class MyLocationService implements LocationListener {

    private static final long MIN_TIME_MS = 10000;

    private final Context context;
    private final LocationManager locationManager;
    private Location lastLocation;

    public MyLocationService(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void connectAPI() {
        if (locationManager == null || !hasPermission()) return;
        stopLocationUpdates();
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * The newest of the last fix this service received and the providers' last known ones, or null.
     */
    public Location getLastBestLocation() {
        Location best = lastLocation;
        if (locationManager == null || !hasPermission()) return best;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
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
}
