package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationRequest: how often updates are wanted.
 */
public final class LocationRequest {
    long interval = 10_000;

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
