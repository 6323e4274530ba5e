package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for play-services-location's LocationListener (Google Play services can't be had
 * here): told each new device location.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
