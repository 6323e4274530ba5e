package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK callback (play-services-maps can't be had here): told when the
 * stand-in SupportMapFragment's map is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
